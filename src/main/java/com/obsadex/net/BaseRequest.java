/*
 * Base for request classes: it holds a context, a task loader, parameter sets and callbacks, plus
 * a main-thread handler that either sends a GET to url or POSTs postParams to the settings
 * endpoint, depending on the message code it receives. Subclasses fill these fields and then post
 * messageGet or messagePost to handler. addCommonParams adds the shared app, device and signing
 * fields, plus an encoded block of identifiers that the app's stored settings switch on or off.
 */
package com.obsadex.net;

import android.content.Context;
import android.location.Location;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.obsadex.ServerUrls;
import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.task.CommonTaskLoader;
import com.mobvista.msdk.base.controller.MVSDKContext;
import com.mobvista.msdk.base.utils.CommonBase64Util;
import com.mobvista.msdk.base.utils.CommonDeviceUtil;
import com.mobvista.msdk.base.utils.CommonMD5;
import com.mobvista.msdk.setting.Setting;
import com.mobvista.msdk.setting.SettingManager;

import org.json.JSONObject;

public abstract class BaseRequest {

	protected CommonTaskLoader taskLoader;

	protected Context context;

	protected CommonRequestParams params;
	
	protected CommonRequestParams postParams;

	protected GetResponseHandler getCallback;
	
	protected SettingResponseHandler postCallback;

	protected String url;

	/**
	 * Message codes compared with msg.what; they must stay distinct, and a message matching
	 * neither code is ignored.
	 */
	protected int messageGet = 0;
	
	protected int messagePost = 1;
	
	/**
	 * Bound to the main looper, so requests start on the UI thread whichever thread sends the
	 * message.
	 */
	protected Handler handler = new Handler(Looper.getMainLooper()) {

		@Override
		public void handleMessage(Message msg) {

			if (msg.what == messageGet) {
				if (context != null) {
					RequestClient request = new RequestClient(context);
					if (request != null && !TextUtils.isEmpty(url)) {
						// The GET sends new, empty parameters, so nothing placed in params goes
						// out on this path.
						request.get(url, new CommonRequestParams(), getCallback);
					}
				}
			} else if (msg.what == messagePost) {
				RequestClient request = new RequestClient(context);
				if (request != null) {
					// The POST always targets the settings endpoint rather than url, using
					// postParams as the caller built them.
					request.post(ServerUrls.settingUrl, postParams,postCallback);
				}
			}
		}
	};

	public BaseRequest(Context c) {
		context = c;
		// taskLoader is always null at this point in a new instance, so the check only skips
		// creation when no context is given.
		if (taskLoader == null && c != null) {
			taskLoader = new CommonTaskLoader(c);
		}
	}
	
	protected void addCommonParams(CommonRequestParams p) {
		p.add("app_id", MVSDKContext.getInstance().getAppId());
		// sign is the MD5 of the app id concatenated with the app key.
		p.add("sign", CommonMD5.getMD5(MVSDKContext.getInstance().getAppId()
				+ MVSDKContext.getInstance().getAppKey()));
		p.add("platform", "1");
		p.add("os_version", Build.VERSION.RELEASE);
		p.add("package_name", CommonDeviceUtil.getPackageName(context));
		p.add("app_version_name", CommonDeviceUtil.getVersionName(context));
		p.add("app_version_code",
				"" + CommonDeviceUtil.getVersionCode(context));
		p.add("orientation", "" + CommonDeviceUtil.orientation(context));
		p.add("model", CommonDeviceUtil.getModel());
		p.add("brand", CommonDeviceUtil.getPhoneBrand());
		p.add("gaid", CommonDeviceUtil.getGoogleAdId());
		p.add("mnc", CommonDeviceUtil.getMNC(context));
		p.add("mcc", CommonDeviceUtil.getMCC(context));
		p.add("network_type", "" + CommonDeviceUtil.getNetworkType(context));
		p.add("language", CommonDeviceUtil.getLanguage(context));
		p.add("timezone", CommonDeviceUtil.getTimeZone());
		p.add("useragent", CommonDeviceUtil.getDefaultUserAgent_UI());
		p.add("sdk_version", "MAL_8.3.7");
		p.add("gp_version", CommonDeviceUtil.getGoogleVersion(context));
		p.add("screen_size", CommonDeviceUtil.getDisplayW(context) +"x"+CommonDeviceUtil.getDisplayH(context));
		
		// Each identifier group goes into the JSON only when its settings flag is exactly 1; with
		// no stored setting for this app id, no dvi field is added.
		Setting setting=SettingManager.getInstance().getSettingByAppId(MVSDKContext.getInstance().getAppId());
		if (setting != null) {
			// Any exception in this block drops dvi but keeps the fields already added above.
			try {
				JSONObject jsonObject = new JSONObject();
				if (setting.getUpmi() == 1) {
					jsonObject.put("imei", CommonDeviceUtil.getIMEI(context));
					jsonObject.put("mac",CommonDeviceUtil.getMacAddress(context));
				}
				if (setting.getUpaid() == 1) {
					jsonObject.put("android_id",CommonDeviceUtil.getAndroidID(context));
				}
				if (setting.getUplc() == 1) {
					Location loc = MVSDKContext.getInstance().getLocation();
					if (loc != null) {

						jsonObject.put("lat", "" + loc.getLatitude());
						jsonObject.put("lng", "" + loc.getLongitude());
						jsonObject.put("gpst", "" + loc.getTime());
						jsonObject.put("gps_accuracy", "" + loc.getAccuracy());
						jsonObject.put("gps_type", loc.getProvider());
					}

				}
				// An empty JSONObject still prints as "{}", so this check passes even when every
				// flag is off, and dvi then carries an encoded empty object.
				if (!TextUtils.isEmpty(jsonObject.toString())) {
					String dvi = CommonBase64Util.newBase64Encode(jsonObject
							.toString());
					if (!TextUtils.isEmpty(dvi)) {
						p.add("dvi", dvi);
					}
				}

			}catch(Exception e){
				e.printStackTrace();
			}
		}
	}
}
