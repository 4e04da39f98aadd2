package com.pellanex.goweather.samsung.transition;

import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Drives a TransitionView: each animation frame hands the interpolated progress (0 to 1) to the
 * view's onAnimate, which redraws itself. The animation changes no transformation of its own.
 */
public class TransitionAnimation extends Animation {

	protected TransitionView mView;

	public void setTransitonView(TransitionView view) {
		mView = view;
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (mView != null) {
			mView.onAnimate(interpolatedTime);
			mView.invalidate();
		}
	}
}
