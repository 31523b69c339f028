package com.mt.airad;

import java.util.TimerTask;

/**
 * Reports one show of an ad (metric bannerShow, adShow or adShowFinished).
 */
class StatReportTask extends TimerTask {
    final AdController controller;
    final String metric;
    final String adId;

    StatReportTask(AdController controller, String metric, String adId) {
        this.controller = controller;
        this.metric = metric;
        this.adId = adId;
    }

    @Override
    public void run() {
        // Runs on the timer thread. The fetch's reply goes straight to handleResult.
        controller.handleResult(AdController.getRequester(controller).fetchAdDetails(metric, adId));
    }
}
