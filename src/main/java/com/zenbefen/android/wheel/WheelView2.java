/*
 * Shows the texts of a WheelAdapter by overriding the base wheel's item count and item views.
 * Scrolling, wrapping and placement still come from WheelView. Every change of adapter or colour
 * reruns update.
 */
package com.zenbefen.android.wheel;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Interpolator;
import android.widget.TextView;

/**
 * A wheel of texts (a {@link WheelAdapter}): the current item in the value colour, the others in
 * the item colour.
 */
public class WheelView2 extends WheelView {

	private WheelAdapter adapter;
	private int itemTextColor = Color.GRAY;
	private int valueTextColor = Color.BLACK;

	public WheelView2(Context context) {
		this(context, null);
	}

	public WheelView2(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setAdapter(WheelAdapter adapter) {
		this.adapter = adapter;
		update();
	}

	public void setItemTextColor(int color) {
		itemTextColor = color;
		update();
	}

	public void setValueTextColor(int color) {
		valueTextColor = color;
		update();
	}

	public void setInterpolator(Interpolator interpolator) {
		// Read only when a scroll starts, so a scroll already running keeps its old interpolator.
		this.interpolator = interpolator;
	}

	@Override
	protected int itemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected View itemView(int index, View convertView) {
		// Reuses the place's TextView but resets size, gravity, text and colour every time,
		// because a reused view keeps its old settings.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(getContext());
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 30);
		text.setGravity(Gravity.CENTER);
		text.setText(index < 0 ? "" : adapter.getItem(index));
		// Compared by index, so a cyclic wheel with fewer items than places repeats the current
		// item: 2 items in 5 places with current 0 show 0, 1, 0, 1, 0, three of them in the value
		// colour.
		text.setTextColor(index == getCurrentItem() ? valueTextColor : itemTextColor);
		return text;
	}
}
