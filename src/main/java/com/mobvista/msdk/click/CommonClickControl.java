package com.mobvista.msdk.click;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;

import com.mobvista.msdk.base.db.CampaignClickDao;
import com.mobvista.msdk.base.db.CommonSDKDBHelper;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.CommonLogUtil;
import com.mobvista.msdk.out.AppWallTrackingListener;

import java.net.HttpURLConnection;
import java.net.URI;
import java.net.URL;

/**
 * Clicks on a unit's campaigns. A pre-click follows the click URL's redirects ahead of time and
 * keeps where they end, so a later click opens that at once and the ad server hears the id as a
 * ttc id.
 */
public class CommonClickControl {

	/**
	 * Bounds the hops so that a redirect loop ends.
	 */
	private static final int MAX_REDIRECTS = 10;

	/** Whether the clicks come from the app wall. */
	public static boolean isAppWall;

	private final Context context;

	private final String unitId;

	private AppWallTrackingListener trackingListener;

	public CommonClickControl(Context context, String unitId) {
		this.context = context;
		this.unitId = unitId;
	}

	/** The ttc type for the campaign: its own when it names one, else the unit's. */
	public static int getVBATtcType(int unitTtcType, CampaignEx campaign) {
		// A campaign value of 0 or below falls back to the unit's type.
		return campaign != null && campaign.getTtcType() > 0 ? campaign.getTtcType() : unitTtcType;
	}

	/** Resolves the campaign's click URL on a worker thread and keeps it; opens it too when open. */
	public void preClick(final CampaignEx campaign, final boolean open, final int ttcType) {
		// Network work runs off the caller's thread. A failed resolve stores nothing and opens
		// nothing.
		new Thread() {
			@Override
			public void run() {
				String url = resolve(campaign.getClickURL());
				if (url != null) {
					// Stored per campaign and unit, where click looks it up.
					CampaignClickDao.getInstance(CommonSDKDBHelper.getInstance(context)).insertOrUpdate(campaign.getId(), unitId, url, ttcType);
					if (open) {
						openUrl(url);
					}
				}
			}
		}.start();
	}

	public void setAppWallTrackingListener(AppWallTrackingListener listener) {
		trackingListener = listener;
	}

	/** The user's click: opens where the pre-click ended, else the click URL. */
	public void click(CampaignEx campaign) {
		// With no stored URL, whether from no pre-click or a failed one, the campaign's click URL
		// is used.
		String url = CampaignClickDao.getInstance(CommonSDKDBHelper.getInstance(context)).queryUrl(campaign.getId(), unitId);
		url = url != null ? url : campaign.getClickURL();
		if (isAppWall && trackingListener != null) {
			trackingListener.onStartRedirection(campaign, url);
		}
		openUrl(url);
	}

	/** Calls a tracking URL (an impression) on a worker thread, following its redirects. */
	public static void justDo302(Context context, CampaignEx campaign, String unitId, final String url) {
		// Only URLs starting with "http" are called.
		if (url == null || !url.startsWith("http")) {
			return;
		}
		new Thread() {
			@Override
			public void run() {
				resolve(url);
			}
		}.start();
	}

	private void openUrl(String url) {
		Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(url));
		// NEW_TASK is needed because the context may not be an activity.
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		context.startActivity(intent);
	}

	/** Where the URL's redirects end: the first URL that is not an http redirect. */
	private static String resolve(String url) {
		try {
			// A URL that is not http, such as a store link, ends the walk at once and is returned.
			for (int i = 0; i < MAX_REDIRECTS && url.startsWith("http"); i++) {
				HttpURLConnection connection = (HttpURLConnection) new URL(url).openConnection();
				// Redirects are followed here by hand, so each Location is seen and the walk can
				// stop at one that is not http.
				connection.setInstanceFollowRedirects(false);
				connection.setConnectTimeout(15000);
				connection.setReadTimeout(15000);
				int status = connection.getResponseCode();
				String location = connection.getHeaderField("Location");
				connection.disconnect();
				// Any non-3xx status, or a 3xx without a Location, ends the walk at this URL.
				if (status < 300 || status >= 400 || location == null) {
					break;
				}
				// A Location may be relative, so it is resolved against the current URL.
				url = URI.create(url).resolve(location).toString();
			}
			// After MAX_REDIRECTS hops, the last URL is returned even if it still redirects.
			return url;
		} catch (Exception e) {
			CommonLogUtil.w("CommonClickControl", "pre-click failed: " + e);
			// Null tells preClick to store and open nothing.
			return null;
		}
	}
}
