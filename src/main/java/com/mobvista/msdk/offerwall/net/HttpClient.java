package com.mobvista.msdk.offerwall.net;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.mobvista.msdk.base.common.net.CommonRequestParams;
import com.mobvista.msdk.base.common.net.handler.CommonJSONArrayResponseHandler;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

import org.apache.http.Header;
import org.apache.http.message.BasicHeader;

/**
 * Requests to the ad server off the main thread; the answer reaches the handler on the main
 * thread.
 */
public class HttpClient {

	private static final int TIMEOUT = 15000;

	private final Handler mainHandler;

	/**
	 * The context is not kept. The handler binds to the main looper, so any thread may create the
	 * client.
	 */
	public HttpClient(Context context) {
		mainHandler = new Handler(Looper.getMainLooper());
	}

	public void get(String url, CommonRequestParams params, CommonJSONArrayResponseHandler handler) {
		request(url, params, false, handler);
	}

	/** POSTs the params as form data. */
	public void post(String url, CommonRequestParams params, CommonJSONArrayResponseHandler handler) {
		request(url, params, true, handler);
	}

	private void request(final String url, final CommonRequestParams params, final boolean post,
			final CommonJSONArrayResponseHandler handler) {
		// Each request runs on its own new thread.
		new Thread() {
			@Override
			public void run() {
				int status = 0;
				String body = null;
				List<Header> headers = new ArrayList<Header>();
				HttpURLConnection connection = null;
				try {
					// For GET the params go in the query string; for POST they go in the body.
					String query = params == null ? "" : params.toString();
					// An empty query leaves the URL without a "?".
					connection = (HttpURLConnection) new URL(query.isEmpty() || post ? url : url + "?" + query).openConnection();
					connection.setConnectTimeout(TIMEOUT);
					connection.setReadTimeout(TIMEOUT);
					if (post) {
						connection.setDoOutput(true);
						connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
						OutputStream out = connection.getOutputStream();
						out.write(query.getBytes("UTF-8"));
						out.close();
					}
					status = connection.getResponseCode();
					for (Map.Entry<String, List<String>> field : connection.getHeaderFields().entrySet()) {
						// The status line comes with a null key and is skipped. Only the first
						// value of each field is kept.
						if (field.getKey() != null) {
							headers.add(new BasicHeader(field.getKey(), field.getValue().get(0)));
						}
					}
					// Statuses of 400 and above read the error stream, so error bodies are kept
					// too.
					InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
					ByteArrayOutputStream out = new ByteArrayOutputStream();
					byte[] buffer = new byte[8192];
					// A null stream leaves the body as "".
					for (int n; in != null && (n = in.read(buffer)) != -1;) {
						out.write(buffer, 0, n);
					}
					body = out.toString("UTF-8");
				} catch (Exception e) {
					// Status 0 means no answer, from a connection, timeout or read failure. The
					// body then stays null.
					status = 0;
				} finally {
					if (connection != null) {
						connection.disconnect();
					}
				}
				// The handler always runs on the main thread, even after a failure.
				final int answerStatus = status;
				final String answerBody = body;
				final Header[] answerHeaders = headers.toArray(new Header[0]);
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						handler.onResponse(answerStatus, answerHeaders, answerBody);
					}
				});
			}
		}.start();
	}
}
