/*
 * Extends RadioGroup's one-checked rule to radio buttons nested in child layouts. Each layout
 * added to the group gets its first radio button hooked to one shared listener. Checking that
 * button unchecks the first radio button of every other child layout.
 */
package com.zenbefen.android.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CompoundButton;
import android.widget.RadioButton;
import android.widget.RadioGroup;

/**
 * A radio group whose radio buttons may sit inside child layouts: checking one of them unchecks
 * the others, as RadioGroup does for its direct children.
 */
public class MyRadioGroup extends RadioGroup {

	/**
	 * Unchecking a button fires this listener again with isChecked false, which returns at once,
	 * so the loop never recurses.
	 */
	private final CompoundButton.OnCheckedChangeListener exclusive = new CompoundButton.OnCheckedChangeListener() {
		@Override
		public void onCheckedChanged(CompoundButton button, boolean isChecked) {
			if (!isChecked) {
				return;
			}
			for (int i = 0; i < getChildCount(); i++) {
				View child = getChildAt(i);
				// Direct RadioButton children are not ViewGroups and are skipped here.
				RadioButton other = child instanceof ViewGroup ? findRadioButton((ViewGroup) child) : null;
				if (other != null && other != button) {
					other.setChecked(false);
				}
			}
		}
	};

	public MyRadioGroup(Context context) {
		super(context);
	}

	@Override
	public void addView(View child, int index, ViewGroup.LayoutParams params) {
		// ViewGroup's other addView forms and layout inflation all end in this overload, so every
		// child passes through here.
		super.addView(child, index, params);
		if (child instanceof ViewGroup) {
			RadioButton button = findRadioButton((ViewGroup) child);
			if (button != null) {
				// Replaces any listener already set on that button, and only the first radio
				// button of each layout is hooked, at any depth.
				button.setOnCheckedChangeListener(exclusive);
			}
		}
	}

	/** The first radio button inside the layout, at any depth, or null. */
	public RadioButton findRadioButton(ViewGroup group) {
		for (int i = 0; i < group.getChildCount(); i++) {
			View child = group.getChildAt(i);
			if (child instanceof RadioButton) {
				return (RadioButton) child;
			}
			if (child instanceof ViewGroup) {
				RadioButton found = findRadioButton((ViewGroup) child);
				if (found != null) {
					return found;
				}
			}
		}
		return null;
	}
}
