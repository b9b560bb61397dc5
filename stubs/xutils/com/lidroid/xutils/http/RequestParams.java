// Small working stand-in for xUtils 2, written from the app's calls.
package com.lidroid.xutils.http;

import java.util.ArrayList;
import java.util.List;

import okhttp3.Request;

/** The request headers to send. */
public class RequestParams {
    private final List<String[]> headers = new ArrayList<>();

    public void addHeader(String name, String value) {
        headers.add(new String[]{name, value});
    }

    /** Adds the headers to an OkHttp request (for HttpUtils). */
    public Request.Builder applyTo(Request.Builder builder) {
        for (String[] h : headers) builder.addHeader(h[0], h[1]);
        return builder;
    }
}
