/*
 * Measures each visible child, then places it on the current row until its width would pass the
 * available width, wrapping below the tallest child of that row. Measure and layout walk the
 * children with the same rule, so the placed children fill exactly the measured size. The same gap
 * separates children across a row and between rows.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * Lays its children out left to right, starting a new line where the next child no longer fits
 * (the search screen's hot words).
 */
public class NewlineLayout extends ViewGroup {
	/**
	 * Eight density-independent pixels converted to pixels once, e.g. 16 px at density 2.0, used
	 * for both kinds of gap.
	 */
	private final int spacing;

	public NewlineLayout(Context context) {
		super(context);
		spacing = (int) (8 * context.getResources().getDisplayMetrics().density);
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// With no width limit nothing ever wraps, so all children share one row.
		int max = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? Integer.MAX_VALUE
				: MeasureSpec.getSize(widthMeasureSpec) - getPaddingLeft() - getPaddingRight();
		int x = 0, y = 0, line = 0, widest = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			measureChild(child, widthMeasureSpec, heightMeasureSpec);
			// The x > 0 test keeps a child wider than the whole row on a row of its own instead of
			// wrapping before it and leaving an empty line.
			if (x > 0 && x + child.getMeasuredWidth() > max) {
				x = 0;
				y += line + spacing;
				line = 0;
			}
			x += child.getMeasuredWidth() + spacing;
			line = Math.max(line, child.getMeasuredHeight());
			// x includes a trailing gap after each child, so the gap is taken off before
			// comparing. For example, children 100 and 60 px wide with 16 px spacing give x 192
			// and widest 176.
			widest = Math.max(widest, x - spacing);
		}
		setMeasuredDimension(resolveSize(widest + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(y + line + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		// The right limit is measured from this view's left edge, matching x starting at the left
		// padding, so wrapping follows the same limit as in onMeasure.
		int max = r - l - getPaddingRight();
		int x = getPaddingLeft(), y = getPaddingTop(), line = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			if (child.getVisibility() == GONE) {
				continue;
			}
			int w = child.getMeasuredWidth(), h = child.getMeasuredHeight();
			if (x > getPaddingLeft() && x + w > max) {
				x = getPaddingLeft();
				y += line + spacing;
				line = 0;
			}
			child.layout(x, y, x + w, y + h);
			x += w + spacing;
			line = Math.max(line, h);
		}
	}
}
