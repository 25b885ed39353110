package com.android.network;

/**
 * The answer of a NetworkTask: the HTTP status code (408 on a timeout), the text the server sent,
 * and that same text as data when the request succeeded (status 200), else null.
 */
public class NetworkResponse {
    public final int statusCode;
    public final String body;
    public final String data;

    public NetworkResponse(int statusCode, String body) {
        this.statusCode = statusCode;
        this.body = body;
        // Only status 200 counts as data. A body sent with 201, 204 or any other status stays in
        // body alone.
        this.data = statusCode == 200 ? body : null;
    }
}
