// Stands in for the PullToRefresh library's PullToRefreshBase: a frame around a scrolling view
// that calls the OnRefreshListener when the user drags past the end (Mode.PULL_FROM_END),
// and stays "refreshing" until onRefreshComplete().
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.widget.FrameLayout;

public abstract class PullToRefreshBase<T extends View> extends FrameLayout implements
		View.OnTouchListener {

	public enum Mode {
		PULL_FROM_END
	}

	public interface OnRefreshListener<V extends View> {
		void onRefresh(PullToRefreshBase<V> refreshView);
	}

	protected final T refreshableView;
	private final float pullDistance;
	private Mode mode;
	private OnRefreshListener<T> onRefreshListener;
	private boolean refreshing;
	private float pullStartY;

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		pullDistance = 48 * context.getResources().getDisplayMetrics().density;
		refreshableView = createRefreshableView(context);
		refreshableView.setOnTouchListener(this);
		addView(refreshableView, new LayoutParams(LayoutParams.MATCH_PARENT,
				LayoutParams.MATCH_PARENT));
	}

	protected abstract T createRefreshableView(Context context);

	public void setMode(Mode mode) {
		this.mode = mode;
	}

	public void setOnRefreshListener(OnRefreshListener<T> listener) {
		onRefreshListener = listener;
	}

	public boolean isRefreshing() {
		return refreshing;
	}

	public void onRefreshComplete() {
		refreshing = false;
	}

	/** The view keeps scrolling while a refresh is going on. */
	public boolean isScrollingWhileRefreshingEnabled() {
		return true;
	}

	/** Measures a drag from where the view could scroll no further toward its end. */
	public boolean onTouch(View v, MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN || refreshableView.canScrollVertically(1)) {
			pullStartY = event.getY();
		} else if (action == MotionEvent.ACTION_MOVE && mode == Mode.PULL_FROM_END
				&& !refreshing && onRefreshListener != null
				&& pullStartY - event.getY() > pullDistance) {
			refreshing = true;
			onRefreshListener.onRefresh(this);
		}
		return false;
	}
}
