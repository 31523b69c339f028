package com.mt.airad;

import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * Marks a banner WebView as loaded, and shows it at once when the banner is waiting for it.
 */
class BannerWebViewClient extends WebViewClient {
    final AdController controller;
    final WebView webView;

    BannerWebViewClient(AdController controller, WebView webView) {
        this.controller = controller;
        this.webView = webView;
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        // The URL tag marks the view as loaded. Only the current banner view is flushed; older
        // views just get the tag.
        webView.setTag(url);
        if (AdController.getBannerView(controller) == webView)
            AdController.flushPending(controller);
    }
}
