/*
 * Passes each tap to BannerView.triggerAction for the banner this listener was built with.
 */
package com.mt.airad;

import android.view.View;

class BannerClickListener implements View.OnClickListener {
    final BannerView banner;

    BannerClickListener(BannerView banner) {
        this.banner = banner;
    }

    public void onClick(View view) {
        BannerView.triggerAction(banner);
    }
}
