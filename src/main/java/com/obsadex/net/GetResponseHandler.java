package com.obsadex.net;

import com.mobvista.msdk.base.common.net.handler.CommonJSONArrayResponseHandler;

/**
 * Hears the JSON answer of a request's GET, or the failed HTTP status.
 */
public abstract class GetResponseHandler extends CommonJSONArrayResponseHandler {
}
