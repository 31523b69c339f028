package com.mt.airad;

import java.util.TimerTask;

/**
 * Periodic task that reports location only while AdConfig.online is set.
 */
class RefreshTask extends TimerTask {
    final AdController controller;

    RefreshTask(AdController controller) {
        this.controller = controller;
    }

    @Override
    public void run() {
        if (AdConfig.online) {
            LocationHelper helper = AdController.getTracker(controller);
            helper.reportLocation();
        }
    }
}
