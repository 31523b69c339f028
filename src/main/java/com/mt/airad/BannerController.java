package com.mt.airad;

import android.app.Activity;
import android.view.View;
import android.view.animation.AlphaAnimation;

/**
 * Shows the banner with its newest WebView (the child under the click overlay), which fades in
 * when flagged; hides the banner.
 */
class BannerController {
    BannerController(Activity activity) {
    }

    void show(Activity activity, BannerView bannerView, boolean flag) {
        // The last child is the click overlay, so the WebView must be added before it. At least
        // two children are needed.
        View webView = bannerView.getChildAt(bannerView.getChildCount() - 2);
        webView.setVisibility(View.VISIBLE);
        bannerView.setVisibility(View.VISIBLE);
        AdConfig.adShowing = true;
        if (flag) {
            // A 500 ms fade in, from fully transparent to fully opaque.
            AlphaAnimation fadeIn = new AlphaAnimation(0.0F, 1.0F);
            fadeIn.setDuration(500L);
            webView.startAnimation(fadeIn);
        }
    }

    void hide(Activity activity, BannerView bannerView) {
        bannerView.setVisibility(View.INVISIBLE);
        AdConfig.adShowing = false;
    }
}
