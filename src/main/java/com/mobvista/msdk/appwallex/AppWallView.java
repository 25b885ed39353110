package com.mobvista.msdk.appwallex;

import android.annotation.SuppressLint;
import android.annotation.TargetApi;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Build.VERSION;
import android.os.Build.VERSION_CODES;
import android.os.Bundle;
import android.os.Handler;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.facebook.ads.Ad;
import com.facebook.ads.AdChoicesView;
import com.facebook.ads.AdError;
import com.facebook.ads.AdListener;
import com.facebook.ads.NativeAdScrollView;
import com.facebook.ads.NativeAdsManager;
import com.google.android.gms.ads.formats.NativeAd;
import com.google.android.gms.ads.formats.NativeAppInstallAd;
import com.google.android.gms.ads.formats.NativeAppInstallAdView;
import com.google.android.gms.ads.formats.NativeContentAd;
import com.google.android.gms.ads.formats.NativeContentAdView;
import com.mobvista.msdk.appwall.BottomRefreshListView;
import com.mobvista.msdk.appwall.controller.WallRequestController;
import com.mobvista.msdk.appwall.data.net.WallResponseHandler;
import com.mobvista.msdk.appwall.entity.Feed;
import com.mobvista.msdk.appwall.entity.Layer;
import com.mobvista.msdk.appwall.entity.Tab;
import com.mobvista.msdk.appwall.report.WallReportController;
import com.mobvista.msdk.appwall.report.eventcache.ClickModel;
import com.mobvista.msdk.appwall.report.eventcache.ImpressionCampaignModel;
import com.mobvista.msdk.appwall.report.eventcache.WallEventCache;
import com.mobvista.msdk.appwall.view.MVNativeAdScrollView;
import com.mobvista.msdk.appwall.view.StarLevelView;
import com.mobvista.msdk.appwall.view.ZoomTextView;
import com.mobvista.msdk.base.adapter.AdmobAdapter;
import com.mobvista.msdk.base.adapter.FacebookAdapter;
import com.mobvista.msdk.base.adapter.MyTargetAdapter;
import com.mobvista.msdk.base.common.image.CommonImageLoader;
import com.mobvista.msdk.base.common.image.CommonImageLoaderListener;
import com.mobvista.msdk.base.common.report.ReportController;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.db.CampaignDao;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.entity.CampaignUnit;
import com.mobvista.msdk.base.entity.InstallApp;
import com.mobvista.msdk.base.utils.CommonLogUtil;
import com.mobvista.msdk.base.utils.CommonUtil;
import com.mobvista.msdk.click.CommonClickControl;
import com.mobvista.msdk.out.AdapterListener;
import com.mobvista.msdk.out.AppWallTrackingListener;
import com.mobvista.msdk.out.Campaign;
import com.mobvista.msdk.out.Frame;
import com.mobvista.msdk.out.LoadListener;
import com.mobvista.msdk.out.MvWallHandler;
import com.mobvista.msdk.setting.Setting;
import com.mobvista.msdk.setting.SettingManager;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Queue;

import org.apache.http.Header;
import org.json.JSONArray;

import ru.mail.android.mytarget.nativeads.NativePromoAd;

/**
 * Custom view for a single app-wall tab. It shows a loading view, then cached or network campaigns
 * in a list, with an optional feed ad in the list header. Call initTab before showContent, because
 * showContent relies on the padding, tab and handler that initTab sets.
 */
@SuppressLint("ValidFragment")
public class AppWallView extends RelativeLayout {

    private Context context;
    private CommonClickControl clickControl;
    private Bundle arguments;
    private Feed feed;
    private Tab tab;
    private WallCampaignAdapter adapter;
    private List<CampaignEx> campaigns;
    private boolean hasFeed;
    private LinearLayout adContainer;
    private int padding;
    private BottomRefreshListView listView;
    private MVNativeAdScrollView adScrollView;
    private LinearLayout headerContainer;
    private boolean scaleEnabled = false;
    private int loadType;
    private int tabType;
    private RelativeLayout contentLayout;
    private LoadListener loadListener;

    private boolean viewAdded = false;

    public View loadingView;
    private View retryView;
    private Handler handler;

    private int ttcType;
    private String unitId;
    public WallEventCache clickCache;
    public WallEventCache impressionCache;
    private AppWallTrackingListener trackingListener;
    public WallReportController wallReportController;

    public ImpressionCampaignModel impressionModel;
    ReportController reportController;

    private com.google.android.gms.ads.formats.NativeAppInstallAdView admobInstallView;
    private com.google.android.gms.ads.formats.NativeContentAdView    admobContentView;
    private boolean windowFocused = false;
    private MvWallHandler.AppWallViewNoMoreDateListener noMoreDataListener;
    private MvWallHandler.AppWallViewLoadingEndListener loadingEndListener;
    private FacebookAdapter  facebookAdapter;
    private int firstOpenTab;
    private boolean dataLoaded;
    private boolean impressionSent;
    private boolean loadRequested;
    private boolean loadingMore = false;
    private boolean headerAdShown;
    boolean destroyed;

    public void setFirstOpenTabNum(int firstOpenTab) {
        this.firstOpenTab = firstOpenTab;
    }


    public AppWallTrackingListener getAppWallTrackingListener() {
        return this.trackingListener;
    }

    public void setAppWallTrackingListener(AppWallTrackingListener listener) {
        this.trackingListener = listener;
    }

    public AppWallView(Context context) {
        super(context);
        this.context = context;
    }

