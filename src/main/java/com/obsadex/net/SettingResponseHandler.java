package com.obsadex.net;

import com.mobvista.msdk.base.common.net.handler.CommonJSONArrayResponseHandler;

/**
 * Hears the ad server's answer to the setting request (the app's setting as JSON), or the failed
 * HTTP status.
 */
public abstract class SettingResponseHandler extends CommonJSONArrayResponseHandler {
}
