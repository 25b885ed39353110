package com.mobvista.msdk.offerwall.loader;

import android.content.Context;
import android.text.TextUtils;

import com.mobvista.msdk.base.common.CommonConst;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.net.handler.CommonJSONArrayResponseHandler;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.entity.CampaignEx;
import com.mobvista.msdk.base.utils.CommonBase64Util;
import com.mobvista.msdk.offerwall.cache.OfferWallCampaignCache;
import com.mobvista.msdk.offerwall.listener.LoadListener2;
import com.mobvista.msdk.offerwall.net.HttpClient;

import java.util.ArrayList;
import java.util.List;

import org.apache.http.Header;
import org.json.JSONArray;

/**
 * Fetches a unit's offers from the ad server and, when asked to, caches them in place of the
 * unit's earlier offers.
 */
public class OfferWallLoader {

	private final Context context;

	private final String unitId;

	private final String userId;

	private final String category;

	private final boolean saveToCache;

	private LoadListener2 loadListener;

	public OfferWallLoader(Context context, String unitId, String userId, String category, boolean saveToCache) {
		this.context = context;
		this.unitId = unitId;
		this.userId = userId;
		this.category = category;
		this.saveToCache = saveToCache;
	}

	/** A null listener means nobody hears the result any more. */
	public void setLoadListener(LoadListener2 loadListener) {
		this.loadListener = loadListener;
	}

	/** Loads the offers; a session id or the ids to exclude go with the request when given. */
	public void load(String sessionId, String excludeIds) {
		CommonRequestParams params = new CommonRequestParams();
		params.add("app_id", MVSDKContext.getInstance().getAppId());
		params.add("unit_id", unitId);
		if (!TextUtils.isEmpty(userId))
			params.add("user_id", CommonBase64Util.newBase64Encode(userId));
		if (!TextUtils.isEmpty(category))
			params.add("category", category);
		// Null leaves the parameter out, but "" is still sent, unlike user id and category.
		if (sessionId != null)
			params.add("session_id", sessionId);
		if (excludeIds != null)
			params.add("exclude_ids", excludeIds);
		new HttpClient(context).get(CommonConst.OFFERWALL_HOST + "/openapi/offerwall", params, new CommonJSONArrayResponseHandler() {
			@Override
			public void onSuccess(Header[] header, Object response) {
				List<CampaignEx> offers = new ArrayList<CampaignEx>();
				// A body that is not a JSON array counts as no offers.
				if (response instanceof JSONArray) {
					JSONArray array = (JSONArray) response;
					for (int i = 0; i < array.length(); i++)
						offers.add(new CampaignEx(array.optJSONObject(i)));
				}
				if (offers.isEmpty()) {
					// An empty answer is reported as a failure with state 200, and the cache keeps
					// the unit's earlier offers.
					onFailed(200);
					return;
				}
				if (saveToCache) {
					OfferWallCampaignCache cache = OfferWallCampaignCache.getInstance();
					// The old offers are deleted before the new ones are saved, so the unit holds
					// only this answer.
					cache.deleteCampaigns(cache.getCampaigns(unitId), unitId);
					cache.saveCampaigns(unitId, offers);
				}
				// The listener is read when the answer arrives, so one cleared in the meantime
				// hears nothing.
				if (loadListener != null)
					loadListener.onLoadSuccess();
			}

			@Override
			public void onFailed(int state) {
				if (loadListener != null)
					loadListener.onLoadFail(state == 200 ? "no offers available" : "server error " + state);
			}
		});
	}
}
