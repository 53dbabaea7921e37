package com.valdanix.categories;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/**
 * Slides an open panel back to the left edge; starts itself and leaves the panel closed. The
 * margins are cleared first, so the animation's start offset (panelWidth) is where the panel is.
 */
public class CollapseAnimation extends TranslateAnimation implements Animation.AnimationListener {

	private LinearLayout panel;

	public CollapseAnimation(LinearLayout panel, int panelWidth, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		this.panel = panel;
		setDuration(400);
		setInterpolator(new AccelerateDecelerateInterpolator());
		setAnimationListener(this);
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
		params.leftMargin = 0;
		params.rightMargin = 0;
		panel.setLayoutParams(params);
		panel.startAnimation(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		panel.clearAnimation();
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
