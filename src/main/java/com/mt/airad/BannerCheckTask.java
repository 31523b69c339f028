package com.mt.airad;

import java.util.TimerTask;

/**
 * Fetches the next ad after a banner has been shown.
 */
class BannerCheckTask extends TimerTask {
    final AdController controller;

    BannerCheckTask(AdController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        // Runs on the Timer's thread, not on the UI thread.
        AdController.refreshResult(controller);
    }
}
