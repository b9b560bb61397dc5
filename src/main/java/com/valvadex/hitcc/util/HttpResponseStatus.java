/*
 * Maps the integer "status" field of a server JSON reply to 200, 401 or 500. 200 and 401 pass
 * through, while any other status, or a missing or non-integer field (JSONException), becomes 500.
 */
package com.valvadex.hitcc.util;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Http请求结果返回状态判断类
 */
public class HttpResponseStatus {
    public static int isSuccess(JSONObject object) {
        try {
            if (object.getInt("status") == 200) {
                return 200;
            } else {
                if (object.getInt("status") == 401) {
                    return 401;
                } else {
                    return 500;
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }

        return 500;
    }
}
