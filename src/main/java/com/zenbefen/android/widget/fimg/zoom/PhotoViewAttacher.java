/*
 * Splits the zoom into two matrices. mBaseMatrix fits the drawable into the view's padded area,
 * and mSuppMatrix holds the user's scale and shift on top of it. Their product, mDrawMatrix, is
 * what the view draws. The gesture callbacks change only mSuppMatrix and then call apply, which
 * pulls the picture back into place and gives the product to the view.
 */
package com.zenbefen.android.widget.fimg.zoom;

import android.graphics.Matrix;
import android.graphics.RectF;
import android.graphics.drawable.Drawable;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.ScaleGestureDetector;
import android.view.View;
import android.view.ViewParent;
import android.widget.ImageView;

/**
 * Makes an ImageView zoomable: the picture is fitted into the view, then a pinch scales it about
 * the fingers, a double tap zooms in at the tap (or back out), a drag moves a zoomed picture within
 * its edges. A single tap goes to the OnViewTapListener, a long press to the view's long-click
 * listener. All of it is one Matrix, the view's image matrix.
 */
public class PhotoViewAttacher implements View.OnTouchListener {

	public static final float MIN_SCALE = 1.0f;
	public static final float MID_SCALE = 2.0f;
	public static final float MAX_SCALE = 3.0f;

	/** A single tap on the view; x and y are where, in the view's pixels. */
	public interface OnViewTapListener {
		void onViewTap(View view, float x, float y);
	}

	private final ImageView mImageView;
	private final Matrix mBaseMatrix = new Matrix();
	private final Matrix mSuppMatrix = new Matrix();
	private final Matrix mDrawMatrix = new Matrix();
	private final float[] mValues = new float[9];
	private final GestureDetector mGestureDetector;
	private final ScaleGestureDetector mScaleDetector;
	private OnViewTapListener mViewTapListener;

	public PhotoViewAttacher(ImageView imageView) {
		mImageView = imageView;
		// The MATRIX scale type makes the view draw with the matrix set in apply instead of doing
		// its own fitting.
		imageView.setScaleType(ImageView.ScaleType.MATRIX);
		imageView.setOnTouchListener(this);
		mScaleDetector = new ScaleGestureDetector(imageView.getContext(), new ScaleGestureDetector.SimpleOnScaleGestureListener() {
			@Override
			public boolean onScale(ScaleGestureDetector detector) {
				float scale = getScale();
				// At scale 2.5 a pinch factor of 1.5 is cut to 3 / 2.5 = 1.2, ending at exactly 3;
				// at scale 1 a factor of 0.8 becomes 1.
				float factor = detector.getScaleFactor();
				// keeps the scale within MIN_SCALE..MAX_SCALE
				factor = Math.max(MIN_SCALE / scale, Math.min(MAX_SCALE / scale, factor));
				// Scaling about the focus keeps the point between the fingers still on screen.
				mSuppMatrix.postScale(factor, factor, detector.getFocusX(), detector.getFocusY());
				apply();
				return true;
			}
		});
		mGestureDetector = new GestureDetector(imageView.getContext(), new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float dx, float dy) {
				// A fitted picture never moves by dragging, and no drag is applied while a pinch
				// is in progress.
				if (mScaleDetector.isInProgress() || getScale() <= MIN_SCALE) {
					return false;
				}
				// dx and dy are how far the finger has moved back since the last call, so the
				// picture moves by their negatives to follow it.
				mSuppMatrix.postTranslate(-dx, -dy);
				apply();
				return true;
			}

			@Override
			public boolean onDoubleTap(MotionEvent e) {
				// At scale 1 the factor is 2, which zooms to MID_SCALE about the tap; at 2 or
				// more, resetting drops the zoom back to the fitted picture.
				if (getScale() < MID_SCALE) {
					float factor = MID_SCALE / getScale();
					mSuppMatrix.postScale(factor, factor, e.getX(), e.getY());
				} else {
					mSuppMatrix.reset();
				}
				apply();
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				if (mViewTapListener != null) {
					mViewTapListener.onViewTap(mImageView, e.getX(), e.getY());
				}
				return true;
			}

			@Override
			public void onLongPress(MotionEvent e) {
				mImageView.performLongClick();
			}
		});
	}

	public void setOnViewTapListener(OnViewTapListener listener) {
		mViewTapListener = listener;
	}

	/** The zoom against the fitted picture: 1 when fitted, MID_SCALE after a double tap. */
	public float getScale() {
		// Reading MSCALE_X works as the scale because mSuppMatrix only ever holds uniform scales
		// and translations.
		mSuppMatrix.getValues(mValues);
		return mValues[Matrix.MSCALE_X];
	}

	/** Fits the picture into the view again (a new drawable or a new view size); drops any zoom. */
	public void update() {
		mBaseMatrix.reset();
		mSuppMatrix.reset();
		Drawable d = mImageView.getDrawable();
		int vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
		int vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
		// A 400×200 picture in a 1000×1000 area scales by 2.5 to 1000×500 and sits 250 down. With
		// no drawable or no size yet, the base matrix stays the identity.
		if (d != null && d.getIntrinsicWidth() > 0 && d.getIntrinsicHeight() > 0 && vw > 0 && vh > 0) {
			mBaseMatrix.setRectToRect(new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight()),
					new RectF(0, 0, vw, vh), Matrix.ScaleToFit.CENTER);
		}
		apply();
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		ViewParent parent = v.getParent();
		// Decided once per gesture, on the first finger down, from the zoom at that moment.
		if (parent != null && event.getActionMasked() == MotionEvent.ACTION_DOWN) {
			// a zoomed picture keeps the drag from the pager holding it
			parent.requestDisallowInterceptTouchEvent(getScale() > MIN_SCALE);
		}
		mScaleDetector.onTouchEvent(event);
		mGestureDetector.onTouchEvent(event);
		// Always consumes the event so both detectors keep receiving the rest of the gesture.
		return true;
	}

	/** Keeps the zoomed picture over the view (centred where it is smaller), then shows it. */
	private void apply() {
		Drawable d = mImageView.getDrawable();
		if (d != null) {
			mDrawMatrix.set(mBaseMatrix);
			mDrawMatrix.postConcat(mSuppMatrix);
			RectF r = new RectF(0, 0, d.getIntrinsicWidth(), d.getIntrinsicHeight());
			mDrawMatrix.mapRect(r);
			float vw = mImageView.getWidth() - mImageView.getPaddingLeft() - mImageView.getPaddingRight();
			float vh = mImageView.getHeight() - mImageView.getPaddingTop() - mImageView.getPaddingBottom();
			// The correction goes into mSuppMatrix, so it stays for later gestures, and the draw
			// matrix is then rebuilt to include it.
			mSuppMatrix.postTranslate(offset(r.left, r.right, vw), offset(r.top, r.bottom, vh));
		}
		mDrawMatrix.set(mBaseMatrix);
		mDrawMatrix.postConcat(mSuppMatrix);
		mImageView.setImageMatrix(mDrawMatrix);
	}

	/** The shift that centres [start, end] in [0, size] when shorter, else closes any gap at an edge. */
	private static float offset(float start, float end, float size) {
		if (end - start <= size) {
			// A picture 800 wide starting at 50 in a 1000 view gives (1000 - 800) / 2 - 50 = 50,
			// so it moves to 100 and is centred.
			return (size - (end - start)) / 2 - start;
		}
		if (start > 0) {
			return -start;
		}
		// Edges at -500 and 900 in a 1000 view close the right gap by 100; with both edges beyond
		// the view, nothing moves.
		return end < size ? size - end : 0;
	}
}
