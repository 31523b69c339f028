/*
 * When a page asks to download something, passes its URL in an ACTION_VIEW intent to the owner's
 * startActivity instead of downloading it in the WebView.
 */
package com.mt.airad;

import android.content.Intent;
import android.net.Uri;
import android.webkit.DownloadListener;

/**
 * Hands a download link to whatever app views it.
 */
class AdDownloadListener implements DownloadListener {
    final MultiAD owner;

    AdDownloadListener(MultiAD owner) {
        this.owner = owner;
    }

    public void onDownloadStart(String url, String userAgent, String contentDisposition,
            String mimetype, long contentLength) {
        owner.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(url)));
    }
}
