/*
 * Callback interface: implementers get an integer code and result text through postCallback.
 */
package com.valvadex.hitcc.job.http;

public interface InterfaceJSONPost {
    void postCallback(int code, String result);
}
