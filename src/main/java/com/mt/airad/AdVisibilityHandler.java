/*
 * On any message, hides the current ad view if one exists, then passes the controller to
 * AdController.restart instead of tearing it down.
 */
package com.mt.airad;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class AdVisibilityHandler extends Handler {
	final AdController controller;

	AdVisibilityHandler(AdController controller) {
		this.controller = controller;
	}

	public void handleMessage(Message msg) {
		AirAD adView = this.controller.config.peekAd();
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}

		AdController.restart(this.controller);
	}
}
