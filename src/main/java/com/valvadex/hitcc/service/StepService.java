package com.valvadex.hitcc.service;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.hardware.Sensor;
import android.hardware.SensorManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.Message;
import android.os.Messenger;
import android.os.RemoteException;

import com.valvadex.hitcc.model.StepData;
import com.valvadex.hitcc.util.DbUtils;

import java.text.SimpleDateFormat;
import java.util.Date;

/**
 * Written from its callers: the step counter service. It counts with StepDcretor, keeps today's total for the
 * logged-in user (prefs "identity" username) in DbUtils, starts from 0 on a new day, and answers a bound
 * client's Message what=0 with what=1 carrying the Bundle int "step".
 */
public class StepService extends Service {
	private SensorManager sensorManager;
	private StepDcretor detector;
	private String today;

	private final Messenger messenger = new Messenger(new Handler(Looper.getMainLooper()) {
		@Override
		public void handleMessage(Message msg) {
			if (msg.what == 0 && msg.replyTo != null) {
				if (!today.equals(date())) {
					// a new day with no step counted yet
					today = date();
					StepDcretor.CURRENT_SETP = 0;
				}
				Message reply = Message.obtain(null, 1);
				Bundle bundle = new Bundle();
				bundle.putInt("step", StepDcretor.CURRENT_SETP);
				reply.setData(bundle);
				try {
					msg.replyTo.send(reply);
				} catch (RemoteException e) {
					e.printStackTrace();
				}
			}
		}
	});

	private String loginId() {
		return getSharedPreferences("identity", Context.MODE_PRIVATE).getString("username", "");
	}

	private static String date() {
		return new SimpleDateFormat("yyyy-MM-dd").format(new Date());
	}

	@Override
	public void onCreate() {
		super.onCreate();
		today = date();
		StepData data = DbUtils.getInstance(this).getQueryByWhere(today, loginId());
		StepDcretor.CURRENT_SETP = data == null || data.getStep() == null ? 0 : Integer.parseInt(data.getStep());
		detector = new StepDcretor(new Runnable() {
			public void run() {
				save();
			}
		});
		sensorManager = (SensorManager) getSystemService(SENSOR_SERVICE);
		Sensor sensor = sensorManager.getDefaultSensor(Sensor.TYPE_STEP_DETECTOR);
		if (sensor == null) sensor = sensorManager.getDefaultSensor(Sensor.TYPE_ACCELEROMETER);
		if (sensor != null) sensorManager.registerListener(detector, sensor, SensorManager.SENSOR_DELAY_GAME);
	}

	private void save() {
		if (!today.equals(date())) {
			// a new day: the step just counted is the first of it
			today = date();
			StepDcretor.CURRENT_SETP = 1;
		}
		StepData data = new StepData();
		data.setToday(today);
		data.setLogin_id(loginId());
		data.setStep(String.valueOf(StepDcretor.CURRENT_SETP));
		DbUtils.getInstance(this).saveOrUpdate(data);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		return START_STICKY;
	}

	@Override
	public IBinder onBind(Intent intent) {
		return messenger.getBinder();
	}

	@Override
	public void onDestroy() {
		sensorManager.unregisterListener(detector);
		super.onDestroy();
	}
}
