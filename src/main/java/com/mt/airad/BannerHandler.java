package com.mt.airad;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

/**
 * Puts the WebView in msg.obj into the banner; null hides it.
 */
class BannerHandler extends Handler {
    final AdController controller;

    BannerHandler(AdController controller) {
        this.controller = controller;
    }

    /**
     * Runs on this handler's looper. msg.obj must be a WebView or null, or the cast fails.
     */
    public void handleMessage(Message msg) {
        AdController.bindBanner(controller, (WebView) msg.obj);
    }
}
