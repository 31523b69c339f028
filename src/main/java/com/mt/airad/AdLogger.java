/*
 * Writes the SDK's messages to android.util.Log under one fixed tag, at debug, info, warning or
 * error level. Most methods add fixed text around the caller's value, and logStart and
 * logMissingActivity print fixed lines. Nothing here keeps state, so any thread can call it.
 */
package com.mt.airad;

import android.util.Log;

class AdLogger {
    private static String TAG = "airAD";

    protected static void log(String msg) {
        Log.d(TAG, msg);
    }

    protected static void logError(String msg) {
        Log.e(TAG, msg);
    }

    protected static void logInfo(String msg) {
        Log.i(TAG, msg);
    }

    protected static void logStart() {
        Log.i(TAG, "[ airAD start! ]");
        Log.i(TAG, "[ SDK version is 1.2.6 ]");
        // Prints whatever AdConfig.appKey holds at call time; initialize calls this only after the
        // key passed its checks.
        Log.i(TAG, "[ Your APPID is " + AdConfig.appKey + " ]");
        Log.i(TAG,
                "[ Technology support, if need, please email to contact@sdk-support.example, Thank you ]");
    }

    protected static void logClosed() {
        Log.i(TAG, "[ airAD closed ]");
    }

    protected static void logRequestFailed() {
        Log.i(TAG, "[ Ad request failed,please check network connection. ]");
    }

    protected static void logMissingPermission(String permissionName) {
        Log.e(TAG, "[ Please add the Permission ( \"" + permissionName
                + "\" ) in your AndroidManifest.xml ]");
    }

    protected static void logException(String content) {
        Log.w(TAG, "[ AirAD throw an Exception " + content + "]");
    }

    protected static void logOnlineFailed() {
        Log.i(TAG, "[ Online failed,please check network connection. ]");
    }

    protected static void logMissingActivity() {
        Log
                .e(
                        TAG,
                        "[ Please add the Activity ( \"com.mt.airad.MultiAD\" ) in your AndroidManifest.xml ]");
    }

}
