/*
 * Keeps a current index and rebuilds its child views around it on every change. Each setter stores
 * a value and calls update, which asks itemView for every visible place and reuses the view
 * already there. Subclasses choose the items by overriding itemsCount and itemView. A scroll is a
 * ValueAnimator whose ticks call setCurrentItem, so a scroll wraps or clamps exactly as a direct
 * call does.
 */
package com.zenbefen.android.wheel;

import android.animation.ValueAnimator;
import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.LinearLayout;

/**
 * A wheel of items: shows visibleItems of the adapter's item views, the current one among them,
 * wraps around when cyclic, and scrolls on by a number of items over a time.
 */
public class WheelView extends LinearLayout {

	private WheelViewAdapter viewAdapter;
	private int currentItem;
	private int visibleItems = 5;
	private boolean cyclic;
	private ValueAnimator scroller;
	/** How a scroll runs over its time; null runs it evenly. */
	protected Interpolator interpolator;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		setGravity(Gravity.CENTER_HORIZONTAL);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		this.viewAdapter = viewAdapter;
		update();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** Makes the item current: wrapped around on a cyclic wheel, else held within the items. */
	public void setCurrentItem(int index) {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		// With 10 items, a cyclic wheel turns -1 into (-1 + 10) % 10 = 9 and 23 into 3; a
		// non-cyclic wheel turns -1 into 0 and 23 into 9. With no items the index stays as it was.
		currentItem = cyclic ? (index % count + count) % count : Math.max(0, Math.min(index, count - 1));
		update();
	}

	public void setCyclic(boolean cyclic) {
		this.cyclic = cyclic;
		update();
	}

	public void setVisibleItems(int count) {
		visibleItems = count;
		update();
	}

	/** Moves the wheel on by itemsToScroll items, one after another, over time ms. */
	public void scroll(int itemsToScroll, int time) {
		stopScrolling();
		final int from = currentItem;
		// The animator counts 0..itemsToScroll from the item current at the start. From 3 on a
		// cyclic 10-item wheel, a scroll of 12 ends at 15 % 10 = 5, while a non-cyclic wheel stops
		// at 9.
		scroller = ValueAnimator.ofInt(0, itemsToScroll);
		scroller.setDuration(time);
		if (interpolator != null) {
			scroller.setInterpolator(interpolator);
		}
		scroller.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
			@Override
			public void onAnimationUpdate(ValueAnimator animation) {
				setCurrentItem(from + (Integer) animation.getAnimatedValue());
			}
		});
		scroller.start();
	}

	/** Stops a scroll where it is. */
	public void stopScrolling() {
		if (scroller != null) {
			scroller.cancel();
			scroller = null;
		}
	}

	protected int itemsCount() {
		return viewAdapter == null ? 0 : viewAdapter.getItemsCount();
	}

	/** The view of the item, or of an empty place for an index outside the items. */
	protected View itemView(int index, View convertView) {
		return index < 0 ? viewAdapter.getEmptyItem(convertView, this) : viewAdapter.getItem(index, convertView, this);
	}

	/** Shows the visible items, the current one in the middle (the first of an even pair). */
	protected void update() {
		int count = itemsCount();
		if (count == 0) {
			return;
		}
		// With 5 visible places and current item 0, first is -2. A non-cyclic wheel gets empty
		// views for -2 and -1, and a cyclic wheel of 10 shows 8, 9, 0, 1, 2. With 4 places, (4 -
		// 1) / 2 = 1 puts the current item second.
		int first = currentItem - (visibleItems - 1) / 2;
		for (int i = 0; i < visibleItems; i++) {
			int index = first + i;
			if (cyclic) {
				index = (index % count + count) % count;
			} else if (index >= count) {
				index = -1;
			}
			View old = i < getChildCount() ? getChildAt(i) : null;
			// Passing the old view lets itemView reuse it, and the child at place i is swapped
			// only when a different view comes back.
			View item = itemView(index, old);
			if (item != old) {
				if (old != null) {
					removeViewAt(i);
				}
				addView(item, i);
			}
		}
		// Drops the trailing children left over after visibleItems was lowered.
		while (getChildCount() > visibleItems) {
			removeViewAt(getChildCount() - 1);
		}
	}
}
