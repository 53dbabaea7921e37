/*
 * Slides a panel inside a FrameLayout to the right. The constructor sets up and starts a 400 ms
 * translate, and when it ends the panel's margins are changed so it stays where the animation left
 * it. CollapseAnimation reverses this by zeroing those margins.
 */
package com.valdanix.categories;

import android.view.animation.AccelerateDecelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

/** Slides the panel right by panelWidth; starts itself and leaves the panel open. */
public class ExpandAnimation extends TranslateAnimation implements Animation.AnimationListener {

	private LinearLayout panel;
	private int panelWidth;

	public ExpandAnimation(LinearLayout panel, int panelWidth, int fromXType, float fromXValue,
			int toXType, float toXValue, int fromYType, float fromYValue, int toYType, float toYValue) {
		super(fromXType, fromXValue, toXType, toXValue, fromYType, fromYValue, toYType, toYValue);
		this.panel = panel;
		this.panelWidth = panelWidth;
		setDuration(400);
		setInterpolator(new AccelerateDecelerateInterpolator());
		setAnimationListener(this);
		panel.startAnimation(this);
	}

	@Override
	public void onAnimationEnd(Animation animation) {
		// A translation moves only the drawing, so the layout is shifted by panelWidth to keep the
		// panel in place once the animation is cleared.
		FrameLayout.LayoutParams params = (FrameLayout.LayoutParams) panel.getLayoutParams();
		params.leftMargin = panelWidth;
		params.rightMargin = -panelWidth;
		panel.clearAnimation();
		panel.setLayoutParams(params);
	}

	@Override
	public void onAnimationRepeat(Animation animation) {
	}

	@Override
	public void onAnimationStart(Animation animation) {
	}
}
