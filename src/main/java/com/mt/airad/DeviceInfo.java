/*
 * Builds the key-value map for the online request in getDeviceData, from the telephony service,
 * the display metrics, the package info and Build fields. As a side effect it sets
 * AdConfig.simCardAvailable, so the SA entry and that flag agree after each call.
 */
package com.mt.airad;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Build;
import android.telephony.TelephonyManager;
import android.util.DisplayMetrics;

import java.util.HashMap;

/**
 * Device, app and SIM data sent with the online request.
 */
class DeviceInfo {
    private final Context context;

    DeviceInfo(Context context) {
        this.context = context;
    }

    HashMap<String, String> getDeviceData() {
        HashMap<String, String> data = new HashMap<String, String>();
        TelephonyManager telephony = (TelephonyManager) context
                .getSystemService(Context.TELEPHONY_SERVICE);
        // Only SIM_STATE_READY counts as available; a missing, locked or unknown SIM gives false.
        AdConfig.simCardAvailable = telephony.getSimState() == TelephonyManager.SIM_STATE_READY;
        DisplayMetrics metrics = context.getResources().getDisplayMetrics();
        // Stays empty when the package lookup fails.
        String appVersion = "";
        try {
            PackageInfo info = context.getPackageManager().getPackageInfo(
                    context.getPackageName(), 0);
            // String.valueOf turns a null versionName into the text "null" rather than a null
            // value.
            appVersion = String.valueOf(info.versionName);
        } catch (PackageManager.NameNotFoundException e) {
            AdLogger.logException(e.toString());
        }
        // Wrapping values in String.valueOf writes null as the text "null"; FV and PN are put
        // without wrapping.
        data.put("AI", String.valueOf(AdConfig.appKey));
        data.put("SID", String.valueOf(telephony.getSimOperator()));
        data.put("SV", "1.2.6");
        data.put("SA", AdConfig.simCardAvailable ? "1" : "0");
        data.put("FV", SettingsStore.getInstance(context).getValue("FV"));
        data.put("CA", String.valueOf(telephony.getNetworkOperatorName()));
        // Pixel sizes of the display in its current orientation.
        data.put("SH", String.valueOf(metrics.heightPixels));
        data.put("SW", String.valueOf(metrics.widthPixels));
        data.put("AN", String.valueOf(context.getApplicationInfo().loadLabel(
                context.getPackageManager())));
        data.put("AV", appVersion);
        data.put("D", String.valueOf(Build.MODEL));
        data.put("SM", String.valueOf(Build.MANUFACTURER));
        data.put("O", "Android");
        data.put("SY", String.valueOf(Build.VERSION.RELEASE));
        data.put("V", String.valueOf(Build.VERSION.SDK_INT));
        data.put("PN", context.getPackageName());
        return data;
    }
}
