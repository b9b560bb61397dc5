/*
 * Callback interface: implementers get an integer code and result text through postImageCallback.
 */
package com.valvadex.hitcc.job.http;

public interface InterfaceJSONPostImage {
    void postImageCallback(int code, String result);
}
