/*
 * Each AirAD is built from layout XML. It reads the app key from manifest meta-data into AdConfig,
 * pushes itself onto AdConfig's ad stack, then creates its BannerView and takes the shared
 * AdController. The key and the stack entry are in place before BannerView and
 * AdController.getInstance run.
 */
package com.mt.airad;

import android.app.Activity;
import android.content.Context;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.widget.RelativeLayout;

/**
 * The ad banner placed in an activity's layout. The app key is the manifest's AIRAD_APPID
 * meta-data.
 */
public class AirAD extends RelativeLayout {
    protected Activity activity;
    protected BannerView banner;
    /**
     * Bound to the main looper, so anything posted to it runs on the UI thread.
     */
    protected Handler listenerHandler = new Handler(Looper.getMainLooper());
    protected AdController manager;
    protected boolean backgroundAutoHidden = true;

    public AirAD(Context context, AttributeSet attrs) {
        super(context, attrs);
        // The cast requires the view's context to be an Activity; any other context throws
        // ClassCastException.
        activity = (Activity) context;
        AdConfig.appKey = readAppKey(context);
        AdConfig.getInstance().pushAd(this);
        banner = new BannerView(activity, this);
        manager = AdController.getInstance(activity);
    }

    private static String readAppKey(Context context) {
        try {
            Bundle metaData = context.getPackageManager().getApplicationInfo(
                    context.getPackageName(), PackageManager.GET_META_DATA).metaData;
            // Returns null when there is no meta-data bundle or no such key, the same as when the
            // package lookup fails.
            return metaData == null ? null : metaData.getString("AIRAD_APPID");
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }
}
