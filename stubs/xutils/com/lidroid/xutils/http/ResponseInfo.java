// Small working stand-in for xUtils 2, written from the app's calls.
package com.lidroid.xutils.http;

/** The outcome of a request: the body text, or the downloaded file. */
public class ResponseInfo<T> {
    public final T result;

    public ResponseInfo(T result) {
        this.result = result;
    }
}
