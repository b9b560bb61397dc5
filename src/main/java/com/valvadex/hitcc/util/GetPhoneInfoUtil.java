/*
 * Collects app, screen and OS build details into one multi-line string, and finds a local IPv4
 * address. The Context given to the constructor is kept in a public field and read only by
 * getPhoneInfo; getNetworkIp needs no context. Both methods catch exceptions and print the stack
 * trace instead of throwing, and getNetworkIp then falls back to an empty string.
 */
package com.valvadex.hitcc.util;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.DisplayMetrics;

import java.net.Inet4Address;
import java.net.InetAddress;
import java.net.NetworkInterface;
import java.util.Enumeration;

/**
 * 获取手机相关信息工具类
 */
public class GetPhoneInfoUtil {
    public Context context;

    public GetPhoneInfoUtil(Context context) {
        this.context = context;
    }

    /**
     * Gathers the package version, the screen size and the android.os.Build fields into two text
     * blocks, and returns them as one: the summary, a dashed line, then the full Build dump.
     */
    public String getPhoneInfo(){
        // Starts as null and keeps that value if the package lookup throws, since the catch only
        // prints the trace.
        PackageInfo pkg = null;
        try {
            PackageManager pm = context.getPackageManager();
            String packageName = context.getPackageName();
            pkg = pm.getPackageInfo(packageName, 0);

        } catch (Exception e) {
            e.printStackTrace();
        }
        String appVersion = pkg.versionName;
        int versionCode = pkg.versionCode;
        // Pixel sizes come from the current Resources, so width and height follow the present
        // orientation.
        DisplayMetrics dm = context.getResources().getDisplayMetrics();
        // 屏幕高宽
        int screenHeight = dm.heightPixels;
        int screenWidth = dm.widthPixels;

        // Every entry after the first begins with ", " and every entry but the last ends with
        // "\n", so each line after the first starts with a comma and the SDK_INT line has no
        // trailing newline.
        String str = "BOARD: " + android.os.Build.BOARD + "\n";
        str += ", BOOTLOADER: " + android.os.Build.BOOTLOADER + "\n";
        str += ", BRAND: " + android.os.Build.BRAND + "\n";
        str += ", CPU_ABI: " + android.os.Build.CPU_ABI + "\n";
        str += ", CPU_ABI2: " + android.os.Build.CPU_ABI2 + "\n";
        str += ", DEVICE: " + android.os.Build.DEVICE + "\n";
        str += ", DISPLAY: " + android.os.Build.DISPLAY + "\n";
        str += ", FINGERPRINT: " + android.os.Build.FINGERPRINT + "\n";
        str += ", HARDWARE: " + android.os.Build.HARDWARE + "\n";
        str += ", HOST: " + android.os.Build.HOST + "\n";
        str += ", ID: " + android.os.Build.ID + "\n";
        str += ", MANUFACTURER: " + android.os.Build.MANUFACTURER + "\n";
        str += ", MODEL: " + android.os.Build.MODEL + "\n";
        str += ", PRODUCT: " + android.os.Build.PRODUCT + "\n";
        str += ", RADIO: " + android.os.Build.RADIO + "\n";
        str += ", RADITAGSO: " + android.os.Build.TAGS + "\n";
        str += ", TIME: " + android.os.Build.TIME + "\n";
        str += ", TYPE: " + android.os.Build.TYPE + "\n";
        str += ", USER: " + android.os.Build.USER + "\n";
        str += ", VERSION.RELEASE: " + android.os.Build.VERSION.RELEASE + "\n";
        str += ", VERSION.CODENAME: " + android.os.Build.VERSION.CODENAME
                + "\n";
        str += ", VERSION.INCREMENTAL: "
                + android.os.Build.VERSION.INCREMENTAL + "\n";
        str += ", VERSION.SDK: " + android.os.Build.VERSION.SDK + "\n";
        str += ", VERSION.SDK_INT: " + android.os.Build.VERSION.SDK_INT;

        String buildInfo;
        // The summary holds eight unlabeled values, one per line: model, brand, release, codename,
        // versionName, versionCode, width, height. Readers must rely on this fixed order.
        buildInfo = android.os.Build.MODEL + "\n";
        buildInfo += android.os.Build.BRAND + "\n";// 品牌
        buildInfo += android.os.Build.VERSION.RELEASE + "\n";// 系统版本
        buildInfo += android.os.Build.VERSION.CODENAME + "\n";
        buildInfo += (appVersion) + "\n";// app版本

        buildInfo += versionCode + "\n";
        buildInfo += (screenWidth) + "\n";
        // Height is added without a newline, so the separator string below starts with "\n" to end
        // that line before the dashes and the Build dump.
        buildInfo += (screenHeight);
        buildInfo += "\n---------------------------\n";
        buildInfo += str;
        return buildInfo;
    }

    public String getNetworkIp() {
        try {
            Enumeration<NetworkInterface> en = NetworkInterface.getNetworkInterfaces();
            while (en.hasMoreElements()) {
                NetworkInterface intf = en.nextElement();
                Enumeration<InetAddress> ipAddress = intf.getInetAddresses();
                while (ipAddress.hasMoreElements()) {
                    InetAddress inetAddress = ipAddress.nextElement();
                    if (!inetAddress.isLoopbackAddress()
                            && inetAddress instanceof Inet4Address) {
                        return inetAddress.getHostAddress().toString();
                    }
                }
            }
        } catch (Exception ex) {
            ex.printStackTrace();
        }
        return "";
    }

}
