/*
 * Drives a row of single-digit wheels like an odometer. addWhell scrolls one wheel, and change
 * passes any carry to the wheel whose id is one lower. When the carry would go below id 1, change
 * asks the listener for a new wheel instead.
 */
package com.zenbefen.android.factory;

import android.app.Activity;
import android.content.Context;
import android.view.animation.AnticipateOvershootInterpolator;
import android.widget.LinearLayout;

import com.zenbefen.android.wheel.NumericWheelAdapter;
import com.zenbefen.android.wheel.WheelView2;

/**
 * 滚动加载 滚满第一个数后 第二个数开始滚动
 */
public class WheelScrollUtil {

	private static final int SCROLL_TIME = 1000;

	public static WheelView2 initWheel(Context context, int wheel_id,
			int currentItem, int visibleItem) {
		WheelView2 wheel = new WheelView2(context);
		wheel.setId(wheel_id);
		LinearLayout.LayoutParams linearParams = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.WRAP_CONTENT,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		wheel.setLayoutParams(linearParams);

		// Each wheel shows the digits 0 to 9 and wraps around, so scrolling past 9 continues at 0.
		wheel.setAdapter(new NumericWheelAdapter(0, 9));
		wheel.setCurrentItem(currentItem);
		wheel.setVisibleItems(visibleItem);

		wheel.setItemTextColor(0xfffefc5e);
		wheel.setValueTextColor(0xfffefc5e);
		wheel.setCyclic(true);
		wheel.setInterpolator(new AnticipateOvershootInterpolator());
		return wheel;
	}

	/**
	 * While the wheel's digit plus _step passes 9, the carry is their sum divided by 10. For digit
	 * 7 and step 5 the sum is 12, so the wheel at id - 1 scrolls by 1. The loop then repeats on
	 * that wheel if its own digit plus 1 passes 9.
	 */
	public static void change(Activity activity, WheelView2 wheel, int id,
							  int step, final ChangeListener listener) {
		int _step = step;
		while (wheel.getCurrentItem() + _step > 9) {
			_step = (wheel.getCurrentItem() + _step) / 10;
			if (id < 1) {
				listener.onAddWheelListener(wheel);
				break;
			}
			id = id - 1;
			wheel = findWheelById(activity, id);
			wheel.scroll(_step, SCROLL_TIME);
		}
	}

	public static WheelView2 findWheelById(Activity activity, int id) {
		return (WheelView2) activity.findViewById(id);
	}

	public static void addWhell(Activity activity, WheelView2 wheel, int id,
								int step, ChangeListener listener) {
		if (wheel != null) {
			int currentItem = wheel.getCurrentItem();
			wheel.scroll(step, SCROLL_TIME);
			// A sum of exactly 9 also enters change, but its loop acts only on sums above 9.
			if (currentItem + step >= 9) {// 第一个滚满的滚轮
				change(activity, wheel, id, step, listener);
			}
		}
	}

	public interface ChangeListener {
		public void onAddWheelListener(WheelView2 wheel);
	}

}
