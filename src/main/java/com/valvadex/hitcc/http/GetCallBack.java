/*
 * Receives a GET reply's body together with its request code.
 */
package com.valvadex.hitcc.http;

public interface GetCallBack {
    void getCallBack(int code, String result);
}
