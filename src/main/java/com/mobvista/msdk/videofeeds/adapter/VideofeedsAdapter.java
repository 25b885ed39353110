/*
 * Loads video-feed ad campaigns for one ad unit and builds the view that plays them. load2 checks
 * the unit setting, purges expired cache, and then either reports success from cached campaigns or
 * calls startLoad. startLoad fetches click and exclude ids on a worker thread, raced against a
 * 90-second timeout, and whichever side wins makes the main-looper handler call requestAds. The
 * response goes through onUnitLoaded, which selects campaigns, reports the result through handler
 * messages 3 and 4, moves the paging offset, stores data on a background thread and starts video
 * downloads. show later passes the unit's download task, show callback and setting to a
 * VideoFeedsAdView through devMap.
 */
package com.mobvista.msdk.videofeeds.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

import com.mobvista.msdk.base.common.CommonConst;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.db.CampaignClickDao;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.db.FrequenceDao;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.entity.CampaignUnit;
import com.mobvista.msdk.base.entity.Frequence;
import com.mobvista.msdk.base.entity.InstallApp;
import com.mobvista.msdk.base.utils.CommonLogUtil;
import com.mobvista.msdk.base.utils.CommonMD5;
import com.mobvista.msdk.base.utils.CommonUtil;
import com.mobvista.msdk.base.utils.MapUtils;
import com.mobvista.msdk.base.utils.StringUtils;
import com.mobvista.msdk.click.CommonClickControl;
import com.mobvista.msdk.setting.Setting;
import com.mobvista.msdk.setting.SettingManager;
import com.mobvista.msdk.setting.UnitSetting;
import com.mobvista.msdk.videocommon.cache.VideoCampaignCache;
import com.mobvista.msdk.videocommon.download.CampaignDownLoadTask;
import com.mobvista.msdk.videocommon.download.DownLoadManager;
import com.mobvista.msdk.videofeeds.store.VfCacheStore;
import com.mobvista.msdk.videofeeds.callback.VfLoadListener;
import com.mobvista.msdk.videofeeds.callback.VfShowCallback;
import com.mobvista.msdk.videofeeds.request.VfRequest;
import com.mobvista.msdk.videofeeds.request.VfRequestCallback;
import com.mobvista.msdk.videofeeds.vfplayer.VideoFeedsAdView;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

