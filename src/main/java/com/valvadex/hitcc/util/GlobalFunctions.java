/*
 * Static helpers shared across the app. Five image-loader option sets differ only in their
 * placeholder drawable. Other helpers check for a connected network and show or hide the soft
 * keyboard. Login fields of GlobalVariables are reloaded from the "identity" preference store.
 * isGlobalValuesNull reads LOGIN_ID, which only reGetGlobalValues fills here, so it reflects
 * stored data only after that reload has run.
 */
package com.valvadex.hitcc.util;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.util.Log;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;

import androidx.appcompat.app.AppCompatActivity;

import com.hitcc.tcchr.R;
import com.nostra13.universalimageloader.core.DisplayImageOptions;

/**
 * 程序中所用的全局函数和变量
 */

public class GlobalFunctions {
    /**
     * Replaced with a new instance on every reGetGlobalValues call and read nowhere else.
     */
    private static GlobalSharedPreferences mPref;

    /**
     * imageloader
     */
    public static DisplayImageOptions options1 = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.nophoto)
            .showImageForEmptyUri(R.drawable.nophoto)
            .showImageOnFail(R.drawable.nophoto).cacheInMemory(true)
            .cacheOnDisc(true).build();
    /**
     * Like options1, each set uses one drawable for the loading stub, an empty URI and a failed
     * load, and caches in memory and on disk. Pick options1 to options5 by the placeholder wanted:
     * nophoto, imgloading, chat_group, ads_loading or round_nophoto.
     */
    public static DisplayImageOptions options2 = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.imgloading)
            .showImageForEmptyUri(R.drawable.imgloading)
            .showImageOnFail(R.drawable.imgloading).cacheInMemory(true)
            .cacheOnDisc(true).build();
    public static DisplayImageOptions options3 = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.chat_group)
            .showImageForEmptyUri(R.drawable.chat_group)
            .showImageOnFail(R.drawable.chat_group).cacheInMemory(true)
            .cacheOnDisc(true).build();
    public static DisplayImageOptions options4 = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.ads_loading)
            .showImageForEmptyUri(R.drawable.ads_loading)
            .showImageOnFail(R.drawable.ads_loading).cacheInMemory(true)
            .cacheOnDisc(true).build();
    public static DisplayImageOptions options5 = new DisplayImageOptions.Builder()
            .showStubImage(R.drawable.round_nophoto)
            .showImageForEmptyUri(R.drawable.round_nophoto)
            .showImageOnFail(R.drawable.round_nophoto).cacheInMemory(true)
            .cacheOnDisc(true).build();

    /**
     * @return 是否开启网络连接
     */
    public static boolean isNetworkAvailable(Context mContext) {
        ConnectivityManager connManager = (ConnectivityManager) mContext
                .getSystemService(Context.CONNECTIVITY_SERVICE);
        // A missing connectivity service is treated as no network.
        if (connManager == null) {
            return false;
        }
        boolean connected = false;
        // Returns true at the first interface in the CONNECTED state; CONNECTING, SUSPENDED or
        // DISCONNECTED entries do not count, and a null array skips the loop.
        NetworkInfo[] ni = connManager.getAllNetworkInfo();
        if (ni != null) {
            for (NetworkInfo networkInfo : ni) {
                if (networkInfo.getState() == NetworkInfo.State.CONNECTED) {
                    return true;
                }
            }
        }
        // Reached only when no entry was CONNECTED, and connected is never changed, so the result
        // here is false.
        return connected;
    }

    /**
     * 隐藏软键盘
     *
     * @param act the activity
     */
    public static void hideSoftKeyboard(AppCompatActivity act) {
        try {
            InputMethodManager inputMgr = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // getCurrentFocus is null when no view has focus; the resulting exception is caught
            // and logged, so the call then does nothing.
            inputMgr.hideSoftInputFromWindow(act.getCurrentFocus()
                    .getWindowToken(), 0);
        } catch (Exception e) {
            Log.d("Keyboard", "Not visible");
        }
    }

    /**
     * 显示软键盘
     *
     * @param act the activity
     * @param edt the editext
     */
    public static void showSoftKeyboard(AppCompatActivity act, EditText edt) {
        try {
            InputMethodManager inputMgr = (InputMethodManager) act
                    .getSystemService(Context.INPUT_METHOD_SERVICE);
            // Flag 0 requests the keyboard for this EditText; any exception is only logged under
            // the "Keyboard" tag.
            inputMgr.showSoftInput(edt, 0);
        } catch (Exception e) {
            Log.d("Keyboard", "visible");
        }
    }

    /**
     * 判断变量是否已经init
     */
    public static boolean isGlobalValuesNull() {
        boolean re = false;
        // Only the exact empty string counts as not initialised; a null LOGIN_ID gives false
        // because "".equals(null) is false.
        if ("".equals(GlobalVariables.LOGIN_ID)) {
            re = true;
        }
        return re;
    }

    /**
     * 通过sp将 GlobalVariables中的变量全部更新！
     */
    public static void reGetGlobalValues(Context mcontext) {
        mPref = new GlobalSharedPreferences(mcontext,
                "identity");
        // Each missing key yields "". LOGIN_USERNAME and LOGIN_ID are both read from the
        // "username" key, so after this call they hold the same value.
        GlobalVariables.LOGIN_USERNAME = mPref.getString("username", "");
        GlobalVariables.LOGIN_TOKEN = mPref.getString("token", "");
        GlobalVariables.LOGIN_ID = mPref.getString("username", "");
        GlobalVariables.LOGIN_AVATAR = mPref.getString("avator", "");
        GlobalVariables.LOGIN_USER_ID = mPref.getString("company_user_id", "");
        GlobalVariables.LOGIN_TYPE = mPref.getString("type", "");
        GlobalVariables.LOGIN_COMPANY_NAME = mPref.getString(
                "company_user_name", "");
        GlobalVariables.LOGIN_NICK_NAME = mPref.getString("nickname", "");
        GlobalVariables.LOGIN_COMPANY_CODE = mPref
                .getString("company_code", "");
    }

}
