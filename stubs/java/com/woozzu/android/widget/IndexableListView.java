// Stands in for IndexableListView: a ListView with a letter bar at its right edge, built from
// the adapter's SectionIndexer sections; touching a letter scrolls to that section.
// setFastScrollEnabled shows or hides the bar (instead of the framework's fast scroller).
package com.woozzu.android.widget;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.widget.HeaderViewListAdapter;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.SectionIndexer;

public class IndexableListView extends ListView {

	private final Paint barPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final Paint letterPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private final float barWidth;
	private boolean barEnabled;
	private boolean indexing;

	public IndexableListView(Context context) {
		this(context, null);
	}

	public IndexableListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		float density = context.getResources().getDisplayMetrics().density;
		barWidth = 24 * density;
		barPaint.setColor(0x40000000);
		letterPaint.setColor(Color.BLACK);
		letterPaint.setTextAlign(Paint.Align.CENTER);
		letterPaint.setTextSize(12 * density);
	}

	@Override
	public void setFastScrollEnabled(boolean enabled) {
		barEnabled = enabled;
		invalidate();
	}

	private SectionIndexer indexer() {
		ListAdapter adapter = getAdapter();
		if (adapter instanceof HeaderViewListAdapter) {
			adapter = ((HeaderViewListAdapter) adapter).getWrappedAdapter();
		}
		return barEnabled && adapter instanceof SectionIndexer ? (SectionIndexer) adapter : null;
	}

	private Object[] sections() {
		SectionIndexer indexer = indexer();
		Object[] sections = indexer == null ? null : indexer.getSections();
		return sections == null ? new Object[0] : sections;
	}

	/**
	 * Here the bar is drawn whenever it is enabled and the adapter has sections, with no fading
	 * and no preview of the touched letter; the library's index scroller fades the bar in and out
	 * and shows the current section's letter over the middle of the list.
	 */
	@Override
	protected void dispatchDraw(Canvas canvas) {
		super.dispatchDraw(canvas);
		Object[] sections = sections();
		if (sections.length == 0) {
			return;
		}
		float left = getWidth() - barWidth;
		canvas.drawRect(left, 0, getWidth(), getHeight(), barPaint);
		float cell = (float) getHeight() / sections.length;
		letterPaint.setTextSize(Math.min(12 * getResources().getDisplayMetrics().density,
				cell * 0.9f));
		for (int i = 0; i < sections.length; i++) {
			canvas.drawText(String.valueOf(sections[i]), left + barWidth / 2, cell * i + cell / 2
					- (letterPaint.ascent() + letterPaint.descent()) / 2, letterPaint);
		}
	}

	private boolean onBar(MotionEvent event) {
		return event.getX() >= getWidth() - barWidth && sections().length > 0;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {
		return (event.getActionMasked() == MotionEvent.ACTION_DOWN && onBar(event))
				|| super.onInterceptTouchEvent(event);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		int action = event.getActionMasked();
		if (action == MotionEvent.ACTION_DOWN) {
			indexing = onBar(event);
		}
		if (!indexing) {
			return super.onTouchEvent(event);
		}
		Object[] sections = sections();
		if (sections.length > 0) {
			int section = (int) (event.getY() * sections.length / getHeight());
			section = Math.max(0, Math.min(sections.length - 1, section));
			setSelection(indexer().getPositionForSection(section));
		}
		if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_CANCEL) {
			indexing = false;
		}
		return true;
	}
}
