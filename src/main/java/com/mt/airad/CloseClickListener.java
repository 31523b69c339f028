/*
 * Closes its MultiAD owner through MultiAD.closeAd when the close view is tapped.
 */
package com.mt.airad;

import android.view.View;

class CloseClickListener implements View.OnClickListener {
    final MultiAD owner;

    CloseClickListener(MultiAD owner) {
        this.owner = owner;
    }

    public void onClick(View view) {
        MultiAD.closeAd(owner);
    }
}
