/*
 * Receives a POST reply's body together with its request code.
 */
package com.valvadex.hitcc.http;

public interface PostCallBack {
    void postCallBack(int code, String result);
}
