/*
 * Draws a circular progress ring: a dark full circle as the track, a white arc for the current
 * fraction of the maximum starting at twelve o'clock, and the percentage text near the centre.
 * setProgress clamps the value into range and requests a redraw. setMax accepts only positive
 * values.
 */
package com.zenbefen.android.factory.ui.views;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.View;

@SuppressLint("DrawAllocation")
public class ProgressView extends View{

	private int curParogress = 0;
	private int maxProgress = 100;
	private float density;
	private Paint paint,paint2,paint3;
	
	public ProgressView(Context context) {
		super(context);
		
		initView();
	}

	public ProgressView(Context context, AttributeSet attrs) {
		super(context, attrs);
		
		initView();
	}

	public ProgressView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		
		initView();
	}
	
	private void initView(){
		DisplayMetrics dm = getResources().getDisplayMetrics();
		density = dm.density;
		
		paint = new Paint();
		paint.setColor(Color.WHITE);
		paint.setAntiAlias(true);
		paint.setStyle(Paint.Style.STROKE);
		// Stroke widths and text size are scaled by screen density, so the ring is 3dp thick on
		// any display.
		paint.setStrokeWidth(3 * density);
		
		paint2 = new Paint();
		paint2.setColor(Color.parseColor("#353535"));
		paint2.setAntiAlias(true);
		paint2.setStyle(Paint.Style.STROKE);
		paint2.setStrokeWidth(3 * density);
		
		paint3 = new Paint();
		paint3.setAntiAlias(true);
		paint3.setColor(Color.WHITE);
		paint3.setTextSize(10 * density);
	}

	@SuppressLint("DrawAllocation")
	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		// The oval is inset from the padding by half the stroke width, so the thick stroke stays
		// inside the view.
		canvas.drawArc(new RectF(getPaddingLeft() + paint.getStrokeWidth() / 2, getPaddingTop() + paint.getStrokeWidth() / 2, getWidth() - getPaddingRight() - paint.getStrokeWidth() / 2, getHeight() - getPaddingBottom() - paint.getStrokeWidth()/2), -90, 360, false, paint2);
		// The cast makes this a float division: 25 of 100 gives 0.25 and a 90 degree clockwise
		// sweep from the top.
		float rate = (float)curParogress / maxProgress;
		float sweep = 360 * rate;
		canvas.drawArc(new RectF(getPaddingLeft() + paint.getStrokeWidth() / 2, getPaddingTop() + paint.getStrokeWidth() / 2, getWidth() - getPaddingRight() - paint.getStrokeWidth() / 2, getHeight() - getPaddingBottom() - paint.getStrokeWidth()/2), -90, sweep, false, paint);
		
		// The text is shifted left 5dp per digit to roughly centre it, and placed 2dp below the
		// middle.
		canvas.drawText(curParogress + "%",
				getPaddingLeft() + getWidth() / 2 - density*5*String.valueOf(curParogress).length(),
				getPaddingTop() + getHeight() / 2 + density * 2, paint3);
	}

	public synchronized void setProgress(int progress) {
		this.curParogress = progress;
		if(this.curParogress < 0){
			this.curParogress = 0;
		}
		if(this.curParogress > maxProgress){
			this.curParogress = maxProgress;
		}
		invalidate();
	}
	
	public synchronized int getProgress(){
		return curParogress;
	}
	
	public synchronized void setMax(int max){
		// Zero or negative maxima are ignored, which keeps onDraw from dividing by zero. The
		// current progress is not clamped again here.
		if(max > 0){
			this.maxProgress = max;
		}
	}
	
	public synchronized int getMax(){
		return maxProgress;
	}
	
}
