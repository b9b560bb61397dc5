/*
 * POST reply callback that also hands back the caller's tempFlag.
 */
package com.valvadex.hitcc.http;

public interface PostCallBackWithMessageId {
    void postCallBack(int code, String result, String tempFlag);
}
