/*
 * Timer task that hands its controller and reinitialize flag to AdController.requestUntilReady
 * each time the timer fires it.
 */
package com.mt.airad;

import java.util.TimerTask;

/**
 * Requests the online config until a reply arrives.
 */
class RequestTask extends TimerTask {
    final AdController controller;
    final boolean reinitialize;

    RequestTask(AdController controller, boolean reinitialize) {
        this.controller = controller;
        this.reinitialize = reinitialize;
    }

    @Override
    public void run() {
        AdController.requestUntilReady(controller, reinitialize);
    }
}
