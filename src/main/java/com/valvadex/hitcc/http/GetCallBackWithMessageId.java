/*
 * GET reply callback that also hands back the caller's tempFlag.
 */
package com.valvadex.hitcc.http;

public interface GetCallBackWithMessageId {
    void getCallBack(int code, String result, String tempFlag);
}
