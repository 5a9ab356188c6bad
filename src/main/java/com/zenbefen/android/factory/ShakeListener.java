/*
 * Turns accelerometer readings into shake start and end events for one OnShakeListener. The
 * previous reading and a shaking flag are kept between callbacks; start resets both and registers,
 * while stop only unregisters.
 */
package com.zenbefen.android.factory;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/**
 * Watches the accelerometer between start() and stop(): a change of acceleration between two
 * readings above SHAKE_THRESHOLD begins a shake (onShake), the first calm reading after it ends
 * it (onShakeOver).
 */
public class ShakeListener implements SensorEventListener {

	/** Change of acceleration, in m/s², between two readings that counts as a shake. */
	private static final float SHAKE_THRESHOLD = 12f;

	private final SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float[] last;
	private boolean shaking;

	public interface OnShakeListener {
		void onShake();

		void onShakeOver();
	}

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	/** Starts watching afresh: readings from before don't count. */
	public void start() {
		last = null;
		shaking = false;
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		// Without an accelerometer nothing is registered and no callbacks ever come.
		if (sensor != null) {
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_UI);
		}
	}

	public void stop() {
		sensorManager.unregisterListener(this);
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		float[] values = event.values;
		float[] before = last;
		// A copy, so the kept reading stays intact if the event's array is reused.
		last = values.clone();
		// The first reading after start only becomes the baseline; without a listener, readings
		// are still tracked, so a later comparison never uses a stale one.
		if (before == null || onShakeListener == null) {
			return;
		}
		float dx = values[0] - before[0];
		float dy = values[1] - before[1];
		float dz = values[2] - before[2];
		// For readings (0, 0, 9.8) then (10, 0, 1.8): dx = 10 and dz = -8, so the length is √164 ≈
		// 12.8 > 12 and a shake begins.
		if (Math.sqrt(dx * dx + dy * dy + dz * dz) > SHAKE_THRESHOLD) {
			// The flag makes a long shake report onShake once; only a reading at or below the
			// threshold ends it.
			if (!shaking) {
				shaking = true;
				onShakeListener.onShake();
			}
		} else if (shaking) {
			shaking = false;
			onShakeListener.onShakeOver();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
