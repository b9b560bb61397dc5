package com.valvadex.hitcc.http;

public interface FileCallBack {
    void onStart(String tempFlag);

    /** status 0: the download ended, 1: it failed */
    void onStop(int status, String tempFlag);

    void fileCallBack(int code, String result, String tempFlag);
}
