/*
 * Passes a WebView's load progress, from 0 to 100, to the progress bar that MultiAD.getProgressBar
 * returns for its owner, and does nothing when that bar is null.
 */
package com.mt.airad;

import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.ProgressBar;

class AdChromeClient extends WebChromeClient {
    final MultiAD owner;

    AdChromeClient(MultiAD owner) {
        this.owner = owner;
    }

    @Override
    public void onProgressChanged(WebView view, int newProgress) {
        ProgressBar progressBar = MultiAD.getProgressBar(owner);
        if (progressBar != null)
            progressBar.setProgress(newProgress);
    }
}
