/*
 * Connects the page loads of a MultiAD owner to that owner's own calls: progress is shown when a
 * load starts, then hidden and the close button shown when it finishes, and a load error sets the
 * owner's user-closed flag.
 */
package com.mt.airad;

import android.graphics.Bitmap;
import android.webkit.WebView;
import android.webkit.WebViewClient;

/**
 * MultiAD's page: progress while it loads, then the close button. A page that fails counts as
 * not shown.
 */
class AdWebViewClient extends WebViewClient {
    final MultiAD owner;

    AdWebViewClient(MultiAD owner) {
        this.owner = owner;
    }

    @Override
    public boolean shouldOverrideUrlLoading(WebView view, String url) {
        // Every link opens in the owner's WebView; returning true stops the WebView from handling
        // the URL any other way.
        MultiAD.getWebView(owner).loadUrl(url);
        return true;
    }

    @Override
    public void onPageStarted(WebView view, String url, Bitmap favicon) {
        MultiAD.showProgress(owner);
    }

    @Override
    public void onPageFinished(WebView view, String url) {
        MultiAD.hideProgress(owner);
        MultiAD.showCloseButton(owner);
    }

    @Override
    public void onReceivedError(WebView view, int errorCode, String description,
            String failingUrl) {
        MultiAD.setUserClosed(owner, true);
    }
}
