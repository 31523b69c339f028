/*
 * Once the animation ends, it sends code 13 through MultiAD.sendNotification and then finishes
 * that activity; the start and repeat callbacks do nothing.
 */
package com.mt.airad;

import android.view.animation.Animation;

class AnimationFinishListener implements Animation.AnimationListener {
    final MultiAD activity;

    AnimationFinishListener(MultiAD multiAD) {
        activity = multiAD;
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        MultiAD.sendNotification(activity, 13);
        activity.finish();
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }

    @Override
    public void onAnimationStart(Animation animation) {
    }
}
