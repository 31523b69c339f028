package com.mt.airad;

import android.os.Handler;
import android.os.Message;
import android.webkit.WebView;

import java.util.HashMap;

/**
 * Loads a fetched ad (msg.obj, an ad map) into the next pooled WebView, which becomes the
 * banner view waiting to be shown.
 */
class ResultHandler extends Handler {
    final AdController controller;

    ResultHandler(AdController controller) {
        this.controller = controller;
    }

    /**
     * Runs on the handler's looper. msg.obj must be a String map.
     */
    @SuppressWarnings("unchecked")
    public void handleMessage(Message msg) {
        HashMap<String, String> ad = (HashMap<String, String>) msg.obj;
        WebView webView = AdController.nextWebView(controller);
        webView.setTag(null);
        // The URL is HN followed by BU. A missing key adds the text "null".
        webView.loadUrl(ad.get("HN") + ad.get("BU"));
        AdController.setBannerView(controller, webView);
    }
}
