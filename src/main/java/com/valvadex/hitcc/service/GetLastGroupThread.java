/*
 * A Thread that is also a GetCallBack, with empty constructor and callback bodies.
 */
package com.valvadex.hitcc.service;

import com.valvadex.hitcc.http.GetCallBack;

public class GetLastGroupThread extends Thread implements GetCallBack{

    public GetLastGroupThread(){

    }

    @Override
    public void getCallBack(int statusCode, String contents) {

    }
}
