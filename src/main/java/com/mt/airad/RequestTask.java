package com.mt.airad;

import java.util.TimerTask;

/**
 * Requests the online config until a reply arrives.
 */
class RequestTask extends TimerTask {
    final AdController controller;
    final boolean initFromBanner;

    RequestTask(AdController controller, boolean initFromBanner) {
        this.controller = controller;
        this.initFromBanner = initFromBanner;
    }

    @Override
    public void run() {
        AdController.requestUntilReady(controller, initFromBanner);
    }
}
