/*
 * Sends code 10 through MultiAD's notification path when the slide-in animation ends; start and
 * repeat do nothing.
 */
package com.mt.airad;

import android.view.animation.Animation;

class SlideAnimationListener implements Animation.AnimationListener {
	final MultiAD owner;

	SlideAnimationListener(MultiAD owner) {
		this.owner = owner;
	}

	public void onAnimationStart(Animation animation) {
	}

	public void onAnimationEnd(Animation animation) {
		MultiAD.sendNotification(this.owner, 10);
	}

	public void onAnimationRepeat(Animation animation) {
	}
}
