package com.valvadex.hitcc.service;

import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;

/**
 * Written from its callers: counts steps into CURRENT_SETP (today's total). A step-detector sensor event is one
 * step; with the accelerometer a step is a peak of the acceleration magnitude above the threshold, at least
 * 250 ms after the previous one.
 */
public class StepDcretor implements SensorEventListener {
	public static int CURRENT_SETP = 0;
	private static final float THRESHOLD = 11.5f;
	private final Runnable onStep;
	private float last;
	private boolean rising;
	private long lastStepTime;

	public StepDcretor(Runnable onStep) {
		this.onStep = onStep;
	}

	@Override
	public void onSensorChanged(SensorEvent event) {
		if (event.sensor.getType() == Sensor.TYPE_STEP_DETECTOR) {
			step();
			return;
		}
		float[] v = event.values;
		float magnitude = (float) Math.sqrt(v[0] * v[0] + v[1] * v[1] + v[2] * v[2]);
		if (rising && magnitude < last && last > THRESHOLD && event.timestamp / 1000000 - lastStepTime > 250) {
			lastStepTime = event.timestamp / 1000000;
			step();
		}
		rising = magnitude > last;
		last = magnitude;
	}

	private void step() {
		CURRENT_SETP++;
		onStep.run();
	}

	@Override
	public void onAccuracyChanged(Sensor sensor, int accuracy) {
	}
}
