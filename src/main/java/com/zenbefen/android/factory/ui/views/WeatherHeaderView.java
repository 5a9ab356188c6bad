/*
 * Header for a pull-to-refresh area: a centred icon inside a row whose height the caller sets as
 * the user drags. setState moves between normal, ready and refreshing. It starts an endless spin
 * on the icon while refreshing and stops the spin on return to normal. The icon is the sun
 * drawable unless a resource id is passed in.
 */
package com.zenbefen.android.factory.ui.views;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.LinearInterpolator;
import android.view.animation.RotateAnimation;
import android.widget.ImageView;
import android.widget.LinearLayout;

import com.zenbefen.android.factory.R;

public class WeatherHeaderView extends LinearLayout {
	
	public final static int STATE_NORMAL = 0;
	public final static int STATE_READY = 1;
	public final static int STATE_REFRESHING = 2;
	
	private ImageView mImageView;
	private Animation mRotateAnim;
	
	private int mState = STATE_NORMAL;

	public WeatherHeaderView(Context context) {
		super(context);
		initView(context, -1);
	}
	
	public WeatherHeaderView(Context context, int res){
		super(context);
		initView(context, res);
	}
	
	public WeatherHeaderView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context, -1);
	}

	@SuppressLint("InflateParams")
	private void initView(Context context, int res) {

		setGravity(Gravity.CENTER);
		
		// The context is cast to Activity to read display metrics, so it must be one. The row
		// starts 60dp tall.
		DisplayMetrics dm = new DisplayMetrics();   
	    ((Activity) context).getWindowManager().getDefaultDisplay().getMetrics(dm);  
		
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LayoutParams.FILL_PARENT, (int)(dm.density*60));
		setLayoutParams(lp);		
		
		mImageView = new ImageView(context);
		if(res == -1){
			mImageView.setImageResource(R.drawable.icon_sun);
		}else{
			mImageView.setImageResource(res);
		}
		
		// The icon stays hidden until the first state change.
		mImageView.setVisibility(View.GONE);
		addView(mImageView);
		
		
		// One full turn around the icon's centre every 2 seconds at constant speed, repeating
		// until cleared.
		mRotateAnim = new RotateAnimation(0.0f, 180.0f * 2, Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
		mRotateAnim.setDuration(2000);
		mRotateAnim.setInterpolator(new LinearInterpolator());
		mRotateAnim.setRepeatCount(Animation.INFINITE);
		mRotateAnim.setFillAfter(true);
		
	}

	public void setState(int state) {
		
		// Setting the current state again returns early, so a running spin is not restarted.
		if (state == mState)
			return;

		mImageView.setVisibility(View.VISIBLE);
		// STATE_READY only makes the icon visible and leaves any animation as it is.
		switch (state) {
		case STATE_NORMAL:
			mImageView.clearAnimation();
			break;
		case STATE_REFRESHING: 
			mImageView.startAnimation(mRotateAnim);
			break;
		}

		mState = state;
	}
	
	public void setVisiableHeight(int height) {
		if (height < 0)
			height = 0;
		LayoutParams lp = (LayoutParams) getLayoutParams();
		lp.height = height;
		setLayoutParams(lp);
	}

	public int getVisiableHeight() {
		return getHeight();
	}

}
