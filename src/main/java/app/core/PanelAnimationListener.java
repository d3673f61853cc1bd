/*
 * Drives two panels from one ValueAnimator, applying the same animated fraction to each panel's
 * view list and target list.
 */
package app.core;

import android.animation.ValueAnimator;

import fm.shiyin.android.MainActivity;

import java.util.ArrayList;

public final class PanelAnimationListener implements ValueAnimator.AnimatorUpdateListener {

	public final MainActivity activity;

	public final ArrayList firstViews;
	public final ArrayList firstTargets;
	public final ArrayList secondViews;
	public final ArrayList secondTargets;

	public PanelAnimationListener(MainActivity mainActivity, ArrayList firstViews, ArrayList firstTargets, ArrayList secondViews, ArrayList secondTargets) {
		this.activity = mainActivity;
		this.firstViews = firstViews;
		this.firstTargets = firstTargets;
		this.secondViews = secondViews;
		this.secondTargets = secondTargets;
	}

	@Override
	public final void onAnimationUpdate(ValueAnimator valueAnimator) {
		MainActivity mainActivity = this.activity;
		// getClass throws NullPointerException here if the activity is null, before any panel is
		// touched.
		mainActivity.getClass();
		// The cast needs a Float animated value, so the animator must animate floats.
		float fraction = ((Float) valueAnimator.getAnimatedValue()).floatValue();
		mainActivity.animatePanel(mainActivity.leftBars, this.firstViews, this.firstTargets, fraction);
		mainActivity.animatePanel(mainActivity.rightBars, this.secondViews, this.secondTargets, fraction);
	}
}
