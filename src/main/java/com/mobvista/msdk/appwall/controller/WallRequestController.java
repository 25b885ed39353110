package com.mobvista.msdk.appwall.controller;

import android.content.Context;

import com.mobvista.msdk.appwall.data.net.WallResponseHandler;
import com.mobvista.msdk.appwall.entity.Tab;
import com.mobvista.msdk.base.common.CommonConst;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.net.handler.CommonJSONArrayResponseHandler;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.entity.CampaignUnit;
import com.mobvista.msdk.base.utils.CommonMD5;
import com.mobvista.msdk.base.utils.MapUtils;
import com.mobvista.msdk.offerwall.net.HttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Asks the ad server for a page of a wall tab's campaigns, or for a feed ad.
 */
public class WallRequestController {

	private final Context context;

	public WallRequestController(Context context) {
		this.context = context;
	}

	/** A page of the tab's campaigns, leaving out the excluded ids (a JSON array, or ""). */
	public void load(int category, String unitId, int tabType, String excludeIds, Tab tab, WallResponseHandler handler, String reqType) {
		CommonRequestParams params = commonParams(unitId);
		params.add("category", String.valueOf(category));
		params.add("tab_id", String.valueOf(tab.getId()));
		params.add("tab_type", String.valueOf(tabType));
		params.add("ad_num", String.valueOf(tab.getAqn()));
		params.add("req_type", reqType);
		MapUtils.putStrDatat2Map(params, "exclude_ids", excludeIds);
		get(CommonConst.WALL_HOST + "/openapi/wall", params, handler);
	}

	/** The feed ads of the feed unit from that ad source. */
	public void loadFead(String feedUnitId, int adSource, WallResponseHandler handler) {
		CommonRequestParams params = commonParams(feedUnitId);
		params.add("ad_source_id", String.valueOf(adSource));
		get(CommonConst.WALL_HOST + "/openapi/feed", params, handler);
	}

	private static CommonRequestParams commonParams(String unitId) {
		MVSDKContext sdk = MVSDKContext.getInstance();
		CommonRequestParams params = new CommonRequestParams();
		params.add("app_id", sdk.getAppId());
		params.add("unit_id", unitId);
		// The sign is the MD5 of the app id followed by the app key, with no separator.
		params.add("sign", CommonMD5.getMD5(sdk.getAppId() + sdk.getAppKey()));
		return params;
	}

	private void get(String url, CommonRequestParams params, final WallResponseHandler handler) {
		new HttpClient(context).get(url, params, new CommonJSONArrayResponseHandler() {
			@Override
			public void onSuccess(Header[] header, Object response) {
				// Only a JSONObject answer counts; anything else is reported as no campaigns, with
				// -1.
				if (response instanceof JSONObject) {
					handler.onSuccess(header, new CampaignUnit((JSONObject) response));
				} else {
					handler.onFailed(-1, "no campaigns");
				}
			}

			@Override
			public void onFailed(int state) {
				// 200 and 404 become -1, the same code as an answer with no campaigns; other
				// states pass through.
				handler.onFailed(state == 200 || state == 404 ? -1 : state, "request failed: " + state);
			}
		});
	}
}
