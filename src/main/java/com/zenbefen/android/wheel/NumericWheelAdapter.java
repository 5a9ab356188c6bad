/*
 * Maps an index to the text of minValue plus that index and keeps no list of items.
 */
package com.zenbefen.android.wheel;

/**
 * The whole numbers from minValue to maxValue as wheel items.
 */
public class NumericWheelAdapter implements WheelAdapter {

	private final int minValue;
	private final int maxValue;

	public NumericWheelAdapter(int minValue, int maxValue) {
		this.minValue = minValue;
		this.maxValue = maxValue;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		// For the range 1..12, index 0 gives "1", index 11 gives "12" and index 12 gives null.
		return index >= 0 && index < getItemsCount() ? Integer.toString(minValue + index) : null;
	}

	@Override
	public int getMaximumLength() {
		// The minus sign counts: the range -5..10 gives max(2, 2) = 2.
		return Math.max(Integer.toString(minValue).length(), Integer.toString(maxValue).length());
	}
}
