package com.zenbefen.android.factory.ui.views.animation;

import android.graphics.Camera;
import android.graphics.Matrix;
import android.view.animation.Animation;
import android.view.animation.Transformation;

/**
 * Turns a view half a turn about the vertical axis through (centerX, centerY), like a card flipped
 * over: up to half time the front turns away until it stands edge-on, then the view comes round
 * from edge-on back to flat, so what is swapped in at half time is not shown mirrored. Each frame's
 * progress (0..1) goes to the InterpolatedTimeListener, where the caller swaps the content.
 */
public class RotateAnimation extends Animation {

	public interface InterpolatedTimeListener {
		void interpolatedTime(float interpolatedTime);
	}

	private static final long DURATION = 600;

	private final float centerX;
	private final float centerY;
	/** true turns the view one way (right edge away first), false the other. */
	private final boolean forward;
	private Camera camera;
	private InterpolatedTimeListener listener;

	public RotateAnimation(float centerX, float centerY, boolean forward) {
		this.centerX = centerX;
		this.centerY = centerY;
		this.forward = forward;
		setDuration(DURATION);
	}

	public void setInterpolatedTimeListener(InterpolatedTimeListener listener) {
		this.listener = listener;
	}

	@Override
	public void initialize(int width, int height, int parentWidth, int parentHeight) {
		super.initialize(width, height, parentWidth, parentHeight);
		camera = new Camera();
	}

	@Override
	protected void applyTransformation(float interpolatedTime, Transformation t) {
		if (listener != null) {
			listener.interpolatedTime(interpolatedTime);
		}
		float degrees = 180f * interpolatedTime;
		if (interpolatedTime > 0.5f) {
			degrees -= 180f;
		}
		if (!forward) {
			degrees = -degrees;
		}
		Matrix matrix = t.getMatrix();
		camera.save();
		camera.rotateY(degrees);
		camera.getMatrix(matrix);
		camera.restore();
		matrix.preTranslate(-centerX, -centerY);
		matrix.postTranslate(centerX, centerY);
	}
}
