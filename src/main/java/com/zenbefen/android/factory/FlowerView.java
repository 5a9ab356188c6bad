/*
 * Keeps one list of coin positions that addRect fills, inva moves and onDraw paints with one
 * shared bitmap. setWH must run before addRect, since width and height bound the random positions.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

import java.util.ArrayList;
import java.util.List;
import java.util.Random;

/**
 * The coin shower of the coin shake: loadFlower reads the coin picture, addRect scatters the coins
 * above the screen, every inva() lets them fall a step and redraws, recly frees the picture.
 */
public class FlowerView extends View {

	private static final int COINS = 30;

	private final Random random = new Random();
	/** Each coin: x, y and the pixels it falls per step. */
	private final List<float[]> coins = new ArrayList<float[]>();
	/**
	 * Shared by every coin; null before loadFlower and unusable after recly, both of which
	 * isRecycled reports.
	 */
	private Bitmap coin;
	private int width;
	private int height;
	/**
	 * Scales the fall speeds to the screen density; it is 1 until setWH.
	 */
	private float density = 1;

	public FlowerView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setWH(int width, int height, float density) {
		this.width = width;
		this.height = height;
		this.density = density;
	}

	public void loadFlower() {
		coin = BitmapFactory.decodeResource(getResources(), R.drawable.shake_2_golden);
	}

	/** Places the coins at random above the top edge; reloads the picture if it was freed. */
	public void addRect() {
		if (isRecycled()) {
			loadFlower();
		}
		coins.clear();
		for (int i = 0; i < COINS; i++) {
			// x lies in [0, width - coin width) so a coin stays within the sides; y starts one
			// coin height plus up to a screen height above the top; speed is 2 to 7 times density,
			// so with density 2 that is 4 to 14 px per step. Math.max keeps nextInt's bound at
			// least 1, since 0 or less would throw.
			coins.add(new float[] {random.nextInt(Math.max(width - coin.getWidth(), 1)),
					-coin.getHeight() - random.nextInt(Math.max(height, 1)), (2 + random.nextInt(6)) * density});
		}
	}

	/** One step: each coin falls, one gone past the bottom starts again above the top. */
	public void inva() {
		for (float[] c : coins) {
			c[1] += c[2];
			if (c[1] > height) {
				// A coin of speed 4 restarts at y = -80 with its x unchanged, so its top reaches
				// the top edge again after 20 steps.
				c[1] = -c[2] * 20;
			}
		}
		invalidate();
	}

	public boolean isRecycled() {
		return coin == null || coin.isRecycled();
	}

	public void recly() {
		if (coin != null) {
			coin.recycle();
		}
	}

	@Override
	protected void onDraw(Canvas canvas) {
		// Skips painting after recly, because drawing a recycled bitmap throws.
		if (isRecycled()) {
			return;
		}
		for (float[] c : coins) {
			canvas.drawBitmap(coin, c[0], c[1], null);
		}
	}
}
