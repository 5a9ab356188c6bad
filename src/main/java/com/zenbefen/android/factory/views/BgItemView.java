/*
 * A square tile for a background choice: a full-size image, a dimming progress spinner shown while
 * loading, a bottom "下载" label hidden once the item is downloaded, and a bottom selection strip.
 * Children draw in the order they are added, so the strip covers the label, which covers the
 * spinner and the image.
 */
package com.zenbefen.android.factory.views;

import android.content.Context;
import android.graphics.Color;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.zenbefen.android.factory.R;
import com.zenbefen.android.factory.util.Util;

public class BgItemView extends RelativeLayout {

	private ImageView imageView;
	private ProgressBar progressBar;
	private TextView tvDownload;
	private boolean isSelect;
	private View vSelect;
	private int width,height;
	

	public BgItemView(Context context, AttributeSet attrs) {
		super(context, attrs);

		imageView = new ImageView(context);
		imageView.setScaleType(ImageView.ScaleType.FIT_XY);
		// -1 is MATCH_PARENT; the spinner below uses the same size so it dims the whole tile.
		imageView.setLayoutParams(new LayoutParams(-1, -1));
		progressBar = new ProgressBar(context);
		// A semi-transparent black, drawn behind the spinner over the image.
		progressBar.setBackgroundColor(Color.parseColor("#50000000"));
		progressBar.setLayoutParams(new LayoutParams(-1, -1));
		addView(imageView);
		addView(progressBar);

		tvDownload = new TextView(context);
		tvDownload.setText("下载");
		tvDownload.setGravity(Gravity.CENTER);
		// Full width with -2, WRAP_CONTENT, for the height, pinned to the bottom edge.
		LayoutParams lp2 = new LayoutParams(-1, -2);
		lp2.addRule(ALIGN_PARENT_BOTTOM);
		tvDownload.setLayoutParams(lp2);
		tvDownload.setBackgroundColor(0xccffffff);
		addView(tvDownload);

		// 设置选中的view
		vSelect = new View(context);
		// A strip 20 dip tall at the bottom, converted to pixels by Util.toDip.
		LayoutParams lp = new LayoutParams(-1, Util.toDip(20));
		lp.addRule(ALIGN_PARENT_BOTTOM);
		vSelect.setLayoutParams(lp);
		vSelect.setBackgroundResource(R.drawable.item_bg_select);
		addView(vSelect);

		// The selection strip is not hidden here, so it starts visible while isSelect is false,
		// until select is first called.
		progressBar.setVisibility(View.GONE);
		this.setGravity(Gravity.CENTER);

	}
	
	
	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// The width and height fields hold MeasureSpecs, not pixels.
		setMeasuredDimension(getDefaultSize(0, widthMeasureSpec), getDefaultSize(0, heightMeasureSpec));
			int childWidthSize = getMeasuredWidth();  
            int childHeightSize = getMeasuredHeight();  
            // 高度和宽度一样  
              height = MeasureSpec.makeMeasureSpec(childHeightSize,  
                    MeasureSpec.EXACTLY); 
              width = MeasureSpec.makeMeasureSpec(childWidthSize,  
            		  MeasureSpec.EXACTLY); 
              // The height spec is replaced by the width spec, so a tile measured at 300 px wide
              // is laid out 300 x 300 whatever height the parent offered.
              height = width;
              setGravity(Gravity.CENTER);  
              super.onMeasure(width, height); 
	}

	public boolean isSelect() {
		return isSelect;
	}

	public void select(boolean isSelect) {
		this.isSelect = isSelect;
		vSelect.setVisibility(isSelect ? View.VISIBLE : View.GONE);
	}

	public ImageView getImageView() {
		return imageView;
	}

	public void showLoading() {
		progressBar.setVisibility(View.VISIBLE);
	}

	public void hideLoading() {
		progressBar.setVisibility(View.GONE);
	}

	public void setDownload(boolean isDownload) {
		// true hides the label, false shows it.
		tvDownload.setVisibility(isDownload ? View.GONE : View.VISIBLE);
	}

}
