/*
 * Starts StepService whenever a broadcast reaches it, then copies the stored login token into the
 * shared global and records, in a static flag, that a logged-in user has no network. The static
 * helper getExplicitIntent resolves an implicit service intent through the package manager and
 * returns an explicit copy, or null.
 */
package com.valvadex.hitcc.receiver;

import android.content.BroadcastReceiver;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;

import com.valvadex.hitcc.service.StepService;
import com.valvadex.hitcc.util.GlobalFunctions;
import com.valvadex.hitcc.util.GlobalSharedPreferences;
import com.valvadex.hitcc.util.GlobalVariables;

import java.util.List;

/**
 * 开机自动重启计步服务广播接收器
 */
public class BootCompletedReceiver extends BroadcastReceiver {
    private GlobalSharedPreferences mPref;
    /**
     * Starts true; the only write in this class sets it to false, when a token exists and the
     * network check fails.
     */
    private static boolean isConnected = true;

    /**
     * 根据隐式Intent已获得显式Intent
     */
    public static Intent getExplicitIntent(Context context, Intent implicitIntent) {
        PackageManager pm = context.getPackageManager();
        List<ResolveInfo> resolveInfo = pm.queryIntentServices(implicitIntent, 0);
        // Returns null unless exactly one service matches: with zero matches there is no target,
        // and with two or more the choice would be ambiguous.
        if (resolveInfo == null || resolveInfo.size() != 1) {
            return null;
        }
        ResolveInfo serviceInfo = resolveInfo.get(0);
        String packageName = serviceInfo.serviceInfo.packageName;
        String className = serviceInfo.serviceInfo.name;
        ComponentName component = new ComponentName(packageName, className);
        // The copy keeps the original action, data and extras; only the component is added.
        Intent explicitIntent = new Intent(implicitIntent);
        explicitIntent.setComponent(component);
        return explicitIntent;
    }

    @Override
    public void onReceive(Context context, Intent intent) {
        Intent mIntent = new Intent(context, StepService.class);
        context.startService(mIntent);

        mPref = new GlobalSharedPreferences(context, "identity");
        GlobalVariables.LOGIN_TOKEN = mPref.getString("token", "");
        // getString falls back to the empty string, so with no stored token the first test fails
        // and the flag keeps its value.
        if (!GlobalVariables.LOGIN_TOKEN.equals("") && !GlobalFunctions.isNetworkAvailable(context)) {
            isConnected = false;
        }
    }
}
