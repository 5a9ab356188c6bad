/*
 * Feeds a wheel view with fifteen fixed text items, each shown as a bold, centred TextView;
 * getItem reuses a view when the wheel hands one back.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.database.DataSetObservable;
import android.database.DataSetObserver;
import android.graphics.Color;
import android.graphics.Typeface;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.zenbefen.android.wheel.WheelViewAdapter;

/**
 * The items of the shake screen's slot wheels: the digits 0 to 9 (a score), then 摇 一 (10, 11:
 * the wheels at rest read 摇一摇) and 未 开 始 (12 to 14: the activity has not started).
 */
public class SlotMachineAdapter implements WheelViewAdapter {

	/**
	 * Index i shows ITEMS[i], so an index outside 0 to 14 makes getItem throw
	 * ArrayIndexOutOfBoundsException.
	 */
	private static final String[] ITEMS = {"0", "1", "2", "3", "4", "5", "6", "7", "8", "9", "摇", "一", "未", "开", "始"};

	private final Context context;
	/**
	 * The items never change, so observers are only stored here; no method of this class notifies
	 * them.
	 */
	private final DataSetObservable observable = new DataSetObservable();

	public SlotMachineAdapter(Context context) {
		this.context = context;
	}

	@Override
	public int getItemsCount() {
		return ITEMS.length;
	}

	@Override
	public View getItem(int index, View convertView, ViewGroup parent) {
		TextView text = getEmptyItem(convertView, parent);
		text.setText(ITEMS[index]);
		return text;
	}

	@Override
	public TextView getEmptyItem(View convertView, ViewGroup parent) {
		// The wheel's old view is reused only if it is a TextView; otherwise a new one is made.
		TextView text = convertView instanceof TextView ? (TextView) convertView : new TextView(context);
		text.setTextSize(TypedValue.COMPLEX_UNIT_SP, 36);
		text.setTypeface(Typeface.DEFAULT_BOLD);
		text.setTextColor(Color.rgb(0xb7, 0x1c, 0x1c));
		text.setGravity(Gravity.CENTER);
		// Clears text left from the view's last use, so an empty item never shows an old
		// character.
		text.setText("");
		return text;
	}

	@Override
	public void registerDataSetObserver(DataSetObserver observer) {
		observable.registerObserver(observer);
	}

	@Override
	public void unregisterDataSetObserver(DataSetObserver observer) {
		observable.unregisterObserver(observer);
	}
}
