package com.mobvista.msdk.base.utils;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;

import com.mobvista.msdk.base.entity.CampaignEx;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.json.JSONArray;

/**
 * Helpers the ad formats share.
 */
public class CommonUtil {

	/** The campaigns the ad server sent last, by id. */
	private static final Map<String, CampaignEx> scCampaigns = new HashMap<String, CampaignEx>();

	public static boolean isAppInstalled(Context context, String packageName) {
		// A null or empty package name counts as not installed.
		if (StringUtils.isNull(packageName)) {
			return false;
		}
		try {
			context.getPackageManager().getPackageInfo(packageName, 0);
			return true;
		} catch (Exception e) {
			return false;
		}
	}

	public static boolean isFBInstalled(Context context) {
		return isAppInstalled(context, "com.facebook.katana");
	}

	public static int dip2px(Context context, float dip) {
		// Adding 0.5 rounds to the nearest pixel. For example, 3 dip at density 1.5 gives 4.5 +
		// 0.5 = 5 instead of truncating to 4.
		return (int) (dip * context.getResources().getDisplayMetrics().density + 0.5F);
	}

	public static float getScreenWidth(Context context) {
		return context.getResources().getDisplayMetrics().widthPixels;
	}

	public static boolean isNetConnect(Context context) {
		NetworkInfo info = ((ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE)).getActiveNetworkInfo();
		return info != null && info.isConnected();
	}

	public static boolean isRetargetOffer(CampaignEx campaign) {
		return campaign != null && campaign.isRetarget();
	}

	/** The ids as the ad server takes them: a JSON array. */
	public static String getExOrInsIds(JSONArray ids) {
		// Null gives "". For example, the array [1,2] gives "[1,2]".
		return ids == null ? "" : ids.toString();
	}

	public static void cacheSCCampaigns(List<CampaignEx> campaigns) {
		if (campaigns == null) {
			return;
		}
		// All access to the map goes through its lock. A later campaign with the same id replaces
		// the earlier one.
		synchronized (scCampaigns) {
			for (CampaignEx campaign : campaigns) {
				scCampaigns.put(campaign.getId(), campaign);
			}
		}
	}
}
