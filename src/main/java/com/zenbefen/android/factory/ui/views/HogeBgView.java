/*
 * Draws a bordered box: a child view filling the layout carries the fill colour, and this layout's
 * own background shows around it through the padding as the border.
 */
package com.zenbefen.android.factory.ui.views;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.LinearLayout;

public class HogeBgView extends LinearLayout{
	
	View view = new View(getContext());
	
	public HogeBgView(Context context){
		this(context, null);
	}
	
	public HogeBgView(Context context, AttributeSet attrs){
		super(context, attrs);
		
		view.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));
		addView(view);
		
	}
	
	public void setBgColor(int color){
		view.setBackgroundColor(color);
	}
	
	public void setBorderWidth(int width){
		// Equal padding on all four sides sets the border thickness in pixels.
		setPadding(width, width, width, width);
	}
	
	public void setBorderColor(int color){
		setBackgroundColor(color);
	}
	

}
