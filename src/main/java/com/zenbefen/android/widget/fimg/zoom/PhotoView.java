/*
 * Pairs an ImageView with a PhotoViewAttacher made in the constructor, which takes the view's
 * touches and its image matrix. Single taps come back through the attacher's tap listener. They
 * are passed on, then flip mBarsShown to call the hide or the show listener. Each new image or
 * view size makes the attacher fit the picture again.
 */
package com.zenbefen.android.widget.fimg.zoom;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;

import com.zenbefen.android.widget.fimg.interfaces.OnImageViewHideListener;
import com.zenbefen.android.widget.fimg.interfaces.OnImageViewShowListener;

/**
 * An ImageView whose picture zooms by pinch and double tap (PhotoViewAttacher). A single tap goes
 * to the view-tap listener and, when show/hide listeners are set, takes turns asking to hide the
 * screen's bars and to show them again, starting with hide.
 */
public class PhotoView extends ImageView {

	private final PhotoViewAttacher mAttacher;
	private PhotoViewAttacher.OnViewTapListener mViewTapListener;
	private OnImageViewShowListener mShowListener;
	private OnImageViewHideListener mHideListener;
	/**
	 * Starts true, so the first tap hides; with no hide listener set, taps leave it true and call
	 * neither listener.
	 */
	private boolean mBarsShown = true;

	public PhotoView(Context context) {
		this(context, null);
	}

	public PhotoView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public PhotoView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		mAttacher = new PhotoViewAttacher(this);
		mAttacher.setOnViewTapListener(new PhotoViewAttacher.OnViewTapListener() {
			@Override
			public void onViewTap(View view, float x, float y) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(view, x, y);
				}
				if (mBarsShown && mHideListener != null) {
					mBarsShown = false;
					mHideListener.hide();
				} else if (!mBarsShown && mShowListener != null) {
					mBarsShown = true;
					mShowListener.show();
				}
			}
		});
	}

	public void setOnViewTapListener(PhotoViewAttacher.OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	public void setOnImageViewShowListener(OnImageViewShowListener listener) {
		mShowListener = listener;
	}

	public void setOnImageViewHideListener(OnImageViewHideListener listener) {
		mHideListener = listener;
	}

	@Override
	public void setImageDrawable(Drawable drawable) {
		super.setImageDrawable(drawable);
		// ImageView's constructor can call this for a src attribute before mAttacher is assigned,
		// which is why the null check is needed.
		if (mAttacher != null) {
			mAttacher.update();
		}
	}

	@Override
	public void setImageResource(int resId) {
		super.setImageResource(resId);
		mAttacher.update();
	}

	@Override
	protected void onSizeChanged(int w, int h, int oldw, int oldh) {
		super.onSizeChanged(w, h, oldw, oldh);
		// The fit depends on the view's size, so a resize fits the picture again and drops the
		// zoom.
		mAttacher.update();
	}
}
