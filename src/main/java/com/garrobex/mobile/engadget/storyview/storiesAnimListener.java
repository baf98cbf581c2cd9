package com.garrobex.mobile.engadget.storyview;

import android.view.animation.Animation;

/**
 * Set on the push-out animations of StoryView: once the old story has slid out, its WebView is
 * cleared and the next/previous buttons are enabled again for the new position.
 */
public class storiesAnimListener implements Animation.AnimationListener {

	private final StoryView storyView;

	public storiesAnimListener(StoryView storyView) {
		this.storyView = storyView;
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		storyView.clearStories();
	}
}
