package com.mt.airad;

import java.util.TimerTask;

/**
 * Reports one show of an ad (metric bannerShow, adShow or adShowFinished; count is the ad id).
 */
class StatReportTask extends TimerTask {
    final AdController controller;
    final String metric;
    final String count;

    StatReportTask(AdController controller, String metric, String count) {
        this.controller = controller;
        this.metric = metric;
        this.count = count;
    }

    @Override
    public void run() {
        controller.handleResult(AdController.getRequester(controller).fetchAdDetails(metric, count));
    }
}
