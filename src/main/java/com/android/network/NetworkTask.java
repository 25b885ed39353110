package com.android.network;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.jalbenex.payment.flow.PaymentCallbacks;
import com.jalbenex.payment.utils.PaymentUtils;

import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;
import java.util.Map;

/**
 * One HTTP request off the main thread: a GET of the url, or a POST of the form data. start()
 * shows the wait message, and the response reaches the callback's onCallback on the main thread.
 */
public class NetworkTask implements Runnable {
    /**
     * In milliseconds, applied to connect and read separately, so a request can take about 60
     * seconds before it turns into a 408.
     */
    private static final int TIMEOUT = 30000;

    private final Context context;
    private final String url;
    private final PaymentCallbacks callback;
    private final Map<String, String> headers;
    private final String postData;
    private ProgressDialog progress;

    public NetworkTask(Context context, String url, PaymentCallbacks callback) {
        this(context, url, callback, null, null);
    }

    public NetworkTask(Context context, String url, PaymentCallbacks callback, Map<String, String> headers, String postData) {
        this.context = context;
        this.url = url;
        this.callback = callback;
        this.headers = headers;
        this.postData = postData;
    }

    public void start(String message) {
        // A progress dialog needs an Activity window. For any other context no dialog is shown and
        // progress stays null.
        if (context instanceof Activity) {
            progress = ProgressDialog.show(context, null, message, true, false);
        }
        new Thread(this).start();
    }

    @Override
    public void run() {
        NetworkResponse response;
        HttpURLConnection connection = null;
        try {
            connection = (HttpURLConnection) new URL(url).openConnection();
            connection.setConnectTimeout(TIMEOUT);
            connection.setReadTimeout(TIMEOUT);
            if (headers != null) {
                for (Map.Entry<String, String> header : headers.entrySet()) {
                    connection.setRequestProperty(header.getKey(), header.getValue());
                }
            }
            if (postData != null) {
                connection.setRequestMethod("POST");
                connection.setDoOutput(true);
                // postData is sent as is, so the caller must pass it already form-encoded.
                connection.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");
                OutputStream out = connection.getOutputStream();
                out.write(postData.getBytes("UTF-8"));
                out.close();
            }
            int status = connection.getResponseCode();
            // For status 400 and above, HttpURLConnection throws on getInputStream, so the body is
            // read from the error stream.
            InputStream in = status < 400 ? connection.getInputStream() : connection.getErrorStream();
            response = new NetworkResponse(status, PaymentUtils.readStreamToString(in));
        } catch (SocketTimeoutException e) {
            response = new NetworkResponse(408, "Network timeout.");
        } catch (Exception e) {
            // Any other failure gives status 0 with the exception text as the body, so data is
            // null.
            response = new NetworkResponse(0, e.toString());
        } finally {
            if (connection != null) {
                connection.disconnect();
            }
        }
        final NetworkResponse answer = response;
        // The dialog is dismissed and the callback called on the main thread, because both may
        // touch the UI.
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (progress != null && progress.isShowing()) {
                    progress.dismiss();
                }
                callback.onCallback(answer);
            }
        });
    }
}
