// Small working stand-in for xUtils 2, written from the app's calls.
package com.lidroid.xutils.http.client;

public class HttpRequest {
    public enum HttpMethod { GET, POST }
}
