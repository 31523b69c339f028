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
		AirAD adView = this.controller.adView.getAd();
		if (adView != null) {
			adView.setVisibility(View.GONE);
		}
		AdLogger.logDismiss();
		if (this.controller.closeTimer != null) {
			this.controller.closeTimer.cancel();
			this.controller.closeTimer = null;
		}
		if (this.controller.hideTimer != null) {
			this.controller.hideTimer.cancel();
			this.controller.hideTimer = null;
		}
		this.controller.adView.release();
		AdConfig.adShowing = false;

		AdController.setCurrentAd(null);
	}
}