public class VideofeedsAdapter {
    private Map<String, Object> devMap;
    /**
     * Read and written only inside blocks synchronized on this adapter in the two tasks below.
     * Once TtcFetchTask sets it, a later TimeoutTask run does nothing.
     */
    private boolean ttcSuccess = false; // ttc和exids的获取是否成功
    private boolean isRewardRequest;
    /**
     * Stored by load2. It is sent as ad_source_id and also serves as the second key when
     * getCachedCampaigns reads the campaign cache.
     */
    private int adSourceId;
    /**
     * apiRepNum decides whether load2 requests at all and sizes ad_num. apiCacheNum caps how many
     * campaigns selectCampaigns keeps. The ttc type feeds the pre-click decision.
     */
    private UnitSetting unitSetting;
    private TimeoutTask timeoutTask;
    /**
     * Written on the TtcFetchTask thread and read by requestAds on the main thread. If the timeout
     * wins, the request sends whatever was last assigned here, which is null before any fetch has
     * finished.
     */
    private String excludeIds;
    private String ttcIds;
    private boolean ttcTimeout = false; // ttc和exids的获取是否超时
    /**
     * Copied from tnumSource each time buildRequestParams runs. The response handling then uses it
     * both as the selection bound and as the step added to the offset.
     */
    private int tnum;// 页面上请求的广告个数
    private int tnumSource;// 页面上请求的广告个数
    /**
     * Holds the offset actually sent in the last request, so updateOffset advances from the value
     * the server saw.
     */
    private int offset;
    private Context context;
    private String unitId;
    /**
     * These three keys name the devMap entries that show adds before handing the map to
     * VideoFeedsAdView.setDatas.
     */
    public static String campaignTaskKey="campaignTask";
    public static String showVfListenerKey = "showVfInnerListener";
    public static String unitSettingKey = "unitSetting";
    /**
     * Bound to the main looper, so requestAds and every listener callback run on the main thread,
     * whichever thread posted the message. Codes: 1 means the ids were fetched, 2 means the fetch
     * timed out, 3 means load success, 4 means load failure carrying a String error.
     */
    private Handler handler = new Handler(Looper.getMainLooper()) {
        public void handleMessage(Message msg) {

            try {

                switch (msg.what) {
                    case 1:
                        CommonLogUtil.i("VideofeedsAdapter", "handler id获取成功 开始load" + " mTtcIds:" + ttcIds + "  mExcludes:" + excludeIds);
                        requestAds();
                        break;
                    case 2:
                        //ttc和exclude超时时发消息
                        CommonLogUtil.i("VideofeedsAdapter", "handler id获取超时  开始load" + " mTtcIds:" + ttcIds + "  mExcludes:" + excludeIds);
                        requestAds();
                        break;

                    case 3:
                        //通知成功
                        if (loadListener != null) {
                            CommonLogUtil.i("VideofeedsAdapter", "handler 数据load成功");
                            loadListener.onLoadSuccess();
                        }
                        break;
                    case 4:
                        //通知失败
                        if (loadListener != null) {
                            CommonLogUtil.i("VideofeedsAdapter", "handler 数据load失败");
                            // A failure message whose obj is not a String, such as one from
                            // notifyLoadFailed(null), is dropped without reaching the listener.
                            if (msg.obj != null && msg.obj instanceof String) {
                                String errorMsg = (String) msg.obj;
                                loadListener.onLoadFailed(errorMsg);
                            }
                        }
                        break;

                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };
    private VfLoadListener loadListener;
    private VfShowCallback showCallback;

    /**
     * Stores the context globally only when the SDK has none yet, so an earlier registration is
     * kept.
     */
    public VideofeedsAdapter(Context context, String unitId, Map<String, Object> devMap) {
        this.context = context;
        if (MVSDKContext.getInstance().getContext() == null && this.context != null) {
            MVSDKContext.getInstance().setmContext(this.context);
        }
        this.unitId = unitId;
        this.devMap = devMap;
        String appId = MVSDKContext.getInstance().getAppId();
        // The setting is looked up by app id plus unit id. When none is cached, the default
        // video-feed setting for this unit is used instead.
        this.unitSetting = SettingManager.getInstance().getUnitSetting(appId, unitId);
        if (unitSetting == null) {
            CommonLogUtil.i("VideofeedsAdapter", "获取默认的unitsetting");
            this.unitSetting = UnitSetting.getDefaultVideoFeedsUnitSetting(this.unitId);
        }
    }

    /**
     * Before asking DownLoadManager, this re-registers the cached campaigns stored under source id
     * 1 for this unit, so a fresh download manager can still find them. Any exception leaves the
     * result false.
     */
    public boolean isReady() {
        boolean isReady = false;
        try {
            CommonLogUtil.i("VideofeedsAdapter", "进来 isReady");
            DownLoadManager downloadManager = DownLoadManager.getInstance();
            if (StringUtils.notNull(unitId) && downloadManager != null) {
                List<CampaignEx> exs = VideoCampaignCache.getInstance().getRewardCamapignList(unitId, 1);
                //如果缓存里面有此unitId的缓存列表，就把task加入map
                if (exs != null && exs.size() > 0) {
                    downloadManager.createUnitCache(context, unitId, exs, 2);
                }

                isReady = downloadManager.isReady(unitId);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonLogUtil.e("VideofeedsAdapter", "isReady 出错");
        }
        CommonLogUtil.i("VideofeedsAdapter", "结果 isReady：" + isReady);
        return isReady;
    }

    /**
     * Each precondition failure calls notifyFailed on the callback and returns null. On success
     * the returned view has been given devMap, which is the caller's own map from the constructor
     * and now also holds the three extra entries.
     */
    public VideoFeedsAdView show(VfShowCallback callback) {
        VideoFeedsAdView adView = null;
        try {
            CommonLogUtil.i("VideofeedsAdapter", "show 进来");
            showCallback = callback;
            if (context == null) {
                if(showCallback!=null){
                    showCallback.notifyFailed("context is null");
                }
                CommonLogUtil.i("VideofeedsAdapter", "show context null");
            } else if (StringUtils.isNull(unitId)) {
                if(showCallback!=null){
                    showCallback.notifyFailed("unitid is null");
                }
                CommonLogUtil.i("VideofeedsAdapter", "show unitid null");
            }else if(devMap==null){
                if(showCallback!=null){
                    showCallback.notifyFailed("devmap is null");
                }
            }
            else {
                // The task exists only after createUnitCache has run for this unit, either through
                // startDownload or isReady. Without it there is nothing to play, so show fails
                // early.
                CampaignDownLoadTask task = DownLoadManager.getInstance().getCampaignDownLoadTask(unitId);
                if (task == null) {
                    if(showCallback!=null){
                        showCallback.notifyFailed("campaingDownTask is null");
                    }
                    return null;
                }
                CommonLogUtil.i("VideofeedsAdapter", "show isReady true 开始组装adView");
                //真正参与组装的是devMap
                adView = new VideoFeedsAdView(context);

                // All three entries must be in the map before setDatas is called, since the view
                // receives them only through this map.
                devMap.put(campaignTaskKey, task);
                devMap.put(showVfListenerKey, showCallback);
                devMap.put(unitSettingKey,unitSetting);
                adView.setDatas(devMap);
            }

        } catch (Exception e) {
            e.printStackTrace();
            if(showCallback!=null){
                showCallback.notifyFailed("can't show because unknow error");
            }
        }
        return adView;
    }

    /**
     * Resets the race between the id fetch and the timeout for a new load attempt.
     */
    public void startLoad() {

        // The id fetch runs on its own thread while a 90 second timeout is armed on the main
        // looper; whichever finishes first triggers requestAds(), and the other is suppressed
        // through the ttcSuccess and ttcTimeout flags, which each load starts with cleared.
        ttcSuccess = false;
        ttcTimeout = false;
        // Both tasks check and set the flags while holding this adapter, so only one of them
        // reaches requestAds().
        new Thread(new TtcFetchTask()).start();
        // When the delay ends, the main looper runs TimeoutTask; 1000 * 90 is 90000 ms.
        if (handler != null) {
            // 初始化tasktime
            this.timeoutTask = new TimeoutTask();
            // 超时task定时执行
            handler.postDelayed(timeoutTask, 1000 * 90);

        } else {
            CommonLogUtil.i("VideofeedsAdapter", "handler 为空 直接load");
            // This path requests right away, without waiting for the thread just started, so
            // ttcIds and excludeIds may still hold older values.
            requestAds();
        }

    }

    /**
     * 广告的加载使用此方法
     *
     * @param adSourceId 广告源id
     * @param num        未使用
     * @param tnumSource 页面上一次展示的广告数量
     * @param isReward   是否是reward广告
     */
    public void load2(int adSourceId, int num, int tnumSource, boolean isReward) {
        this.adSourceId = adSourceId;
        this.isRewardRequest = isReward;
        this.tnumSource = tnumSource;
        if (context == null) {
            notifyLoadFailed("context is null");
        } else if (StringUtils.isNull(unitId)) {
            notifyLoadFailed("unitid is null");
        } else if (unitSetting == null) {
            notifyLoadFailed("unitSetting is null please call load");
        } else {
            // The check is repeated here, so a setting whose apiRepNum is -1 or 0 never triggers a
            // network request.
            int aqn = unitSetting.getApiRepNum();
            if (aqn != -1 && aqn != 0) {
                //清除timestamp缓存
                clearTimestampCache();
                CommonLogUtil.i("VideofeedsAdapter", "load 开始清除过期数据");
                //清除过期数据
                cleanExpiredCache();
                //检查有没有缓存有未过期的数据
                List<CampaignEx> list = getCachedCampaigns();
                if (list != null && list.size() > 0) {
                    CommonLogUtil.i("VideofeedsAdapter", "load 本地已有缓存数量：" + list.size());
                    // Success is reported before the videos finish downloading; isReady is what
                    // tells whether playback material is ready.
                    notifyLoadSuccess();
                    startDownload(list);
                } else {
                    startLoad();
                }
            } else {
                CommonLogUtil.i("VideofeedsAdapter", "aqn为-1和0 不请求 直接返回失败" + " apiRepNum：" + aqn);
                notifyLoadFailed("controller don't request ad");
            }
        }
    }

    //拼请求参数并请求广告
    public void requestAds() {
        try {
            if (context == null) {
                notifyLoadFailed("context is null");
            } else if (StringUtils.isNull(unitId)) {
                notifyLoadFailed("unitid is null");
            } else {
                if (unitSetting == null) {
                    notifyLoadFailed("unitSetting is null please call load");
                } else {
                    CommonLogUtil.i("VideofeedsAdapter", "load 开始准备请求参数");

                    CommonRequestParams params = buildRequestParams();//构造请求参数
                    if (params == null) {
                        CommonLogUtil.i("VideofeedsAdapter", "load 请求参数为空 load失败");
                        notifyLoadFailed("request parameter is null");
                        return;
                    }
                    VfRequest vfRequest = new VfRequest(context);
                    vfRequest.get(CommonConst.COMMON_API_V3_HOST, params, new VfRequestCallback() {
                        @Override
                        public void onSuccess(CampaignUnit campaignUnit) {
                            try {
                                CommonLogUtil.i("VideofeedsAdapter", "onLoadCompaginSuccess " + "数据刚请求回来");
                                // onUnitLoaded reports success or failure itself, so only an
                                // exception thrown while it runs reaches the catch below.
                                onUnitLoaded(campaignUnit);
                            } catch (Exception e) {
                                e.printStackTrace();
                                CommonLogUtil.i("VideofeedsAdapter", "onLoadCompaginSuccess " + "数据刚请求失败");
                                notifyLoadFailed("can't show because unknow error");
                                resetOffset();
                            }
                        }

                        @Override
                        public void onFailed(int errorCode, final String message) {
                            CommonLogUtil.e("VideofeedsAdapter",message);
                            CommonLogUtil.i("VideofeedsAdapter", "onLoadCompaginFailed " + "load失败" + " errorCode:" + errorCode + " msg:" + message);
                            notifyLoadFailed(message);
                            resetOffset();
                        }
                    });

                }

            }
        } catch (Exception e) {
            e.printStackTrace();
            notifyLoadFailed("can't show because unknow error");
            resetOffset();
        }
    }

    /**
     * Posts code 3, so callers on any thread reach the listener on the main thread.
     */
    private void notifyLoadSuccess() {

        if (handler != null) {
            handler.sendEmptyMessage(3);
        }

    }

    /**
     * Posts code 4 with the text in obj. Message.obtain takes a message from the platform pool
     * rather than allocating a new one.
     */
    private void notifyLoadFailed(String msg) {
        try {
            if (handler != null) {
                Message message = Message.obtain();
                message.obj = msg;
                message.what = 4;
                handler.sendMessage(message);

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Builds a new parameter map on each call and also sets the tnum and offset fields as a side
     * effect. The sign is the MD5 of the app id followed by the app key, and req_type is 2 for
     * reward requests, otherwise 3. With tnumSource 5, an apiRepNum of -2 gives ad_num 5 and tnum
     * 5, while an apiRepNum of 3 gives ad_num 3 and tnum 5.
     */
    private CommonRequestParams buildRequestParams() {
        String appId = MVSDKContext.getInstance().getAppId();
        String sign = CommonMD5.getMD5(MVSDKContext.getInstance().getAppId() + MVSDKContext.getInstance().getAppKey());
        int reqType = isRewardRequest ? 2 : 3;
        tnum = tnumSource;
        int adNum = -1;
        int apiRepNum = unitSetting.getApiRepNum();
        if (apiRepNum == -2) {
            adNum = tnum;
        } else {
            adNum = apiRepNum;
        }
        String disCIds = getDisplayCids();
        String installIds = getInstallIds();
        // Read from the shared store and clamped by getCurrentOffset; the field keeps it so
        // updateOffset can build on it.
        this.offset = getCurrentOffset();
        String sessionId = getSessionId();

        int ad_type = 95;
        CommonRequestParams params = new CommonRequestParams();
        MapUtils.putStrDatat2Map(params, "app_id", appId);
        MapUtils.putStrDatat2Map(params, "unit_id", unitId);
        MapUtils.putStrDatat2Map(params, "sign", sign);
        MapUtils.putStrDatat2Map(params, "req_type", reqType + "");
        MapUtils.putStrDatat2Map(params, "ad_num", "" + adNum);
        MapUtils.putStrDatat2Map(params, "tnum", "" + tnum);
        MapUtils.putStrDatat2Map(params, "only_impression", 1 + "");
        MapUtils.putStrDatat2Map(params, "ping_mode", "1");
        MapUtils.putStrDatat2Map(params, "ttc_ids", ttcIds);
        MapUtils.putStrDatat2Map(params, "display_cids", disCIds);
        MapUtils.putStrDatat2Map(params, "exclude_ids", excludeIds);
        MapUtils.putStrDatat2Map(params, "install_ids", installIds);
        MapUtils.putStrDatat2Map(params, "ad_source_id", "" + adSourceId);
        MapUtils.putStrDatat2Map(params, "session_id", sessionId);
        MapUtils.putStrDatat2Map(params, "ad_type", "" + ad_type);
        MapUtils.putStrDatat2Map(params, "offset", "" + offset);
        return params;
    }

    /**
     * Collects campaign ids from the frequency table only when the app-level setting has cfc equal
     * to 1, and formats them with getExOrInsIds. If there are no ids, the setting is missing, or
     * an exception occurs, the result is an empty string.
     */
    private String getExcludeIds() {
        String excludes = "";
        try {
            Setting setting = SettingManager.getInstance().getSettingByAppId(MVSDKContext.getInstance().getAppId());
            JSONArray excludeIds = new JSONArray();
            if (setting != null && setting.getCfc() == 1) {
                CommonLogUtil.i("VideofeedsAdapter", "excludes cfc:" + setting.getCfc());
                long[] campaignIDs = FrequenceDao.getInstance(CommonSDKDBHelper.getInstance(MVSDKContext.getInstance().getContext())).getCampaignIDs();
                if (campaignIDs != null) {
                    for (long l : campaignIDs) {
                        CommonLogUtil.i("VideofeedsAdapter", "excludes campaignIds:" + campaignIDs);
                        excludeIds.put(l);
                    }
                }
            }
            if (excludeIds.length() > 0) {
                excludes = CommonUtil.getExOrInsIds(excludeIds);
            } else {
                excludes = "";
            }

            CommonLogUtil.i("VideofeedsAdapter", "get excludes:" + excludes);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return excludes;
    }

    /**
     * Runs on the background thread from processInBackground. An installed campaign is added to
     * the global installed list. A campaign that is not installed gets a frequency row, with zero
     * clicks and impressions and its fca and fcb, when none exists yet. addInstallApp runs once at
     * the end, and only if something was added.
     */
    private void updateInstalledApps(List<CampaignEx> campaignExes) {
        CommonLogUtil.i("VideofeedsAdapter", "onload 开始 更新本机已安装广告列表");
        if (context != null && campaignExes != null && campaignExes.size() != 0) {
            FrequenceDao frequenceDao = FrequenceDao.getInstance(CommonSDKDBHelper.getInstance(context));
            boolean bNeedUpdate = false;
            for (int i = 0; i < campaignExes.size(); i++) {
                CampaignEx campaignEx = campaignExes.get(i);
                if (campaignEx != null) {
                    boolean isAppInstalled = CommonUtil.isAppInstalled(context, campaignEx.getPackageName());
                    if (isAppInstalled) {
                        if (MVSDKContext.getInstalledCampaignList() != null) {
                            InstallApp installCm = new InstallApp(campaignEx.getId(), campaignEx.getPackageName());
                            MVSDKContext.getInstalledCampaignList().add(installCm);
                            bNeedUpdate = true;
                        }
                    } else {
                        // The exists check skips creating the row; insertIfNotExists also guards
                        // the insert itself.
                        if (frequenceDao != null && !frequenceDao.exists(campaignEx.getId())) {
                            Frequence frequence = new Frequence();
                            frequence.setCampaignID(campaignEx.getId());
                            frequence.setFca(campaignEx.getFca());
                            frequence.setFcb(campaignEx.getFcb());
                            frequence.setClickCount(0);
                            frequence.setImpressionCount(0);
                            frequence.setTimestamp(System.currentTimeMillis());
                            frequenceDao.insertIfNotExists(frequence);
                        }
                    }
                }
            }
            if (bNeedUpdate) {
                CommonLogUtil.i("VideofeedsAdapter", "更新安装列表");
                MVSDKContext.getInstance().addInstallApp();
            }
        } else {
            CommonLogUtil.i("VideofeedsAdapter", "onload 列表为空 不做更新本机已安装广告列表");
        }
    }

    /**
     * Walks every returned ad, not just the selected ones. It skips null entries and apps already
     * installed, and pre-clicks only campaigns that have the preClick flag and for which
     * getVBATtcType, given the unit's ttc type, returns 2. A new click controller is made for each
     * such campaign.
     */
    private void preClickVba(List<CampaignEx> campaignExes) {
        CommonLogUtil.i("VideofeedsAdapter", "在主线程 开始处理vba");
        if (campaignExes != null && campaignExes.size() != 0 && this.unitSetting != null && context != null) {
            for (int i = 0; i < campaignExes.size(); i++) {
                CampaignEx ca = campaignExes.get(i);
                if (ca == null || CommonUtil.isAppInstalled(context, ca.getPackageName())) {
                    CommonLogUtil.i("VideofeedsAdapter", "continue");
                    continue;
                }

                int miniCardTtc = CommonClickControl.getVBATtcType(this.unitSetting.getTtc_type(), ca);
                if (miniCardTtc == 2 && ca.isPreClick()) {
                    CommonClickControl clickControl = new CommonClickControl(context, this.unitId);
                    if (clickControl != null) {
                        clickControl.preClick(ca, false, 2);
                    }

                }
            }

        } else {
            CommonLogUtil.i("VideofeedsAdapter", "处理vba null retun");
        }
    }

    /**
     * Stores the selected campaigns in the video campaign cache under this unit id; a missing
     * cache instance is skipped.
     */
    private void saveRewardCampaigns(String unitId, List<CampaignEx> campaignList) {
        if (VideoCampaignCache.getInstance() == null) {
        } else {
            VideoCampaignCache.getInstance().insertReawrdCamapignList(unitId, campaignList);
        }
    }

    /**
     * The app's plct value is taken as seconds and turned into milliseconds; for example, 3600
     * becomes 3600000 ms. The default setting is used when the app has none, and entries older
     * than that are removed for this unit.
     */
    private void cleanExpiredCache() {
        if (VideoCampaignCache.getInstance() == null) {
            return;
        } else {
            Setting setting = SettingManager.getInstance().getSettingByAppId(MVSDKContext.getInstance().getAppId());
            if (setting == null) {
                setting = SettingManager.getInstance().getDefaultSetting();
            }
            long timeout = (long) setting.getPlct() * 1000;

            VideoCampaignCache.getInstance().cleanExpire(timeout, unitId);
        }
    }

    /**
     * 获取本地缓存的campaign
     */
    private List<CampaignEx> getCachedCampaigns() {
        List<CampaignEx> ret = null;
        try {
            if (VideoCampaignCache.getInstance() == null) {

            } else {
                ret = VideoCampaignCache.getInstance().getRewardCamapignList(unitId, adSourceId);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return ret;
    }

    /**
     * 请求数据加载监听
     */

    public void setLoadListener(VfLoadListener vfLoadListener) {
        this.loadListener = vfLoadListener;
    }

    /**
     * Order of work: cache the response's ads with cacheSCCampaigns, select playable campaigns,
     * post the result, keep the session id, advance the offset, pre-click, then start background
     * storage and the downloads. The listener is told the outcome before storage or downloads
     * finish.
     */
    private void onUnitLoaded(CampaignUnit campaignUnit) {
        CommonUtil.cacheSCCampaigns(campaignUnit.getAds());
        List<CampaignEx> list = selectCampaigns(campaignUnit);
        if (list != null && list.size() > 0) {
            CommonLogUtil.i("VideofeedsAdapter", "onload load成功 size:" + list.size());
            notifyLoadSuccess();
        } else {
            CommonLogUtil.i("VideofeedsAdapter", "onload load失败 返回的compaign 没有带视频素材");
            notifyLoadFailed("no ads available");
        }
        if (campaignUnit != null) {
            saveSessionId(campaignUnit.getSessionId());
        }
        // The offset moves forward after every response handled here, including one where no
        // campaign was selected.
        this.updateOffset();//保存下次请求的offset
        //preClickVba
        if (campaignUnit != null && campaignUnit.getAds() != null && campaignUnit.getAds().size() > 0) {
            this.preClickVba(campaignUnit.getAds());
        }
        processInBackground(campaignUnit, list);
        startDownload(list);

    }

    /**
     * Keeps playable campaigns, up to a cap derived from apiCacheNum: 0 or -1 keeps none, -2 caps
     * at tnum, -3 caps at the full response size, and any other value is the cap itself. A
     * campaign is kept when it has an encoded video URL and an offer type other than 99, and
     * either its app is not installed or it is a retarget offer.
     */
    private List<CampaignEx> selectCampaigns(CampaignUnit campaignUnit) {
        List<CampaignEx> selectedCampaignExList = new ArrayList<>();
        try {
            if (campaignUnit == null || campaignUnit.getAds() == null || campaignUnit.getAds().size() <= 0) {
                return selectedCampaignExList;
            } else {
                ArrayList<CampaignEx> allCampaignExList = campaignUnit.getAds();
                CommonLogUtil.i("VideofeedsAdapter", "onload 总共返回 的compaign有：" + allCampaignExList.size());

                int acn = this.unitSetting.getApiCacheNum();
                if (acn == 0 || acn == -1) {
                    CommonLogUtil.i("VideofeedsAdapter", "acn为-1或者0 直接返回" + " acn:" + acn);
                    return selectedCampaignExList;
                } else {
                    if (acn == -2) {
                        acn = this.tnum;
                        CommonLogUtil.i("VideofeedsAdapter", "acn为tnum：" + acn);
                    } else if (acn == -3) {
                        acn = allCampaignExList.size();
                        CommonLogUtil.i("VideofeedsAdapter", "acn为-3 直接返回 allCampaignExList.size():" + acn);
                    }
                    // The loop stops at whichever comes first: the end of the list, index tnum, or
                    // acn selected. With 8 ads, tnum 5 and acn -3, only the first 5 are examined.
                    // With acn 2, selection stops after 2 hits.
                    for (int i = 0; i < allCampaignExList.size() && i < this.tnum && selectedCampaignExList.size() < acn; i++) {
                        CampaignEx ca = allCampaignExList.get(i);
                        // 只选带视频素材且offerType不是99的campaign
                        if (ca != null && StringUtils.notNull(ca.getVideoUrlEncode()) && ca.getOfferType() != 99) {
                            if (!CommonUtil.isAppInstalled(context, ca.getPackageName())) {
                                selectedCampaignExList.add(ca);
                            } else if (CommonUtil.isRetargetOffer(ca)) {
                                selectedCampaignExList.add(ca);
                            }
                        }
                    }

                    CommonLogUtil.i("VideofeedsAdapter", "onload 返回有以下带有视频素材的compaign：" + selectedCampaignExList.size());
                    return selectedCampaignExList;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return selectedCampaignExList;

    }

    /**
     * Registering the list with createUnitCache creates the per-unit download task that show and
     * isReady later look up; load then starts fetching the unit's videos.
     */
    private void startDownload(List<CampaignEx> selectedCampaignExList) {
        try {
            CommonLogUtil.i("VideofeedsAdapter", "===准备下载");
            if (selectedCampaignExList != null && selectedCampaignExList.size() > 0) {
                CommonLogUtil.i("VideofeedsAdapter", "onload 开始下载视频素材 size:" + selectedCampaignExList.size());
                if (DownLoadManager.getInstance() != null) {
                    DownLoadManager.getInstance().createUnitCache(context, this.unitId, selectedCampaignExList, 2);
                    DownLoadManager.getInstance().load(this.unitId);
                }

            } else {
                CommonLogUtil.i("VideofeedsAdapter", "onload 不用下载视频素材 size为0");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Starts a new thread for each response. Expired frequency rows are purged before
     * updateInstalledApps adds new ones, so rows inserted for this response are not removed by
     * this purge.
     */
    private void processInBackground(CampaignUnit campaignUnit, List<CampaignEx> selectedCampaignExList) {
        //子线程保存广告并更新已安装列表
        Runnable backgroundProcessTask = new Runnable() {
            public void run() {
                CommonLogUtil.i("VideofeedsAdapter", "在子线程处理业务逻辑 开始");
                if (selectedCampaignExList != null && selectedCampaignExList.size() > 0) {
                    //增加cache的数据
                    CommonLogUtil.i("VideofeedsAdapter", "onload 把广告存在本地" + " size:" + selectedCampaignExList.size());

                    saveRewardCampaigns(unitId, selectedCampaignExList);
                }
                FrequenceDao frequenceDao = FrequenceDao.getInstance(CommonSDKDBHelper.getInstance(context));
                frequenceDao.cleanExpire();
                if (campaignUnit != null && campaignUnit.getAds() != null && campaignUnit.getAds().size() > 0) {
                    updateInstalledApps(campaignUnit.getAds());
                }
                CommonLogUtil.i("VideofeedsAdapter", "在子线程处理业务逻辑 完成");

            }
        };
        new Thread(backgroundProcessTask).start();
    }

    /**
     * Adds tnum to the offset sent and wraps to 0 once the sum passes the unit's limit, then
     * stores the result. With offset 10 and tnum 5, a limit of 12 gives 0, while a limit of 20
     * stores 15.
     */
    private void updateOffset() {
        try {
            CommonLogUtil.i("VideofeedsAdapter", "onload offset相加前 " + this.offset + " mTnum:" + this.tnum);
            this.offset += this.tnum;
            int limit = this.getOffsetLimit();
            if (this.offset > limit) {
                CommonLogUtil.i("VideofeedsAdapter", "onload 重置offset为0 :" + limit);
                this.offset = 0;
            }
            CommonLogUtil.i("VideofeedsAdapter", "onload 算出 下次的offset是:" + this.offset);
            if (StringUtils.notNull(unitId)) {
                VfCacheStore.setOffset(unitId, this.offset);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Defaults to 1 when the unit has no entry, and replaces non-positive limits with 1. With that
     * default, any tnum above 1 wraps the offset back to 0 after each load.
     */
    private int getOffsetLimit() {
        int limit = 1;
        try {
            Map<String, Integer> offsetLimitMap = VfCacheStore.offsetLimits;
            if (StringUtils.notNull(unitId) && offsetLimitMap != null && offsetLimitMap.containsKey(unitId)) {
                limit = offsetLimitMap.get(unitId);
            }
            if (limit <= 0) {
                limit = 1;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return limit;
    }

    /**
     * A stored offset above the current limit is sent as 0; for example, a stored 15 with a limit
     * of 12 becomes 0.
     */
    private int getCurrentOffset() {
        int result = 0;
        try {
            if (StringUtils.notNull(unitId)) {
                result = VfCacheStore.getOffset(unitId);
            }
            int limit = getOffsetLimit();
            if(result>limit){
                result=0;
            }
            CommonLogUtil.i("VideofeedsAdapter", "getCurrentOffset:" + result);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return result;
    }

    /**
     * Only the stored offset is cleared; the field keeps its value until the next
     * buildRequestParams.
     */
    private void resetOffset() {
        try {
            if (StringUtils.notNull(unitId)) {
                VfCacheStore.setOffset(unitId, 0);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * A single session id is shared by every unit; an empty string is sent until some response
     * supplies one.
     */
    private String getSessionId() {
        String result = "";
        try {
            if (StringUtils.notNull(VfCacheStore.sessionId)) {
                result = VfCacheStore.sessionId;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return result;
    }

    /**
     * An empty or missing id from a response leaves the previous session id in place.
     */
    private void saveSessionId(String sessionId) {
        if (StringUtils.notNull(sessionId)) {
            CommonLogUtil.i("VideofeedsAdapter", "onload sessionId:" + sessionId);
            VfCacheStore.sessionId = sessionId;
        }
    }

    /**
     * Uses the list's toString form, for example "[a, b]". An empty string is returned when the
     * unit has no entry or its list is empty.
     */
    private String getDisplayCids() {
        String disPlayCids = "";
        try {
            Map<String, List<String>> cidsMap = VfCacheStore.displayCids;
            if (cidsMap != null) {
                if (StringUtils.notNull(unitId) && cidsMap != null && cidsMap.containsKey(unitId)) {
                    List<String> cidsList = cidsMap.get(unitId);
                    if (cidsList != null && cidsList.size() > 0) {
                        disPlayCids = cidsList.toString();
                    }
                }

            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return disPlayCids;
    }

    /**
     * Takes the campaign ids held by the SDK context and formats them with the same getExOrInsIds
     * helper used for excludes; the result is empty when there are none.
     */
    private String getInstallIds() {
        String install_ids = "";
        try {
            JSONArray installIds = new JSONArray();
            List<Long> allInstallIds = MVSDKContext.getInstance().getCampaignIds();
            if (allInstallIds != null && allInstallIds.size() > 0) {
                for (Long id : allInstallIds) {
                    installIds.put(id.longValue());
                }
            }

            if (installIds.length() > 0) {
                install_ids = CommonUtil.getExOrInsIds(installIds);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return install_ids;
    }

    private void clearTimestampCache() {
        try {
            Map<String, Long> timeStampMap = VfCacheStore.timestamps;
            if (timeStampMap != null && timeStampMap.size() > 0) {
                timeStampMap.clear();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Runs on the main looper 90 seconds after startLoad. Under the adapter lock, it stands down
     * if the fetch already succeeded; otherwise it marks the timeout and posts message 2, so
     * requestAds goes ahead with whatever ids are present.
     */
    public class TimeoutTask implements Runnable {

        public void run() {
            try {

                CommonLogUtil.i("VideofeedsAdapter", "=====超时task 开始执行" + " mTtcIds:" + ttcIds + "  mExcludes:" + excludeIds);
                synchronized (VideofeedsAdapter.this) {
                    if (ttcSuccess) {
                        CommonLogUtil.i("VideofeedsAdapter", "超时task 已经成功获取ttcid excludeids" + " mIsGetTtcExcIdsTimeout:" + ttcTimeout + " mIsGetTtcExcIdsSuccess:" + ttcSuccess + "超时task不做处理");
                    } else {
                        CommonLogUtil.i("VideofeedsAdapter", "获取ttcid excludeids超时" + " mIsGetTtcExcIdsTimeout:" + ttcTimeout + " mIsGetTtcExcIdsSuccess:" + ttcSuccess);
                        ttcTimeout = true;
                        if (handler != null) {
                            handler.sendEmptyMessage(2);
                        }

                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }

    /**
     * Runs on its own thread. It purges expired click records, queries this unit's pre-click ids,
     * then builds the exclude list. Both fields are written before the lock is taken, so a fetch
     * that finishes late still overwrites the values a later request will send.
     */
    public class TtcFetchTask implements Runnable {

        public void run() {
            try {

                CommonLogUtil.i("VideofeedsAdapter", "=====getTtcRunnable 开始获取" + " mTtcIds:" + ttcIds + "  mExcludes:" + excludeIds);
                //耗时操作
                if (context != null) {
                    CommonSDKDBHelper dbHelper = CommonSDKDBHelper.getInstance(context);
                    if (dbHelper != null) {
                        CampaignClickDao campaignClickDao = CampaignClickDao.getInstance(dbHelper);
                        campaignClickDao.cleanExpire();
                        ttcIds = campaignClickDao.queryPreClickAvoidRepetition(unitId);
                    }
                }
                //耗时操作
                excludeIds = getExcludeIds();
                CommonLogUtil.i("VideofeedsAdapter", "=====getTtcRunnable 获取完毕" + " mTtcIds:" + ttcIds + "  mExcludes:" + excludeIds);
                // 此时获取完毕，如果是超时了，就不开始请求直接返回，如果没有超时，直接发送消息给hanlder去请求

                synchronized (VideofeedsAdapter.this) {
                    // If the timeout already won, requestAds has been triggered once, so nothing
                    // is posted here.
                    if (ttcTimeout) {
                        CommonLogUtil.i("VideofeedsAdapter", "=====getTtcRunnable 获取ttcid和excludeids超时" + " mIsGetTtcExcIdsTimeout：" + ttcTimeout + " mIsGetTtcExcIdsSuccess:" + ttcSuccess);
                    } else {
                        CommonLogUtil.i("VideofeedsAdapter", "=====getTtcRunnable 获取ttcid和excludeids没有超时" + " mIsGetTtcExcIdsTimeout:" + ttcTimeout + " mIsGetTtcExcIdsSuccess:" + ttcSuccess);
                        if (timeoutTask != null) {
                            CommonLogUtil.i("VideofeedsAdapter", "=====getTtcRunnable 删除 获取ttcid的超时任务");
                            // The pending timeout is removed; one already running waits for this
                            // block and then sees ttcSuccess.
                            handler.removeCallbacks(timeoutTask);
                        }
                        ttcSuccess = true;
                        CommonLogUtil.i("VideofeedsAdapter", "=====getTtcRunnable 给handler发送消息" + " mTtcIds:" + ttcIds + "  mExcludes:" + excludeIds);
                        if (handler != null) {
                            handler.sendEmptyMessage(1);
                        }
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
    }
}
