/*
 * Accelerometer listener that calls the OnShakeListener when the phone moves fast enough.
 * onSensorChanged takes a sample at most every 70 ms, adds up the absolute changes of the three
 * axes since the last sample and divides by the elapsed time. start and stop register and
 * unregister it with the SensorManager, and the constructor already calls start.
 */
package com.valvadex.hitcc.chat;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

/** Written from its callers: listens to the accelerometer from construction on and reports a shake of the phone. */
public class ShakeListener implements SensorEventListener {

	public interface OnShakeListener {
		void onShake();
	}

	/** speed of change (sum of axis changes per second) that counts as a shake */
	private static final float SPEED_SHRESHOLD = 3000;
	/**
	 * The minimum number of milliseconds between evaluated samples; readings that arrive sooner
	 * are dropped.
	 */
	private static final int UPTATE_INTERVAL_TIME = 70;
	private SensorManager sensorManager;
	private OnShakeListener onShakeListener;
	private float lastX, lastY, lastZ;
	private long lastUpdateTime;

	public ShakeListener(Context context) {
		sensorManager = (SensorManager) context.getSystemService(Context.SENSOR_SERVICE);
		start();
	}

	public void start() {
		Sensor sensor = sensorManager == null ? null : sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) {
			// Resetting the time makes the next sample count as the first, so readings from before
			// a stop are never compared with new ones.
			lastUpdateTime = 0;
			sensorManager.registerListener(this, sensor, SensorManager.SENSOR_DELAY_GAME);
		}
	}

	public void stop() {
		if (sensorManager != null) sensorManager.unregisterListener(this);
	}

	public void setOnShakeListener(OnShakeListener listener) {
		onShakeListener = listener;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		long now = System.currentTimeMillis();
		long interval = now - lastUpdateTime;
		if (interval < UPTATE_INTERVAL_TIME) return;
		float x = event.values[0], y = event.values[1], z = event.values[2];
		// The first sample only stores the axis values, because its comparison would be against
		// stale or zero values.
		boolean first = lastUpdateTime == 0;
		float delta = Math.abs(x - lastX) + Math.abs(y - lastY) + Math.abs(z - lastZ);
		lastUpdateTime = now;
		lastX = x;
		lastY = y;
		lastZ = z;
		// With this formula, a change of 25 over 70 ms gives about 3571 and counts as a shake,
		// while 20 over 70 ms gives about 2857 and does not.
		if (!first && delta / interval * 10000 >= SPEED_SHRESHOLD && onShakeListener != null) {
			onShakeListener.onShake();
		}
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
