package com.mt.airad;

import java.util.TimerTask;

/**
 * Shows the prepared banner; rearmed every bannerInterval ms.
 */
class ReadyTask extends TimerTask {
    final AdController controller;

    ReadyTask(AdController controller) {
        this.controller = controller;
    }

    /**
     * Runs on the scheduling Timer's thread, not the main thread.
     */
    @Override
    public void run() {
        AdController.updateBanner(controller);
    }
}
