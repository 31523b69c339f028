/*
 * On any message, hides the current ad view if one exists, logs the close, cancels and nulls the
 * controller's main and banner timers, releases the config, clears the static showing flag and
 * drops the controller instance.
 */
package com.mt.airad;

import android.os.Handler;
import android.os.Message;
import android.view.View;

class AdDismissHandler extends Handler {
	final AdController controller;

	AdDismissHandler(AdController controller) {
		this.controller = controller;
	}

	public void handleMessage(Message msg) {
		AirAD adView = this.controller.config.peekAd();
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
		AdLogger.logClosed();
		if (this.controller.mainTimer != null) {
			this.controller.mainTimer.cancel();
			this.controller.mainTimer = null;
		}
		if (this.controller.bannerTimer != null) {
			this.controller.bannerTimer.cancel();
			this.controller.bannerTimer = null;
		}
		this.controller.config.release();
		AdConfig.adShowing = false;

		AdController.setInstance(null);
	}
}
