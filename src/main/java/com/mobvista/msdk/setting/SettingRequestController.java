package com.mobvista.msdk.setting;

import android.content.Context;

import com.mobvista.msdk.base.common.CommonConst;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.net.handler.CommonJSONArrayResponseHandler;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.utils.CommonLogUtil;
import com.mobvista.msdk.offerwall.net.HttpClient;

import org.apache.http.Header;
import org.json.JSONObject;

/**
 * Fetches settings from the ad server and hands them to the SettingManager.
 */
public class SettingRequestController {

	/** Fetches the unit's setting; a null app id means the SDK's own. */
	public void requestUnitSetting(Context context, String appId, String appKey, final String unitId) {
		// The app id is fixed before the request, so the answer is saved under the same id it was
		// asked for.
		final String app = appId != null ? appId : MVSDKContext.getInstance().getAppId();
		CommonRequestParams params = new CommonRequestParams();
		params.add("app_id", app);
		params.add("unit_id", unitId);
		new HttpClient(context).get(CommonConst.SETTING_HOST + "/setting/unit", params, new CommonJSONArrayResponseHandler() {
			@Override
			public void onSuccess(Header[] header, Object response) {
				// Only a JSON object is saved. Any other answer, or a failure, leaves the earlier
				// unit setting, or null if none was ever saved.
				if (response instanceof JSONObject) {
					SettingManager.getInstance().saveUnitSetting(app, new UnitSetting(unitId, (JSONObject) response));
				}
			}

			@Override
			public void onFailed(int state) {
				CommonLogUtil.w("SettingRequestController", "unit setting request failed: " + state);
			}
		});
	}
}