    /**
     * Builds the content area on the first call only. Later calls re-attach the same layout. The
     * impression flag is cleared on every call, so each showing of the tab can send its first-open
     * impression again.
     */
    public void showContent() {
        this.impressionSent = false;
        if (!this.viewAdded) {
            if (this.contentLayout == null) {
                // Uses the application context, so the content layout does not hold on to the
                // activity context.
                this.contentLayout = new RelativeLayout(this.context.getApplicationContext());
                this.contentLayout.setPadding(this.padding, this.padding, this.padding, 0);
                this.showLoadingView();
                this.loadRequested = true;
                // The first load is posted 100 ms later instead of run at once, so the loading
                // view is added before any database or network work starts.
                this.contentLayout.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        AppWallView.this.loadCachedCampaigns();
                    }
                }, 100L);
            } else if (this.contentLayout.getParent() != null) {
                ((ViewGroup) this.contentLayout.getParent()).removeView(this.contentLayout);
            }
            this.addView(this.contentLayout);
            this.viewAdded = true;
        }
    }

    /**
     * Must run before showContent. The load listener is kept only when the given category matches
     * this tab's category, so only that one tab reports load results. Any non-zero category gives
     * tab type 2 and category 0 gives type 0. The load type starts equal to the tab type, and
     * network results are applied only while the two stay equal.
     */
    public void initTab(WallEventCache clickCache, WallEventCache impressionCache, CommonClickControl clickControl, String unitID, String className, Tab tab, WallReportController wallReportController, int ttcType, int category, LoadListener loadListener) {
        this.handler = new Handler();
        this.tab = tab;
        this.wallReportController = wallReportController;
        if(category == this.tab.getCategory()){
            this.loadListener = loadListener;
        }
        if (this.tab.getCategory() != 0) {
            this.tabType = 2;
        } else {
            this.tabType = 0;
        }

        this.loadType = this.tabType;
        this.clickControl = clickControl;
        this.unitId = unitID;
        this.feed = tab.getFeed();
        if (this.feed != null) {
            this.hasFeed = true;
            this.scaleEnabled = this.feed.isScale();
        }

        this.ttcType = ttcType;

        this.clickCache = clickCache;
        this.impressionCache = impressionCache;
        this.impressionModel = new ImpressionCampaignModel();
        // The impression model is registered with the cache once, here. Later addList calls add
        // campaigns to that same model instead of collecting new ones.
        this.impressionCache.collect(this.impressionModel);
        // 8 dp in pixels. For example, on a 3x density screen it is 24 px. It is used as the outer
        // padding and subtracted twice from the screen width when sizing the header images and
        // grids.
        this.padding = CommonUtil.dip2px(this.context, 8.0F);
    }

    @Override
    public void onWindowFocusChanged(boolean hasWindowFocus) {
        super.onWindowFocusChanged(hasWindowFocus);
        // Tracked so impressions can be sent when the window has focus, even if the view's own
        // visibility is not VISIBLE.
        this.windowFocused = hasWindowFocus;
    }

    /**
     * The static flag is set before clicking, so the click control treats the click as an app-wall
     * click. The tracking listener is passed on each time, because it may have been replaced since
     * the previous click.
     */
    private void handleAdClick(String unitID, String listCell, int cellID, int tabID, CampaignEx campaign) {
        CommonClickControl.isAppWall = true;
        this.clickControl.setAppWallTrackingListener(this.trackingListener);
        this.clickControl.click(campaign);
        this.recordClick(unitID, listCell, cellID, tabID, campaign);
    }

    /**
     * Stores a click event with its cell, tab, unit and layer id. A null campaign records nothing.
     */
    private void recordClick(String unitId, String listCell, int cellId, int tabId, CampaignEx campaign) {
        if (campaign != null) {
            ClickModel click = new ClickModel();
            click.setCellId(cellId);
            click.setCid(campaign.getId());
            click.setTabId(tabId);
            click.setUnitId(unitId);
            click.setLayerId(listCell);
            click.setAdSource(campaign.getType());
            click.setRequestId(campaign.getRequestId());
            this.clickCache.collect(click);
        }
    }

    /**
     * Fetches a page of campaigns for this tab. Without a connection, only the retry view is
     * shown. With a tab quantity of 0 or less, nothing is requested at all, and any loading view
     * stays as it is.
     */
    private void loadFromNetwork() {
        CommonLogUtil.i("dismisloading", "load " + this.tab.getId());
        if (!CommonUtil.isNetConnect(this.context)) {
            this.showRetryView("Network unavailable,please check your network and try again.");
        } else if (this.tab.getAqn() > 0) {
            WallRequestController controller = new WallRequestController(this.context);
            String ids = "";
            // The ids already shown are sent as a JSON array string, for example ["a","b"], so the
            // server can leave them out of the next page. With no campaigns, an empty string is
            // sent.
            if (this.campaigns != null && this.campaigns.size() > 0) {
                JSONArray array = new JSONArray();
                for (CampaignEx temp : this.campaigns) {
                    array.put(temp.getId());
                }
                if (array.length() > 0) {
                    ids = array.toString();
                }
            }

            WallResponseHandler responseHandler = new WallResponseHandler() {
                // Holds the view weakly, so a pending request does not keep a discarded wall view
                // alive. A cleared reference drops the result.
                private WeakReference<AppWallView> viewRef = new WeakReference<AppWallView>(AppWallView.this);

                @Override
                public void onSuccess(Header[] headers, CampaignUnit c) {
                    if (this.viewRef.get() != null) {
                        CommonLogUtil.i("dismisloading", "success " + AppWallView.this.tab.getId());
                        if(loadListener != null){
                            loadListener.onLoadSucceed();
                        }
                        // Marked as loaded before the destroyed check. A later cached load or
                        // retry click is then skipped even when this result was never shown.
                        AppWallView.this.dataLoaded = true;
                        if (!AppWallView.this.destroyed) {
                            if (AppWallView.this.listView != null) {
                                AppWallView.this.listView.finishLoading();
                            }

                            AppWallView.this.hideLoadingView();
                            AppWallView.this.hideRetryView();
                            if (c != null && c.getAds() != null && c.getAds().size() > 0) {
                                List<CampaignEx> temps = c.getAds();
                                List<CampaignEx> ads = new ArrayList<>();
                                CampaignEx ad = temps.get(0);
                                // Only the first ad of the page carries the impression call. The
                                // tab opened first sends the plain impression URL once per
                                // showing. Any other visible case appends "&imp=1" and sends it on
                                // every successful page.
                                if (AppWallView.this.tab.getCategory() == AppWallView.this.firstOpenTab && !AppWallView.this.impressionSent && (AppWallView.this.windowFocused || AppWallView.this.getVisibility() == View.VISIBLE)){
                                    CommonClickControl.justDo302(AppWallView.this.context, ad, AppWallView.this.unitId, ad.getOnlyImpressionURL());
                                    AppWallView.this.impressionSent = true;
                                }else if (AppWallView.this.windowFocused || AppWallView.this.getVisibility() == View.VISIBLE) {
                                    CommonClickControl.justDo302(AppWallView.this.context, ad, AppWallView.this.unitId, ad.getOnlyImpressionURL()+"&imp=1");
                                }

                                // Results are applied only while the load type still matches the
                                // tab type. Otherwise they are discarded after the impression
                                // call.
                                if (AppWallView.this.loadType == AppWallView.this.tabType ) {
                                    CommonClickControl ct = new CommonClickControl(MVSDKContext.getInstance().getContext(), AppWallView.this.unitId);
                                    boolean hasInstalledApp = false;
                                    Iterator<CampaignEx> iterator = temps.iterator();

                                    while (iterator.hasNext()) {
                                        CampaignEx temp = iterator.next();
                                        temp.setTab(AppWallView.this.tab.getId());
                                        // Installed apps are added to the shared installed list
                                        // only when that list exists. The SDK context is told once
                                        // per page, after the loop, rather than once per app.
                                        boolean result = CommonUtil.isAppInstalled(MVSDKContext.getInstance().getContext(), temp.getPackageName());
                                        if (result && MVSDKContext.getInstalledCampaignList() != null) {
                                            InstallApp install = new InstallApp(temp.getId(), temp.getPackageName());
                                            MVSDKContext.getInstalledCampaignList().add(install);
                                            hasInstalledApp = true;
                                        }

                                        // Pre-click runs only for apps not yet installed, and only
                                        // when the campaign allows it. The effective ttc type
                                        // decides mode 2 or mode 1. Any other value skips the
                                        // pre-click.
                                        if (!result) {
                                            int ttc = CommonClickControl.getVBATtcType(AppWallView.this.ttcType, temp);
                                            if (ttc == 2 && temp.isPreClick()) {
                                                ct.preClick(temp, false, 2);
                                            } else if (ttc == 1 && temp.isPreClick()) {
                                                ct.preClick(temp, false, 1);
                                            }
                                        }

                                        // At most acn ads are kept from a page. Offer type 99 is
                                        // always left out. An installed app is kept only when it
                                        // is a retarget offer. For example, with acn 3 and five
                                        // eligible ads, the first three in server order are kept.
                                        int acnNum = AppWallView.this.tab.getAcn();
                                        if (ads.size() < acnNum && temp.getOfferType() != 99) {
                                            if (!result) {
                                                ads.add(temp);
                                            } else if (CommonUtil.isRetargetOffer(temp)) {
                                                ads.add(temp);
                                            }
                                        }
                                    }

                                    if (hasInstalledApp) {
                                        MVSDKContext.getInstance().addInstallApp();
                                    }

                                    // A null list means nothing has been shown yet, which includes
                                    // after showRetryView. In that case the whole list view is
                                    // built. Otherwise the page is appended and the installed
                                    // entries are pruned.
                                    if (AppWallView.this.campaigns == null) {
                                        AppWallView.this.buildListView(ads);
                                        AppWallView.this.showListView();
                                    } else if (AppWallView.this.adapter != null) {
                                        AppWallView.this.campaigns.addAll(ads);
                                        AppWallView.this.removeInstalledAds(ads);
                                        AppWallView.this.adapter.notifyDataSetChanged();
                                    }
                                }
                            } else if (!AppWallView.this.loadingMore) {
                                AppWallView.this.showRetryView("Couldn't load Market.Please try again later.");
                            } else {
                                AppWallView.this.showNoMoreData(AppWallView.this.context);
                            }

                        }
                    }
                }

                @Override
                public void onFailed(int code, String msg) {
                    if (this.viewRef.get() != null) {
                        CommonLogUtil.i("dismisloading", "fail " + AppWallView.this.tab.getId());
                        if(loadListener != null){
                            loadListener.onLoadFaild(msg);
                        }
                        if (!AppWallView.this.destroyed) {
                            if (AppWallView.this.listView != null) {
                                AppWallView.this.listView.finishLoading();
                            }

                            AppWallView.this.hideLoadingView();
                            AppWallView.this.hideRetryView();
                            // Failures update the UI only while the load type matches the tab
                            // type. A code of -1 is reported as a server-side miss, and any other
                            // code as a network problem.
                            if (AppWallView.this.loadType == AppWallView.this.tabType ) {
                                if (AppWallView.this.loadingMore) {
                                    if (code == -1) {
                                        AppWallView.this.showNoMoreData(AppWallView.this.context);
                                    } else {
                                        Toast.makeText(AppWallView.this.context, "Load failed", Toast.LENGTH_SHORT).show();
                                    }
                                } else if (code == -1) {
                                    AppWallView.this.showRetryView("Couldn't load Market.Please try again later.");
                                } else {
                                    AppWallView.this.showRetryView("Network unavailable,please check your network and try again.");
                                }
                            }

                        }
                    }
                }
            };
            controller.load(this.tab.getCategory(), this.unitId, this.loadType, ids, this.tab, responseHandler, "2");
        }
    }

    /**
     * Removes installed, non-retarget entries of the new page from the shown list. Call this after
     * the page has been appended. The size before the append is taken from the current list minus
     * the page size. For example, with 20 shown and 5 appended, 25 minus 5 gives 20. If all 5 are
     * removed, the size is back to 20 and "no more data" is reported.
     */
    private void removeInstalledAds(List<CampaignEx> ads) {
        int size = this.campaigns.size() - ads.size();
        Iterator<CampaignEx> iterator = ads.iterator();

        while (iterator.hasNext()) {
            CampaignEx temp = iterator.next();
            if (CommonUtil.isAppInstalled(this.context, temp.getPackageName()) && !CommonUtil.isRetargetOffer(temp)) {
                // Removes by equality from the full list, so a matching entry that was already
                // shown before this page can be removed too.
                this.campaigns.remove(temp);
            }
        }

        if (size == this.campaigns.size()) {
            this.showNoMoreData(this.context);
        }

    }

    /**
     * Does nothing unless a load was requested and nothing has been loaded yet. This keeps the
     * delayed first load, or a retry click after success, from loading a second time.
     */
    private void loadCachedCampaigns() {
        if (!loadRequested || dataLoaded) {
            return;
        }
        if (this.hasFeed) {
            // The feed ad loads 100 ms later on the handler, separately from the list data, so it
            // runs whether the list comes from the cache or the network.
            this.handler.postDelayed(new Runnable() {
                @Override
                public void run() {
                    AppWallView.this.loadFeedSources();
                }
            }, 100L);
        }

        CampaignDao dao = CampaignDao.getInstance(CommonSDKDBHelper.getInstance(this.context));
        // Reads at most 20 cached campaigns for this tab's category and unit.
        List<CampaignEx> cachedAds = dao.queryAll(20, this.tab.getCategory(), this.unitId);
        if (cachedAds != null && cachedAds.size() != 0) {
            this.dataLoaded = true;
            Iterator<CampaignEx> iterator = cachedAds.iterator();

            while (iterator.hasNext()) {
                CampaignEx campaign = iterator.next();
                int ttc = CommonClickControl.getVBATtcType(this.ttcType, campaign);
                // Cached campaigns are pre-clicked only in mode 1. Mode 2 is used only for fresh
                // network results.
                if (campaign.isPreClick() && ttc == 1) {
                    this.clickControl.preClick(campaign, false, 1);
                }
            }
            // From the cache, an impression is sent only for category 0, not for the tab opened
            // first as on the network path.
            if (this.tab.getCategory() == 0 && !this.impressionSent && (this.windowFocused || this.getVisibility() == View.VISIBLE)) {
                CampaignEx temp = cachedAds.get(0);
                CommonClickControl.justDo302(this.context, temp, this.unitId, temp.getOnlyImpressionURL());
                this.impressionSent = true;
            }

            // The tab's cache is deleted as soon as it has been read, so the same cached campaigns
            // are shown only once.
            dao.deleteTab(this.tab.getCategory(), this.unitId);
            this.hideLoadingView();
            this.hideRetryView();
            this.buildListView(cachedAds);
            this.showListView();
        } else if (this.tab != null && this.tab.getAqn() > 0) {
            this.showLoadingView();
            this.loadFromNetwork();
        }
    }

    private void showListView() {
        // Replaces the loading and retry views with the list, but only if the list is not already
        // attached. This way appending pages does not re-add it.
        if (this.listView != null && this.contentLayout.indexOfChild(this.listView) == -1) {
            this.contentLayout.removeAllViews();
            this.contentLayout.addView(this.listView);
        }

    }


    /**
     * Starts the feed-ad chain from the feed's ordered source list. Each source falls through to
     * the next one on failure.
     */
    private void loadFeedSources() {
        List<Integer> pris = this.tab.getFeed().getAdSourceList();
        String mvUnitId = this.tab.getFeed().getUnitId();
        this.loadAdSourceQueue(pris, mvUnitId, null);
    }

    /**
     * Loads a feed ad from the ad server for the given source id. On failure, the next queued
     * source is polled and tried. On success, the chain stops even if no usable ad is found.
     */
    public void loadMvFeed(Queue<Integer> queue, final int adSource, final String tabName, final Map<String, Object> info) {
        CommonLogUtil.i("", "START LOAD MV MVNATIVE");
        WallRequestController requests = new WallRequestController(this.context);
        requests.loadFead(tabName, adSource, new WallResponseHandler() {
            private WeakReference<AppWallView> viewRef = new WeakReference<AppWallView>(AppWallView.this);

            public void onSuccess(Header[] headers, CampaignUnit c) {
                CommonLogUtil.e("TabListFragment", "feed onSuccess");
                if (this.viewRef.get() != null && !AppWallView.this.destroyed) {
                    List<CampaignEx> ads = c.getAds();
                    if (ads != null && ads.size() > 0) {
                        CampaignEx ad = null;
                        int retargetType = 0;

                        // The first ad that is not installed and not type 99 wins. Otherwise the
                        // first installed retarget ad wins. Null entries are skipped.
                        for (int i = 0; i < ads.size(); ++i) {
                            if (ads.get(i) != null) {
                                boolean result = CommonUtil.isAppInstalled(AppWallView.this.context, ads.get(i).getPackageName());
                                if (ads.get(i).getOfferType() != 99) {
                                    if (!result) {
                                        ad = ads.get(i);
                                        break;
                                    }

                                    if (CommonUtil.isRetargetOffer(ads.get(i))) {
                                        ad = ads.get(i);
                                        retargetType = 1;
                                        break;
                                    }
                                }
                            }
                        }

                        if (ad != null) {
                            // Pre-click is skipped for retarget picks. It uses the feed's own ttc
                            // type, not the tab's.
                            if (retargetType == 0) {
                                if (AppWallView.this.feed != null && CommonClickControl.getVBATtcType(AppWallView.this.feed.getTtctype(), ad) == 2 && ad.isPreClick()) {
                                    AppWallView.this.clickControl.preClick(ad, false, 2);
                                } else if (AppWallView.this.feed != null && CommonClickControl.getVBATtcType(AppWallView.this.feed.getTtctype(), ad) == 1 && ad.isPreClick()) {
                                    AppWallView.this.clickControl.preClick(ad, false, 1);
                                }
                            }

                            CommonLogUtil.i("TabListFragment", "initFeadsLayout()");
                            AppWallView.this.buildHeaderAd(ad);
                        }

                    }
                }
            }

            public void onFailed(int code, String msg) {
                if (this.viewRef.get() != null) {
                    AppWallView.this.loadNextAdSource(queue, tabName, info);
                }

            }
        });
    }

    /**
     * Builds the AdMob header card. The subtype picks the install-ad view or the content-ad view,
     * and each is created once and then reused. Every asset view must be registered with the
     * matching AdMob container before setNativeAd, which is called last.
     */
    private void buildAdmobCard(Campaign ad) {
        LinearLayout layout = new LinearLayout(this.context);
        layout.setOrientation(LinearLayout.VERTICAL);
        if (this.headerContainer == null) {
            this.headerContainer = new LinearLayout(this.context);
        }

        this.headerContainer.removeAllViews();
        Object nativeView = null;
        // Only "admob_type" and "admob_content" set a container. Any other subtype leaves
        // nativeView null.
        if ("admob_type".equals(ad.getSubType())) {
            if (this.admobInstallView == null) {
                this.admobInstallView = new NativeAppInstallAdView(this.context);
            }
            nativeView = this.admobInstallView;
        } else if ("admob_content".equals(ad.getSubType())) {
            if (this.admobContentView == null) {
                this.admobContentView = new NativeContentAdView(this.context);
            }
            nativeView = this.admobContentView;
        }

        this.headerContainer.setVisibility(View.VISIBLE);
        RelativeLayout ivLayout = new RelativeLayout(this.context);
        final ImageView iconImg = new ImageView(this.context);
        if (ad.getNativead() instanceof NativeAppInstallAd) {
            ((NativeAppInstallAdView) nativeView).setImageView(iconImg);
        } else if (ad.getNativead() instanceof NativeContentAd) {
            ((NativeContentAdView) nativeView).setImageView(iconImg);
        }

        iconImg.setScaleType(ScaleType.FIT_XY);
        // The image is the screen width minus the padding on both sides, at a 796:416 aspect
        // ratio. For example, 1080 px wide with 24 px padding gives 1032 × 539.
        int mw = (int) (CommonUtil.getScreenWidth(this.context) - 2 * this.padding);
        int mh = mw * 416 / 796;
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        android.widget.RelativeLayout.LayoutParams ivLP = new android.widget.RelativeLayout.LayoutParams(mw, mh);
        ivLayout.addView(iconImg, ivLP);
        CommonImageLoader.getInstance(this.context).load(ad.getImageUrl(), new CommonImageLoaderListener() {
            public void onSuccessLoad(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    iconImg.setImageBitmap(bitmap);
                }

            }

            public void onFailedLoad(String url, String failMsg) {
            }
        });
        layout.addView(ivLayout, lp);
        // Black with alpha 120 of 255, giving a translucent strip behind the text over the image.
        ColorDrawable card = new ColorDrawable(Color.BLACK);
        card.setAlpha(120);
        LinearLayout cardLayout = new LinearLayout(this.context);
        cardLayout.setOrientation(LinearLayout.HORIZONTAL);
        cardLayout.setBackgroundDrawable(card);
        cardLayout.setPadding(this.padding, this.padding, this.padding, this.padding);
        final ImageView iconView = new ImageView(this.context);
        int wh = CommonUtil.dip2px(this.context, 40.5F);
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(wh, wh);
        cardLayout.addView(iconView, wrapParams);
        if (ad.getNativead() instanceof NativeAppInstallAd) {
            ((NativeAppInstallAdView) nativeView).setIconView(iconView);
        } else if (ad.getNativead() instanceof NativeContentAd) {
            ((NativeContentAdView) nativeView).setLogoView(iconView);
        }

        CommonImageLoader.getInstance(this.context).load(ad.getIconUrl(), new CommonImageLoaderListener() {
            public void onSuccessLoad(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                }

            }

            public void onFailedLoad(String url, String failMsg) {
            }
        });
        LinearLayout titlecardLayout = new LinearLayout(this.context);
        titlecardLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cardLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardLP.leftMargin = CommonUtil.dip2px(this.context, 10.0F);
        cardLP.weight = 1.0F;
        cardLayout.addView(titlecardLayout, cardLP);
        int ww = CommonUtil.dip2px(this.context, 6.0F);
        GradientDrawable grad = new GradientDrawable();
        grad.setColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_green_2", "color", MVSDKContext.getInstance().getPackageName())));
        grad.setCornerRadius(ww);
        TextView cta = new TextView(this.context);
        int wb = CommonUtil.dip2px(this.context, 6.0F);
        cta.setPadding(wb, wb, wb, wb);
        cta.setGravity(Gravity.CENTER);
        cta.setSingleLine();
        cta.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 14.0F));
        cta.setTextColor(Color.WHITE);
        // A custom button background from the arguments takes priority over the built-in green
        // rounded shape.
        if (this.getmArguments() != null && this.getmArguments().containsKey("wall_button_background_id")) {
            if (this.context == null) {
                return;
            }

            cta.setBackgroundDrawable(this.getResources().getDrawable(this.getmArguments().getInt("wall_button_background_id")));
        } else {
            cta.setBackgroundDrawable(grad);
        }

        cta.setText(ad.getAdCall());
        if (ad.getNativead() instanceof NativeAppInstallAd) {
            ((NativeAppInstallAdView) nativeView).setCallToActionView(cta);
        } else if (ad.getNativead() instanceof NativeContentAd) {
            ((NativeContentAdView) nativeView).setCallToActionView(cta);
        }

        LinearLayout.LayoutParams ctaparm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this.context, 30.0F));
        ctaparm.gravity = Gravity.CENTER_VERTICAL;
        ctaparm.topMargin = CommonUtil.dip2px(this.context, 7.0F);
        layout.addView(cta, ctaparm);
        TextView title = new TextView(this.context);
        title.setText(ad.getAppName());
        if (ad.getNativead() instanceof NativeAppInstallAd) {
            ((NativeAppInstallAdView) nativeView).setHeadlineView(title);
        } else if (ad.getNativead() instanceof NativeContentAd) {
            ((NativeContentAdView) nativeView).setHeadlineView(title);
        }

        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 15.0F));
        title.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_white", "color", MVSDKContext.getInstance().getPackageName())));
        title.setMaxLines(2);
        titlecardLayout.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView desc = new TextView(this.context);
        desc.setText(ad.getAppDesc());
        if (ad.getNativead() instanceof NativeAppInstallAd) {
            ((NativeAppInstallAdView) nativeView).setBodyView(desc);
        } else if (ad.getNativead() instanceof NativeContentAd) {
            ((NativeContentAdView) nativeView).setBodyView(desc);
        }

        desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 9.0F));
        desc.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_white", "color", MVSDKContext.getInstance().getPackageName())));
        desc.setMaxLines(2);
        LinearLayout.LayoutParams footParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footParams.gravity = Gravity.TOP;
        titlecardLayout.addView(desc, footParams);
        android.widget.RelativeLayout.LayoutParams rp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rp.bottomMargin = CommonUtil.dip2px(this.context, 10.0F);
        ivLayout.addView(cardLayout, rp);
        ColorDrawable adcard = new ColorDrawable(Color.BLACK);
        adcard.setAlpha(120);
        TextView adtag = new TextView(this.context);
        adtag.setBackgroundDrawable(adcard);
        adtag.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_white", "color", MVSDKContext.getInstance().getPackageName())));
        adtag.setText("Sponsored");
        adtag.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 7.0F));
        int wp = CommonUtil.dip2px(this.context, 2.0F);
        adtag.setPadding(wp, wp, wp, wp);
        android.widget.RelativeLayout.LayoutParams adtagParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        // From API 17 the "Sponsored" tag is aligned to the start, so it follows right-to-left
        // layouts.
        adtagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            adtagParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        } else {
            adtagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }

        ivLayout.addView(adtag, adtagParams);
        ((ViewGroup) nativeView).addView(layout);
        this.headerContainer.addView((View) nativeView);

        // The ad is bound only after the container holds all its asset views, so AdMob can find
        // the registered views.
        NativeAd nativeAd = (NativeAd) ad.getNativead();
        if (nativeView instanceof NativeAppInstallAdView) {
            ((NativeAppInstallAdView) nativeView).setNativeAd(nativeAd);
        } else if (nativeView instanceof NativeContentAdView) {
            ((NativeContentAdView) nativeView).setNativeAd(nativeAd);
        }

    }

    /**
     * Builds a full-width banner card into a fresh adContainer on every call. Callers read
     * adContainer right after this call, so the field always holds the latest card.
     */
    private void buildBannerCard(Campaign ad) {
        this.adContainer = new LinearLayout(this.context);
        this.adContainer.setVisibility(View.VISIBLE);
        this.adContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout ivLayout = new RelativeLayout(this.context);
        final ImageView iconImg = new ImageView(this.context);
        iconImg.setScaleType(ScaleType.FIT_XY);
        // Full screen width with no padding, at the same 796:416 ratio as the header cards.
        int mw = (int) CommonUtil.getScreenWidth(this.context);
        int mh = mw * 416 / 796;
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(mw, mh);
        android.widget.RelativeLayout.LayoutParams ivLP = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        ivLayout.addView(iconImg, ivLP);
        CommonImageLoader.getInstance(this.context).load(ad.getImageUrl(), new CommonImageLoaderListener() {
            public void onSuccessLoad(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    iconImg.setImageBitmap(bitmap);
                }

            }

            public void onFailedLoad(String url, String failMsg) {
            }
        });
        this.adContainer.addView(ivLayout, lp);
        ColorDrawable card = new ColorDrawable(Color.BLACK);
        card.setAlpha(120);
        LinearLayout cardLayout = new LinearLayout(this.context);
        cardLayout.setBackgroundDrawable(card);
        cardLayout.setPadding(this.padding, this.padding, this.padding, this.padding);
        final ImageView iconView = new ImageView(this.context);
        int wh = CommonUtil.dip2px(this.context, 40.5F);
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(wh, wh);
        cardLayout.addView(iconView, wrapParams);
        CommonImageLoader.getInstance(this.context).load(ad.getIconUrl(), new CommonImageLoaderListener() {
            public void onSuccessLoad(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                }

            }

            public void onFailedLoad(String url, String failMsg) {
            }
        });
        LinearLayout titlecardLayout = new LinearLayout(this.context);
        titlecardLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cardLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardLP.leftMargin = CommonUtil.dip2px(this.context, 10.0F);
        cardLP.weight = 1.0F;
        cardLayout.addView(titlecardLayout, cardLP);
        int ww = CommonUtil.dip2px(this.context, 6.0F);
        GradientDrawable grad = new GradientDrawable();
        grad.setColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_green_2", "color", MVSDKContext.getInstance().getPackageName())));
        grad.setCornerRadius(ww);
        ZoomTextView cta = new ZoomTextView(this.context);
        cta.setZoom(this.scaleEnabled);
        cta.setGravity(Gravity.CENTER);
        cta.setSingleLine();
        cta.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 14.0F));
        cta.setTextColor(Color.WHITE);
        // Returning here leaves adContainer partly built and not registered for clicks.
        if (this.context == null) {
            return;
        }

        if (this.getmArguments() != null && this.getmArguments().containsKey("wall_button_background_id")) {
            cta.setBackgroundDrawable(this.getResources().getDrawable(this.getmArguments().getInt("wall_button_background_id")));
        } else {
            cta.setBackgroundDrawable(grad);
        }

        cta.setText(ad.getAdCall());
        LinearLayout.LayoutParams ctaparm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this.context, 30.0F));
        ctaparm.weight = 1.0F;
        ctaparm.gravity = Gravity.CENTER;
        ctaparm.topMargin = CommonUtil.dip2px(this.context, 7.0F);
        this.adContainer.addView(cta, ctaparm);
        TextView title = new TextView(this.context);
        title.setText(ad.getAppName());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 15.0F));
        title.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_white", "color", MVSDKContext.getInstance().getPackageName())));
        title.setSingleLine();
        titlecardLayout.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView desc = new TextView(this.context);
        desc.setText(ad.getAppDesc());
        desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 9.0F));
        desc.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_white", "color", MVSDKContext.getInstance().getPackageName())));
        desc.setMaxLines(2);
        LinearLayout.LayoutParams footParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footParams.gravity = Gravity.TOP;
        titlecardLayout.addView(desc, footParams);
        android.widget.RelativeLayout.LayoutParams rp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        ivLayout.addView(cardLayout, rp);
        ColorDrawable adcard = new ColorDrawable(Color.BLACK);
        adcard.setAlpha(120);
        TextView adtag = new TextView(this.context);
        adtag.setBackgroundDrawable(adcard);
        adtag.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_white", "color", MVSDKContext.getInstance().getPackageName())));
        adtag.setText("Sponsored");
        adtag.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 7.0F));
        int wp = CommonUtil.dip2px(this.context, 2.0F);
        adtag.setPadding(wp, wp, wp, wp);
        android.widget.RelativeLayout.LayoutParams adtagParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            adtagParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        } else {
            adtagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }

        adtagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        ivLayout.addView(adtag, adtagParams);
        // Type 3 is shown with its AdChoices view. The "Sponsored" tag is hidden with INVISIBLE
        // rather than GONE, so it still takes up its space.
        if (ad.getType() == 3) {
            com.facebook.ads.NativeAd nativeAd = (com.facebook.ads.NativeAd) ad.getNativead();
            AdChoicesView adChoicesView = new AdChoicesView(this.context, nativeAd);
            android.widget.RelativeLayout.LayoutParams chocParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ivLayout.addView(adChoicesView, chocParams);
            adtag.setVisibility(View.INVISIBLE);
        }

        // Only the image, the text card and the call-to-action button are registered as click
        // targets.
        List<View> clickViews = new ArrayList<>();
        clickViews.add(iconImg);
        clickViews.add(cardLayout);
        clickViews.add(cta);
        this.registerAdView(ad, this.adContainer, clickViews);
    }

    /**
     * Builds the feed ad into the header container above the list, replacing any previous header
     * contents. headerAdShown is set to true on every call.
     */
    private void buildHeaderAd(Campaign ad) {
        this.headerAdShown = true;
        if (this.headerContainer == null) {
            this.headerContainer = new LinearLayout(this.context);
        }

        this.headerContainer.removeAllViews();
        this.headerContainer.setVisibility(View.VISIBLE);
        this.headerContainer.setOrientation(LinearLayout.VERTICAL);
        RelativeLayout ivLayout = new RelativeLayout(this.context);
        final ImageView iconImg = new ImageView(this.context);
        iconImg.setScaleType(ScaleType.FIT_XY);
        int mw = (int) (CommonUtil.getScreenWidth(this.context) - 2 * this.padding);
        int mh = mw * 416 / 796;
        android.widget.RelativeLayout.LayoutParams lp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        android.widget.RelativeLayout.LayoutParams ivLP = new android.widget.RelativeLayout.LayoutParams(mw, mh);
        ivLayout.addView(iconImg, ivLP);
        CommonImageLoader.getInstance(this.context).load(ad.getImageUrl(), new CommonImageLoaderListener() {
            public void onSuccessLoad(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    iconImg.setImageBitmap(bitmap);
                }

            }

            public void onFailedLoad(String url, String failMsg) {
            }
        });
        this.headerContainer.addView(ivLayout, lp);
        ColorDrawable card = new ColorDrawable(Color.BLACK);
        card.setAlpha(120);
        LinearLayout cardLayout = new LinearLayout(this.context);
        cardLayout.setBackgroundDrawable(card);
        cardLayout.setPadding(this.padding, this.padding, this.padding, this.padding);
        final ImageView iconView = new ImageView(this.context);
        int wh = CommonUtil.dip2px(this.context, 40.5F);
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(wh, wh);
        cardLayout.addView(iconView, wrapParams);
        CommonImageLoader.getInstance(this.context).load(ad.getIconUrl(), new CommonImageLoaderListener() {
            public void onSuccessLoad(Bitmap bitmap, String url) {
                if (bitmap != null) {
                    iconView.setImageBitmap(bitmap);
                }

            }

            public void onFailedLoad(String url, String failMsg) {
            }
        });
        LinearLayout titlecardLayout = new LinearLayout(this.context);
        titlecardLayout.setOrientation(LinearLayout.VERTICAL);
        LinearLayout.LayoutParams cardLP = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        cardLP.leftMargin = CommonUtil.dip2px(this.context, 10.0F);
        cardLP.weight = 1.0F;
        cardLayout.addView(titlecardLayout, cardLP);
        int ww = CommonUtil.dip2px(this.context, 6.0F);
        GradientDrawable grad = new GradientDrawable();
        grad.setColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_green_2", "color", MVSDKContext.getInstance().getPackageName())));
        grad.setCornerRadius(ww);
        ZoomTextView cta = new ZoomTextView(this.context);
        cta.setZoom(this.scaleEnabled);
        int wb = CommonUtil.dip2px(this.context, 6.0F);
        cta.setPadding(wb, wb, wb, wb);
        cta.setGravity(Gravity.CENTER);
        cta.setSingleLine();
        cta.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 14.0F));
        cta.setTextColor(Color.WHITE);
        // Returning here leaves the header visible with only the image and text card, and not
        // registered for clicks.
        if (this.context == null) {
            return;
        }

        if (this.getmArguments() != null && this.getmArguments().containsKey("wall_button_background_id")) {
            cta.setBackgroundDrawable(this.getResources().getDrawable(this.getmArguments().getInt("wall_button_background_id")));
        } else {
            cta.setBackgroundDrawable(grad);
        }

        cta.setText(ad.getAdCall());
        LinearLayout.LayoutParams ctaparm = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this.context, 30.0F));
        ctaparm.weight = 1.0F;
        ctaparm.gravity = Gravity.CENTER;
        ctaparm.topMargin = CommonUtil.dip2px(this.context, 7.0F);
        this.headerContainer.addView(cta, ctaparm);
        TextView title = new TextView(this.context);
        title.setText(ad.getAppName());
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 15.0F));
        title.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_white", "color", MVSDKContext.getInstance().getPackageName())));
        title.setSingleLine();
        titlecardLayout.addView(title, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
        TextView desc = new TextView(this.context);
        desc.setText(ad.getAppDesc());
        desc.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 9.0F));
        desc.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_white", "color", MVSDKContext.getInstance().getPackageName())));
        desc.setMaxLines(2);
        LinearLayout.LayoutParams footParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        footParams.gravity = Gravity.TOP;
        titlecardLayout.addView(desc, footParams);
        android.widget.RelativeLayout.LayoutParams rp = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
        rp.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM, RelativeLayout.TRUE);
        rp.bottomMargin = CommonUtil.dip2px(this.context, 10.0F);
        ivLayout.addView(cardLayout, rp);
        ColorDrawable adcard = new ColorDrawable(Color.BLACK);
        adcard.setAlpha(120);
        TextView adtag = new TextView(this.context);
        adtag.setBackgroundDrawable(adcard);
        adtag.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_white", "color", MVSDKContext.getInstance().getPackageName())));
        adtag.setText("Sponsored");
        adtag.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 7.0F));
        int wp = CommonUtil.dip2px(this.context, 2.0F);
        adtag.setPadding(wp, wp, wp, wp);
        android.widget.RelativeLayout.LayoutParams adtagParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        adtagParams.addRule(RelativeLayout.ALIGN_PARENT_TOP, RelativeLayout.TRUE);
        if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1) {
            adtagParams.addRule(RelativeLayout.ALIGN_PARENT_START, RelativeLayout.TRUE);
        } else {
            adtagParams.addRule(RelativeLayout.ALIGN_PARENT_LEFT, RelativeLayout.TRUE);
        }

        ivLayout.addView(adtag, adtagParams);
        if (ad.getType() == 3) {
            com.facebook.ads.NativeAd nativeAd = (com.facebook.ads.NativeAd) ad.getNativead();
            AdChoicesView adChoicesView = new AdChoicesView(this.context, nativeAd);
            android.widget.RelativeLayout.LayoutParams chocParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
            ivLayout.addView(adChoicesView, chocParams);
            adtag.setVisibility(View.INVISIBLE);
        }

        List<View> clickViews = new ArrayList<>();
        clickViews.add(iconImg);
        clickViews.add(cardLayout);
        clickViews.add(cta);
        this.registerAdView(ad, this.headerContainer, clickViews);
    }

    /**
     * Wires click tracking according to the ad's network. Type 3 uses the Facebook listener and
     * view registration. Type 7 uses the myTarget listener and view registration. Any other type
     * sends its own impression now and handles clicks through handleAdClick. All clicks are
     * recorded under layer "A", cell 0.
     */
    private void registerAdView(Campaign ad, View nativeView, List<View> clickViews) {
        final CampaignEx temp = (CampaignEx) ad;

        try {
            if (ad.getType() == 3) {
                com.facebook.ads.NativeAd nativeAd1 = (com.facebook.ads.NativeAd) temp.getNativead();
                nativeAd1.setAdListener(new AdListener() {
                    public void onError(Ad ad, AdError error) {
                    }

                    public void onAdLoaded(Ad ad) {
                    }

                    public void onAdClicked(Ad ad) {
                        AppWallView.this.recordClick(AppWallView.this.tab.getFeed().getUnitId(), "A", 0, AppWallView.this.tab.getId(), temp);
                    }

                    public void onLoggingImpression(Ad ad) {
                    }
                });
                nativeAd1.registerViewForInteraction(nativeView, clickViews);
            } else if (ad.getType() == 7) {
                NativePromoAd nativePro = (NativePromoAd) ad.getNativead();
                nativePro.setListener(new NativePromoAd.NativePromoAdListener() {

                    public void onNoAd(String reason, NativePromoAd nativePromoAd) {
                    }

                    public void onLoad(NativePromoAd nativePromoAd) {}

                    public void onClick(NativePromoAd nativePromoAd) {
                        CommonLogUtil.i("TabListFragment", "onCLick");
                        AppWallView.this.recordClick(AppWallView.this.tab.getFeed().getUnitId(), "A", 0, AppWallView.this.tab.getId(), temp);
                    }

                });
                nativePro.registerView(nativeView);
            } else if (temp != null) {
                this.reportImpression(temp);
                nativeView.setOnClickListener(new OnClickListener() {
                    public void onClick(View v) {
                        AppWallView.this.handleAdClick(AppWallView.this.tab.getFeed().getUnitId(), "A", 0, AppWallView.this.tab.getId(), temp);
                    }
                });
            }
        } catch (Exception e) {
            CommonLogUtil.e("", "registerview exception!");
        }
        // Every header ad is added to the impression model under layer "A" with the feed unit id,
        // whatever its network.
        List<CampaignEx> list = new ArrayList<>();
        list.add(temp);
        this.impressionModel.addList(list, this.tab.getId(), "A", this.tab.getFeed().getUnitId());
    }

    /**
     * Sends the campaign's impression URL only when it is non-empty.
     */
    private void reportImpression(CampaignEx temp) {
        if (!TextUtils.isEmpty(temp.getImpressionURL())) {
            if (this.reportController == null) {
                this.reportController = new ReportController(this.context);
            }

            CommonClickControl.justDo302(this.context, temp, this.unitId, temp.getImpressionURL());
        }

    }

    /**
     * Copies the priority list into a new queue, so polling as sources fail never changes the
     * feed's own list. A null or empty list loads nothing.
     */
    public void loadAdSourceQueue(List<Integer> pris, String tabName, Map<String, Object> info) {
        Queue<Integer> que = null;
        if (pris != null && pris.size() > 0) {
            que = new LinkedList<>();
            Iterator<Integer> iterator = pris.iterator();

            while (iterator.hasNext()) {
                Integer p = iterator.next();
                que.add(p);
            }
        }

        if (que != null && que.size() > 0) {
            int adSource = que.poll();
            CommonLogUtil.i("", "tab start queue adsource = " + adSource);
            this.loadAdSource(que, adSource, tabName, info);
        }

    }

    /**
     * Dispatches one source id. Sources 3, 6 and 7 first check that their SDK classes exist, and
     * skip to the next source if not. Sources 1, 2 and any unknown id go to the ad-server feed.
     */
    public void loadAdSource(Queue<Integer> adSourceQueue, int adSource, String tabName, Map<String, Object> info) {
        switch (adSource) {
            case 1:
                this.loadMvFeed(adSourceQueue, 1, tabName, info);
                break;
            case 2:
                this.loadMvFeed(adSourceQueue, 2, tabName, info);
                break;
            case 3:
                boolean isFBInstall = true;
                Context ctx = MVSDKContext.getInstance().getContext();
                Setting setting = SettingManager.getInstance().getSettingByAppId(MVSDKContext.getInstance().getAppId());
                // The Facebook app is required only when the setting asks for it. Without a
                // setting, Facebook ads are always tried.
                if (setting != null && setting.isCfb()) {
                    isFBInstall = CommonUtil.isFBInstalled(ctx);
                }

                if (!isFBInstall) {
                    this.loadNextAdSource(adSourceQueue, tabName, info);
                } else {
                    try {
                        Class.forName("com.facebook.ads.Ad");
                        Class.forName("com.facebook.ads.AdError");
                        Class.forName("com.facebook.ads.NativeAd");
                        this.loadFacebookAds(adSourceQueue, tabName, info);
                    } catch (Exception e) {
                        CommonLogUtil.w("", "make true you have facebook sdk in your project!");
                        this.loadNextAdSource(adSourceQueue, tabName, info);
                    }
                }
                break;
            case 6:
                try {
                    Class.forName("com.google.android.gms.ads.AdLoader");
                    Class.forName("com.google.android.gms.ads.formats.NativeCustomTemplateAd");
                    this.loadAdmobAds(adSourceQueue, tabName, info);
                } catch (Exception e) {
                    CommonLogUtil.w("", "make true you have admob sdk in your project!");
                    this.loadNextAdSource(adSourceQueue, tabName, info);
                }
                break;
            case 7:
                try {
                    Class.forName("ru.mail.android.mytarget.nativeads.NativePromoAd");
                    Class.forName("ru.mail.android.mytarget.nativeads.views.ContentStreamAdView");
                    this.loadMyTargetAds(adSourceQueue, tabName, info);
                } catch (Exception e) {
                    CommonLogUtil.e("", "make true you have myTarget sdk in your project!");
                    this.loadNextAdSource(adSourceQueue, tabName, info);
                }
                break;
            default:
                this.loadMvFeed(adSourceQueue, adSource, tabName, info);
        }

    }

    private void loadNextAdSource(Queue<Integer> adSourceQueue, String tabName, Map<String, Object> info) {
        if (adSourceQueue != null && adSourceQueue.size() > 0) {
            int nextAdSource = adSourceQueue.poll();
            this.loadAdSource(adSourceQueue, nextAdSource, tabName, info);
        }

    }



    /**
     * Loads a myTarget ad, moving to the next source when there is no unit id or init fails. Once
     * loading has started, the chain moves on only through the 8 s timeout or the listener's error
     * callback. A false return from loadAd is only logged and waits for the timeout.
     */
    private void loadMyTargetAds(Queue<Integer> adSourceQueue, String tabName, Map<String, Object> info) {
        Context ctx = MVSDKContext.getInstance().getContext();
        String plid = this.tab.getFeed().getMyTargetUnitId();
        if (!TextUtils.isEmpty(plid)) {
            CommonLogUtil.i("wall", "START LOAD myTarget");
            MyTargetAdapter mTargetAdapter = new MyTargetAdapter();
            if (!mTargetAdapter.init(ctx, plid)) {
                CommonLogUtil.w("wall", "myTarget init error");
                this.loadNextAdSource(adSourceQueue, tabName, info);
            } else {
                TimeoutRunnable r = new TimeoutRunnable(adSourceQueue, tabName, info);
                MyTargetListener listener = new MyTargetListener(adSourceQueue, tabName, info, r);
                // The timeout is posted before the request, so a synchronous callback can still
                // cancel it.
                this.handler.postDelayed(r, 8000L);
                if (!mTargetAdapter.loadAd(listener)) {
                    CommonLogUtil.w("", "myTarget load error");
                }
            }

        } else {
            this.loadNextAdSource(adSourceQueue, tabName, info);

        }
    }

    /**
     * Same flow as myTarget for AdMob, with init asking for both native formats.
     */
    public void loadAdmobAds(Queue<Integer> adSourceQueue, String tabName, Map<String, Object> info) {
        CommonLogUtil.i("wall", "START LOAD ADMOB");
        Context ctx = MVSDKContext.getInstance().getContext();
        String plid = this.tab.getFeed().getAdmobUnitId();
        if (!TextUtils.isEmpty(plid)) {
            CommonLogUtil.i("wall", "START LOAD ADMOB");
            AdmobAdapter adapter = new AdmobAdapter();
            if (!adapter.init(ctx, plid, "both")) {
                CommonLogUtil.w("wall", "admob init error");
                this.loadNextAdSource(adSourceQueue, tabName, info);
            } else {
                TimeoutRunnable r = new TimeoutRunnable(adSourceQueue, tabName, info);
                AdmobListener listener = new AdmobListener(adSourceQueue, tabName, info, r);
                this.handler.postDelayed(r, 8000L);
                if (!adapter.loadAd(listener)) {
                    CommonLogUtil.e("", "admob load error");
                }
            }

        } else {
            this.loadNextAdSource(adSourceQueue, tabName, info);

        }
    }

    /**
     * Same flow for Facebook, except that init failure is reported by throwing. That way
     * loadAdSource's catch advances the queue.
     */
    public void loadFacebookAds(Queue<Integer> adSourceQueue, String tabName, Map<String, Object> info) throws ClassNotFoundException {
        CommonLogUtil.i("", "START LOAD MV FACEBOOK");
        this.facebookAdapter = new FacebookAdapter();
        Context ctx = MVSDKContext.getInstance().getContext();
        String plid = this.tab.getFeed().getFbPlacementId();
        if (!TextUtils.isEmpty(plid)) {
            boolean isSuc = this.facebookAdapter.init(ctx, plid, this.tab.getFeed().getFrameNum());
            if (!isSuc) {
                CommonLogUtil.e("", "facebook init error");
                throw new ClassNotFoundException();
            } else {
                TimeoutRunnable r = new TimeoutRunnable(adSourceQueue, tabName, info);
                FacebookListener listener = new FacebookListener(adSourceQueue, tabName, info, r);
                this.handler.postDelayed(r, 8000L);
                this.facebookAdapter.setOnLoadNativeAdScroViewListener(listener);
                isSuc = this.facebookAdapter.loadAd(listener);
                if (!isSuc) {
                    CommonLogUtil.e("", "facebook init error");
                }

            }
        } else {
            this.loadNextAdSource(adSourceQueue, tabName, info);

        }
    }

    /**
     * Inflates a fresh loading view every time and replaces everything in the content area with
     * it.
     */
    private void showLoadingView() {
        this.loadingView = this.createLoadingView();
        this.contentLayout.removeAllViews();
        CommonLogUtil.i("TabListFragment", "mLoadingView  status: " + this.loadingView.getVisibility());
        if (this.loadingView.getVisibility() == View.GONE || this.loadingView.getVisibility() == View.INVISIBLE) {
            this.loadingView.setVisibility(View.VISIBLE);
        }

        android.widget.RelativeLayout.LayoutParams loadingParams = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
        loadingParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
        this.contentLayout.addView(this.loadingView, loadingParams);
    }

    /**
     * The loading-end listener is called on every hide, even when no loading view is attached.
     */
    private void hideLoadingView() {
        CommonLogUtil.i("dismisloading", "" + tab.getId());
        if(loadingEndListener != null){
            loadingEndListener.onLoadEnd();
        }
        if (this.loadingView != null && this.contentLayout.indexOfChild(this.loadingView) != -1) {
            this.loadingView.setVisibility(View.GONE);
            this.contentLayout.removeView(this.loadingView);
        }

    }

    /**
     * Resets the loaded state and drops the campaign list and its list view, so the next load is
     * a first page again and its success builds a new list view instead of appending to the old
     * one. The retry view is created once and reused. If it cannot be inflated, the content is
     * left unchanged.
     */
    private void showRetryView(String msg) {
        if (this.retryView == null) {
            this.retryView = this.createRetryView();
        }
        this.dataLoaded = false;
        this.loadingMore = false;
        this.campaigns = null;
        this.listView = null;
        if (this.retryView != null) {
            this.contentLayout.removeAllViews();
            android.widget.RelativeLayout.LayoutParams params = new android.widget.RelativeLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
            params.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
            if (this.retryView.getParent() != null) {
                ((ViewGroup) this.retryView.getParent()).removeView(this.retryView);
            }

            this.contentLayout.addView(this.retryView, params);
            TextView retryDesc = (TextView) this.retryView.findViewById(this.getResources().getIdentifier("mobvista_retry_desc", "id", MVSDKContext.getInstance().getPackageName()));
            if (retryDesc != null) {
                retryDesc.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_layer_text_view", "color", MVSDKContext.getInstance().getPackageName())));
                retryDesc.setText(msg);
            }
        }

    }

    private void hideRetryView() {
        if (this.retryView != null && this.contentLayout.indexOfChild(this.retryView) != -1) {
            this.contentLayout.removeView(this.retryView);
        }

    }

    /**
     * Returns null if the layout or button cannot be found or inflated, and the caller then skips
     * the retry view. The retry button reruns the cached-then-network load.
     */
    private View createRetryView() {
        View view = null;

        try {
            view = View.inflate(this.context, this.getResources().getIdentifier("mobvista_wall_retry", "layout", MVSDKContext.getInstance().getPackageName()), null);
            Button retryBtn = (Button) view.findViewById(this.getResources().getIdentifier("mobvista_btn_wall_retry", "id", MVSDKContext.getInstance().getPackageName()));
            if (this.getmArguments() != null && this.getmArguments().containsKey("wall_button_background_id")) {
                retryBtn.setBackgroundDrawable(this.getResources().getDrawable(this.getmArguments().getInt("wall_button_background_id")));
            } else {
                retryBtn.setBackgroundDrawable(this.getResources().getDrawable(this.getResources().getIdentifier("mobvista_wall_view_shape_btn", "drawable", MVSDKContext.getInstance().getPackageName())));
            }

            retryBtn.setOnClickListener(new android.view.View.OnClickListener() {
                public void onClick(View v) {
                    AppWallView.this.loadCachedCampaigns();
                }
            });
        } catch (Exception e) {
            CommonLogUtil.e("tablist", "Exception", e);
            return null;
        }

        return view;
    }

    /**
     * A caller-supplied loading layout id in the arguments takes priority over the SDK's own
     * layout.
     */
    private View createLoadingView() {
        return this.getmArguments() != null && this.getmArguments().containsKey("wall_load_id") ? View.inflate(this.context, this.getmArguments().getInt("wall_load_id"), null) : View.inflate(this.context, this.getResources().getIdentifier("mobvista_wall_click_loading", "layout", MVSDKContext.getInstance().getPackageName()), null);
    }

    @SuppressLint({"NewApi"})
    @TargetApi(VERSION_CODES.JELLY_BEAN_MR1)
    private void buildListView(List<CampaignEx> campaigns) {
        // The list is built only once. A later call with a list view already present does nothing,
        // so new data must go through campaigns and the adapter.
        if (this.listView == null) {
            this.listView = new BottomRefreshListView(this.context);
            this.listView.setCacheColorHint(Color.TRANSPARENT);
            this.listView.setDivider(new ColorDrawable(Color.TRANSPARENT));
            this.listView.setDividerHeight(CommonUtil.dip2px(this.context, 5.0F));
            this.listView.setSelector(new ColorDrawable(Color.TRANSPARENT));
            this.listView.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            View bottomView = View.inflate(this.context, this.getResources().getIdentifier("mobvista_wall_loading", "layout", MVSDKContext.getInstance().getPackageName()), null);
            TextView tv = (TextView) bottomView.findViewById(this.getResources().getIdentifier("mobvista_tv_loading", "id", MVSDKContext.getInstance().getPackageName()));
            if (tv != null) {
                tv.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_layer_text_view", "color", MVSDKContext.getInstance().getPackageName())));
            }

            this.listView.setBottomView(bottomView);
            // Reaching the bottom loads the next page, excluding the ids already shown. It is
            // skipped when the tab quantity is 0.
            this.listView.setOnScroolBottomListener(new BottomRefreshListView.ScrollBottomListener() {
                public void onScroolBottom() {
                    if (AppWallView.this.tab != null && AppWallView.this.tab.getAqn() > 0) {
                        AppWallView.this.loadingMore = true;
                        AppWallView.this.loadFromNetwork();
                    }

                }
            });
            // The header container is added before the grids, so a feed ad always sits at the top
            // of the list. It stays GONE until an ad is built into it.
            if (this.headerContainer == null) {
                this.headerContainer = new LinearLayout(this.context);
                this.headerContainer.setVisibility(View.GONE);
            }

            this.listView.addHeaderView(this.headerContainer);
            this.campaigns = new ArrayList<>();
            this.campaigns.addAll(campaigns);
            // Installed entries are pruned right after copying. Grid sizes are decided on the
            // pruned count, and "no more data" is shown here if every entry was pruned.
            this.removeInstalledAds(campaigns);
            // Number of campaigns shown in the header grids above the list.
            int hw = 0;
            String category = "Editors' Pick";
            List<Layer> layers;
            Iterator<Layer> iterator;
            // More than 6 entries gives a top grid of entries 0 to 5, and more than 10 also gives
            // a row of entries 6 to 9. The adapter skips these first hw entries. For example, 8
            // entries give hw 6, and 2 are shown in the list.
            if (this.campaigns.size() > 6) {
                hw = 6;
                layers = this.tab.getLayers();
                if (layers != null) {
                    iterator = layers.iterator();

                    while (iterator.hasNext()) {
                        Layer layer = iterator.next();
                        // The last layer of type B overrides the default heading. Matching ignores
                        // case.
                        category = layer.getType().toUpperCase().equals("B") ? layer.getName() : category;
                    }
                }

                TextView gh = new TextView(this.context);
                gh.setText(category);
                // In a right-to-left layout the heading reads right to left too.
                if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1 && this.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                    gh.setTextDirection(View.TEXT_DIRECTION_RTL);
                }

                gh.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 16.0F));
                gh.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_wall_layout_name_color", "color", MVSDKContext.getInstance().getPackageName())));
                this.listView.addHeaderView(gh);
                this.listView.addHeaderView(this.buildTopGrid(this.campaigns));
                if (this.campaigns.size() > 10) {
                    hw = 10;
                    category = "Awesome Apps";
                    if (layers != null) {
                        iterator = layers.iterator();

                        while (iterator.hasNext()) {
                            Layer l = iterator.next();
                            category = l.getType().toUpperCase().equals("C") ? l.getName() : category;
                        }
                    }

                    TextView gv1 = new TextView(this.context);
                    if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1 && this.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                        gv1.setTextDirection(View.TEXT_DIRECTION_RTL);
                    }

                    gv1.setText(category);
                    gv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 16.0F));
                    gv1.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_wall_layout_name_color", "color", MVSDKContext.getInstance().getPackageName())));
                    this.listView.addHeaderView(gv1);
                    this.listView.addHeaderView(this.buildBottomRow(this.campaigns));
                }
            }

            category = "You May Like";
            layers = this.tab.getLayers();
            if (layers != null) {
                iterator = layers.iterator();

                while (iterator.hasNext()) {
                    Layer l = iterator.next();
                    category = l.getType().toUpperCase().equals("D") ? l.getName() : category;
                }
            }

            TextView gv1 = new TextView(this.context);
            if (VERSION.SDK_INT >= VERSION_CODES.JELLY_BEAN_MR1 && this.getResources().getConfiguration().getLayoutDirection() == View.LAYOUT_DIRECTION_RTL) {
                gv1.setTextDirection(View.TEXT_DIRECTION_RTL);
            }

            gv1.setText(category);
            gv1.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 16.0F));
            gv1.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_wall_layout_name_color", "color", MVSDKContext.getInstance().getPackageName())));
            this.listView.addHeaderView(gv1);
            this.adapter = new WallCampaignAdapter(this.context, this.campaigns, hw);
            if (this.getmArguments() != null && this.getmArguments().containsKey("wall_button_background_id")) {
                this.adapter.setButtonBackground(this.getmArguments().getInt("wall_button_background_id"));
            }

            this.adapter.setOnItemClickListener(new WallCampaignAdapter.ItemClickListener() {
                @Override
                public void onItemClick(View item, int position, CampaignEx campaign) {
                    AppWallView.this.handleAdClick(AppWallView.this.unitId, "D", position, AppWallView.this.tab.getId(), campaign);
                }
            });
            this.listView.setAdapter(this.adapter);
            List<CampaignEx> listed = new ArrayList<>();

            // Only the entries after the grids are recorded under layer "D". Grid entries record
            // themselves as they are built.
            for (int i = hw; i < this.campaigns.size(); ++i) {
                listed.add(this.campaigns.get(i));
            }

            this.impressionModel.addList(listed, this.tab.getId(), "D", this.unitId);
        }

    }

    /**
     * Four tiles across, with three gaps. The width per tile is (screen − 2·padding − 3·space) /
     * 4. For example, (1080 − 48 − 90) / 4 gives 235. Needs at least 10 entries.
     */
    private View buildBottomRow(List<CampaignEx> campaigns) {
        LinearLayout grid = new LinearLayout(this.context);
        grid.setBackgroundColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_wall_item_background", "color", MVSDKContext.getInstance().getPackageName())));
        int space = CommonUtil.dip2px(this.context, 10.0F);
        int mw = (int) ((CommonUtil.getScreenWidth(this.context) - 2 * this.padding - 3 * space) / 4.0F);
        grid.setOrientation(LinearLayout.HORIZONTAL);

        for (int i = 0; i < 4; ++i) {
            LinearLayout.LayoutParams cellPp = new LinearLayout.LayoutParams(mw, LayoutParams.WRAP_CONTENT);
            if (i == 0) {
                cellPp.setMargins(0, 0, 0, 0);
            } else {
                cellPp.setMargins(space, 0, 0, 0);
            }

            // Tile index i shows entry i + 6 but reports cell i.
            grid.addView(this.buildAppTile(i, campaigns.get(i + 6), mw), cellPp);
        }

        return grid;
    }

    /**
     * Builds one bottom-row tile and records its impression under layer "C". The icon is inset by
     * 8 dp on each side.
     */
    private View buildAppTile(final int index, final CampaignEx obj, int mw) {
        int small = CommonUtil.dip2px(this.context, 4.0F);
        int inset = CommonUtil.dip2px(this.context, 8.0F);
        int mwi = mw - 2 * inset;
        mw = CommonUtil.dip2px(this.context, 10.0F);
        GradientDrawable grad = new GradientDrawable();
        grad.setColor(Color.WHITE);
        grad.setCornerRadius(mw);
        LinearLayout button = new LinearLayout(this.context);
        button.setOrientation(LinearLayout.VERTICAL);
        button.setPadding(inset, inset, inset, inset);
        final ImageView iconView = new ImageView(this.context);
        // The icon is tagged with its URL, and a loaded bitmap is set only if the tag still
        // matches.
        iconView.setTag(obj.getIconUrl());
        CommonImageLoader.getInstance(this.context).load(obj.getIconUrl(), new CommonImageLoaderListener() {
            public void onSuccessLoad(Bitmap bitmap, String url) {
                if (iconView.getTag().equals(url)) {
                    iconView.setImageBitmap(bitmap);
                }

            }

            public void onFailedLoad(String url, String failMsg) {
            }
        });
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(mwi, mwi);
        wrapParams.gravity = Gravity.CENTER_HORIZONTAL;
        button.addView(iconView, wrapParams);
        TextView title = new TextView(this.context);
        title.setGravity(Gravity.CENTER);
        title.setLines(2);
        title.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_layer_text_view", "color", MVSDKContext.getInstance().getPackageName())));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 11.0F));
        title.setText(obj.getAppName());
        LinearLayout.LayoutParams wrapParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(this.context, 27.0F));
        wrapParams1.gravity = Gravity.CENTER_HORIZONTAL;
        wrapParams1.topMargin = small;
        button.addView(title, wrapParams1);
        final LinearLayout rating = new LinearLayout(this.context);
        rating.setOrientation(LinearLayout.HORIZONTAL);
        LinearLayout rateInstall = new LinearLayout(this.context);
        rateInstall.setOrientation(LinearLayout.HORIZONTAL);
        rateInstall.setGravity(Gravity.CENTER);
        this.addStarRating(rateInstall, obj, CommonUtil.dip2px(this.context, 6.0F));
        ImageView install = new ImageView(this.context);
        LinearLayout.LayoutParams installPar = new LinearLayout.LayoutParams(CommonUtil.dip2px(this.context, 10.0F), CommonUtil.dip2px(this.context, 10.0F));
        installPar.setMargins(CommonUtil.dip2px(this.context, 3.0F), 0, 0, 0);
        install.setBackgroundDrawable(this.getResources().getDrawable(this.getResources().getIdentifier("mobvista_wall_view_download_shape_btn", "drawable", MVSDKContext.getInstance().getPackageName())));
        install.setScaleType(ScaleType.FIT_XY);
        install.setImageDrawable(this.getResources().getDrawable(this.getResources().getIdentifier("mobvista_wall_img_download", "drawable", MVSDKContext.getInstance().getPackageName())));
        rateInstall.addView(install, installPar);
        installPar = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, CommonUtil.dip2px(this.context, 10.0F));
        installPar.setMargins(0, small, 0, 0);
        installPar.gravity = Gravity.CENTER;
        button.addView(rateInstall, installPar);
        wrapParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        wrapParams1.gravity = Gravity.CENTER_HORIZONTAL;
        wrapParams1.topMargin = small;
        button.addView(rating, wrapParams1);
        button.setOnClickListener(new OnClickListener() {

            public void onClick(View v) {
                AppWallView.this.handleAdClick(AppWallView.this.unitId, "C", index, AppWallView.this.tab.getId(), obj);
            }
        });
        List<CampaignEx> list = new ArrayList<>();
        list.add(obj);
        this.impressionModel.addList(list, this.tab.getId(), "C", this.unitId);
        return button;
    }

    /**
     * A 3 × 2 grid of entries 0 to 5. The width per cell is (screen − 2·padding − 2·space) / 3. A
     * new row starts at every third cell, and every row after the first gets a top margin.
     */
    private View buildTopGrid(List<CampaignEx> campaigns) {
        LinearLayout grid = new LinearLayout(this.context);
        grid.setOrientation(LinearLayout.VERTICAL);
        grid.setBackgroundColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_wall_item_background", "color", MVSDKContext.getInstance().getPackageName())));
        int space = CommonUtil.dip2px(this.context, 10.0F);
        int mw = (int) ((CommonUtil.getScreenWidth(this.context) - 2 * this.padding - 2 * space) / 3.0F);
        LinearLayout row = null;

        for (int i = 0; i < 6; ++i) {
            int cf = i % 3;
            int rf = i / 3;
            LinearLayout.LayoutParams cellPp = new LinearLayout.LayoutParams(mw, LayoutParams.WRAP_CONTENT);
            if (cf == 0) {
                row = new LinearLayout(this.context);
                row.setOrientation(LinearLayout.HORIZONTAL);
                LinearLayout.LayoutParams rowParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                if (rf > 0) {
                    rowParams.setMargins(0, space, 0, 0);
                }

                grid.addView(row, rowParams);
            } else {
                cellPp.setMargins(space, 0, 0, 0);
            }

            row.addView(this.buildInstallItem(i, campaigns.get(i), mw), cellPp);
        }

        return grid;
    }

    /**
     * Shows five stars. The rating is truncated to a whole number and raised to at least 4, so 2.7
     * shows 4 filled stars and 4.9 also shows 4.
     */
    private void addStarRating(LinearLayout rating, Campaign campaign, int imageWidth) {
        if (rating != null && campaign != null) {
            StarLevelView viewtemp = null;
            // At least four of the five stars are filled.
            int starnum = (int) campaign.getRating();
            if (starnum <= 4) {
                starnum = 4;
            }

            for (int scale = 0; scale < 5; ++scale) {
                if (scale < starnum) {
                    viewtemp = new StarLevelView(this.context);
                    viewtemp.setState(true);
                } else {
                    viewtemp = new StarLevelView(this.context);
                    viewtemp.setState(false);
                }

                if (viewtemp != null) {
                    LinearLayout.LayoutParams params = null;
                    // A width of 0 or less adds the stars at their own size.
                    if (imageWidth > 0) {
                        viewtemp.setScaleType(ScaleType.FIT_XY);
                        params = new LinearLayout.LayoutParams(imageWidth, imageWidth);
                        params.gravity = Gravity.CENTER;
                    }

                    if (params != null) {
                        rating.addView(viewtemp, params);
                    } else {
                        rating.addView(viewtemp);
                    }
                }
            }

        }
    }

    /**
     * Builds one top-grid cell and records its impression under layer "B". The icon is the cell
     * width minus 10 dp on each side.
     */
    private View buildInstallItem(final int index, final CampaignEx obj, int mw) {
        int small = CommonUtil.dip2px(this.context, 4.0F);
        int inset = CommonUtil.dip2px(this.context, 10.0F);
        int circleWidth = CommonUtil.dip2px(this.context, 2.0F);
        int mwi = mw - 2 * inset;
        mw = CommonUtil.dip2px(this.context, 10.0F);
        GradientDrawable grad = new GradientDrawable();
        grad.setColor(Color.WHITE);
        grad.setCornerRadius(mw);
        LinearLayout button = new LinearLayout(this.context);
        button.setOrientation(LinearLayout.VERTICAL);
        button.setPadding(circleWidth, inset, circleWidth, inset);
        final ImageView iconView = new ImageView(this.context);
        iconView.setTag(obj.getIconUrl());
        CommonImageLoader.getInstance(this.context).load(obj.getIconUrl(), new CommonImageLoaderListener() {
            public void onSuccessLoad(Bitmap bitmap, String url) {
                if (iconView.getTag().equals(url)) {
                    iconView.setImageBitmap(bitmap);
                }

            }

            public void onFailedLoad(String url, String failMsg) {
            }
        });
        LinearLayout.LayoutParams wrapParams = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, mwi);
        wrapParams.gravity = Gravity.CENTER_HORIZONTAL;
        button.addView(iconView, wrapParams);
        final LinearLayout rating = new LinearLayout(this.context);
        rating.setOrientation(LinearLayout.HORIZONTAL);
        rating.setGravity(Gravity.CENTER);
        this.addStarRating(rating, obj, CommonUtil.dip2px(this.context, 10.0F));
        wrapParams = new LinearLayout.LayoutParams(mwi, CommonUtil.dip2px(this.context, 10.0F));
        wrapParams.gravity = Gravity.CENTER;
        wrapParams.setMargins(0, small, 0, 0);
        button.addView(rating, wrapParams);
        TextView title = new TextView(this.context);
        title.setGravity(Gravity.CENTER);
        title.setMaxLines(2);
        title.setTextColor(this.getResources().getColor(this.getResources().getIdentifier("mobvista_layer_text_view", "color", MVSDKContext.getInstance().getPackageName())));
        title.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 12.0F));
        title.setText(obj.getAppName());
        LinearLayout.LayoutParams wrapParams1 = new LinearLayout.LayoutParams(LayoutParams.WRAP_CONTENT, CommonUtil.dip2px(this.context, 35.0F));
        wrapParams1.gravity = Gravity.CENTER_HORIZONTAL;
        wrapParams1.topMargin = small;
        button.addView(title, wrapParams1);
        TextView install = new TextView(this.context);
        install.setClickable(false);
        install.setGravity(Gravity.CENTER);
        install.setSingleLine();
        install.setTextColor(Color.WHITE);
        if (this.getmArguments() != null && this.getmArguments().containsKey("wall_button_background_id")) {
            install.setBackgroundResource(this.getmArguments().getInt("wall_button_background_id"));
        } else {
            install.setBackgroundResource(this.getResources().getIdentifier("mobvista_wall_view_shape_btn", "drawable", MVSDKContext.getInstance().getPackageName()));
        }

        install.setText("INSTALL");
        install.setTextSize(TypedValue.COMPLEX_UNIT_PX, CommonUtil.dip2px(this.context, 11.0F));
        int wi = mwi - CommonUtil.dip2px(this.context, 4.0F);
        // The button is 4 dp narrower than the icon and 30% of the icon width in height. For
        // example, a 200 px icon gives 196 × 60.
        wrapParams1 = new LinearLayout.LayoutParams(wi, mwi * 3 / 10);
        wrapParams1.gravity = Gravity.CENTER_HORIZONTAL;
        wrapParams1.topMargin = small;
        button.addView(install, wrapParams1);
        button.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                AppWallView.this.handleAdClick(AppWallView.this.unitId, "B", index, AppWallView.this.tab.getId(), obj);
            }
        });
        List<CampaignEx> list = new ArrayList<>();
        list.add(obj);
        this.impressionModel.addList(list, this.tab.getId(), "B", this.unitId);
        return button;
    }

    public Bundle getmArguments() {
        return this.arguments;
    }

    public void setmArguments(Bundle arguments) {
        this.arguments = arguments;
    }

    // Moves on to the next ad source when the current one has not answered in time.
    class TimeoutRunnable implements Runnable {
        Queue<Integer> queue;
        String tabName;
        Map<String, Object> info;
        private boolean timedOut;

        public TimeoutRunnable(Queue<Integer> queue, String tabName, Map<String, Object> info) {
            this.queue = queue;
            this.tabName = tabName;
            this.info = info;
        }

        public void run() {
            // Sets the flag before moving on, so listener callbacks that arrive later see it and
            // do nothing.
            this.timedOut = true;
            AppWallView.this.loadNextAdSource(this.queue, this.tabName, this.info);

        }
    }

    /**
     * Cancels the timeout on any result. A late success or error after the timeout is ignored. On
     * success, only the first ad is shown.
     */
    public class MyTargetListener implements AdapterListener{
        Queue<Integer> queue;
        String tabName;
        Map<String, Object> info;
        AppWallView.TimeoutRunnable timeout;

        public MyTargetListener(Queue<Integer> queue, String tabName, Map<String, Object> info, AppWallView.TimeoutRunnable r) {
            this.queue = queue;
            this.tabName = tabName;
            this.info = info;
            this.timeout = r;
        }

        @Override
        public void onAdLoaded(List<Campaign> list) {
            if(AppWallView.this.handler != null && this.timeout != null) {
                AppWallView.this.handler.removeCallbacks(this.timeout);
            }
            // Reads timedOut without a null check. A null timeout here throws.
            if(!this.timeout.timedOut) {
                if (list != null && list.size() > 0) {
                    List<CampaignEx> ads = new ArrayList<>();
                    Iterator<Campaign> iterator = list.iterator();
                    while (iterator.hasNext()) {
                        Campaign temp = iterator.next();
                        ads.add((CampaignEx) temp);
                    }
                    CampaignEx ad = ads.get(0);
                    if (ad != null) {
                        AppWallView.this.buildHeaderAd(ad);
                    }
                }
            }

        }

        @Override
        public void onError(String msg) {
            if (AppWallView.this.handler != null && this.timeout != null) {
                AppWallView.this.handler.removeCallbacks(this.timeout);
            }

            if (!this.timeout.timedOut) {
                AppWallView.this.loadNextAdSource(this.queue, this.tabName, this.info);
            }

        }

        @Override
        public void onFrameAdLoaded(List<Frame> list) {

        }

        @Override
        public void onAdClicked(Campaign campaign) {

        }
    }

    /**
     * The native ads are delivered through onAdsLoaded. A single ad gets one banner card, and more
     * than one get a scrolling view that builds a banner card for each ad. onAdLoaded only cancels
     * the timeout.
     */
    public class FacebookListener implements FacebookAdapter.OnLoadNativeAdScroViewListener,AdapterListener {
        Queue<Integer> queue;
        String tabName;
        Map<String, Object> info;
        AppWallView.TimeoutRunnable timeout;

        public FacebookListener(Queue<Integer> queue, String tabName, Map<String, Object> info, AppWallView.TimeoutRunnable r) {
            this.queue = queue;
            this.tabName = tabName;
            this.info = info;
            this.timeout = r;
        }

        /**
         * Not gated by the timeout flag, so ads that arrive after the 8 s timeout are still added
         * to the header.
         */
        public void onAdsLoaded(final NativeAdsManager manager, List<CampaignEx> ads, final int adCount) {
            if (AppWallView.this.headerContainer == null) {
                AppWallView.this.headerContainer = new LinearLayout(AppWallView.this.context);
            }

            AppWallView.this.headerContainer.setVisibility(View.VISIBLE);
            AppWallView.this.headerContainer.setOrientation(LinearLayout.HORIZONTAL);
            if(AppWallView.this.context==null) {
                return;
            }
            if (ads != null && ads.size() == 1) {
                AppWallView.this.buildBannerCard(ads.get(0));
                android.widget.LinearLayout.LayoutParams lp = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                AppWallView.this.headerContainer.addView(AppWallView.this.adContainer, lp);
            } else {
                AppWallView.this.adScrollView = new MVNativeAdScrollView(AppWallView.this.context, manager, new NativeAdScrollView.AdViewProvider() {
                    public void destroyView(com.facebook.ads.NativeAd nativeAd, View view) {
                        nativeAd.unregisterView();
                    }

                    public View createView(com.facebook.ads.NativeAd nativeAd, int index) {
                        CommonLogUtil.e("TabListFragment", "createView");
                        // Maps the Facebook ad into a type-3 campaign, so the shared banner
                        // builder registers it with Facebook.
                        final CampaignEx temp = new CampaignEx();
                        temp.setId(nativeAd.getId());
                        temp.setAppName(nativeAd.getAdTitle());
                        temp.setAppDesc(nativeAd.getAdBody());
                        temp.setIconUrl(nativeAd.getAdIcon().getUrl());
                        temp.setImageUrl(nativeAd.getAdCoverImage().getUrl());
                        temp.setTimestamp(System.currentTimeMillis());
                        temp.setAdCall(nativeAd.getAdCallToAction());
                        temp.setType(3);
                        temp.setNativead(nativeAd);
                        if (nativeAd.getAdStarRating() != null) {
                            temp.setRating(nativeAd.getAdStarRating().getValue());
                        }

                        AppWallView.this.buildBannerCard(temp);
                        // adContainer is returned right after buildBannerCard replaces it, so each
                        // created view is that card.
                        return AppWallView.this.adContainer;
                    }
                }, adCount);
                android.widget.LinearLayout.LayoutParams lp1 = new android.widget.LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT);
                AppWallView.this.headerContainer.addView(AppWallView.this.adScrollView, lp1);
            }

        }

        public void onAdLoaded(List<Campaign> list) {
            if(AppWallView.this.handler != null && this.timeout != null) {
                AppWallView.this.handler.removeCallbacks(this.timeout);
            }
            if(this.timeout.timedOut){
                return;
            }
        }

        public void onAdError(AdError adError) {
        }

        @Override
        public void onError(String msg) {
            if (AppWallView.this.handler != null && this.timeout != null) {
                AppWallView.this.handler.removeCallbacks(this.timeout);
            }

            if (!this.timeout.timedOut) {
                AppWallView.this.loadNextAdSource(this.queue, this.tabName, this.info);
            }
        }

        @Override
        public void onFrameAdLoaded(List<Frame> list) {

        }

        @Override
        public void onAdClicked(Campaign campaign) {

        }
    }

    /**
     * Shows only the first ad, and only if it arrived before the timeout. Build errors are printed
     * and swallowed.
     */
    public class AdmobListener implements AdapterListener {
        Queue<Integer> queue;
        String tabName;
        Map<String, Object> info;
        AppWallView.TimeoutRunnable timeout;

        public AdmobListener(Queue<Integer> queue, String tabName, Map<String, Object> info, AppWallView.TimeoutRunnable r) {
            this.queue = queue;
            this.tabName = tabName;
            this.info = info;
            this.timeout = r;
        }

        @Override
        public void onError(String msg) {
            if (AppWallView.this.handler != null && this.timeout != null) {
                AppWallView.this.handler.removeCallbacks(this.timeout);
            }

            if (!this.timeout.timedOut) {
                AppWallView.this.loadNextAdSource(this.queue, this.tabName, this.info);
            }

        }

        @Override
        public void onAdLoaded(List<Campaign> list) {
            if(AppWallView.this.handler != null && this.timeout != null) {
                AppWallView.this.handler.removeCallbacks(this.timeout);
            }
            if(this.timeout.timedOut){
                return;
            }
            if (list != null && list.size() > 0) {
                List<CampaignEx> ads = new ArrayList<>();
                Iterator<Campaign> iterator = list.iterator();

                while (iterator.hasNext()) {
                    Campaign temp = iterator.next();
                    ads.add((CampaignEx) temp);
                }

                CampaignEx ad = ads.get(0);
                if (ad != null) {
                    try {
                        if (AppWallView.this.context == null) {
                            return;
                        }

                        AppWallView.this.buildAdmobCard(ad);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }
            }

        }

        @Override
        public void onFrameAdLoaded(List<Frame> list) {

        }

        @Override
        public void onAdClicked(Campaign campaign) {

        }
    }
    /**
     * A registered listener replaces the default toast. Any exception is printed and not rethrown.
     */
    private void showNoMoreData(Context context) {
        try {
            if (this.noMoreDataListener != null) {
                this.noMoreDataListener.onNoMoreData();
            } else if (context != null) {
                Toast.makeText(context.getApplicationContext(), "No more data", Toast.LENGTH_SHORT).show();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public void setAppWallViewNoMoreDateListener(MvWallHandler.AppWallViewNoMoreDateListener listener) {
        this.noMoreDataListener = listener;
    }

    public void setAppWallViewLoadingEndListener(MvWallHandler.AppWallViewLoadingEndListener listener) {
        this.loadingEndListener = listener;
    }

    /**
     * Clears the list background callback and drops the shown campaigns. Nothing is released when
     * the list view was never built.
     */
    public void releaseResources() {
        if (this.listView != null) {
            Drawable drawable = this.listView.getBackground();
            if (drawable != null) {
                drawable.setCallback(null);
            }

            this.listView.setBackgroundDrawable(null);
            if (this.campaigns != null) {
                this.campaigns.clear();
            }
        }

    }


}
