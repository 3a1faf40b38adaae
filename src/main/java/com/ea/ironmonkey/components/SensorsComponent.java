/*
 * The private constructor leaves GetInstance as the only way to get the component. onCreate gets
 * the SensorsManager for the activity, registers the accelerometer and only then calls NativeInit.
 * The activity must be an NdkActivity, or the cast throws. onResume and onPause depend on onCreate
 * having set the manager first.
 */
package com.ea.ironmonkey.components;

import android.app.Activity;
import android.hardware.Sensor;
import android.os.Bundle;

import com.renverel.android.main.ndkActivity.NdkActivity;
import com.renverel.android.sensors.SensorsManager;

/**
 * Drives the SensorsManager: creates it for the game's activity, registers the accelerometer and
 * passes resume and pause on to it.
 */
public class SensorsComponent extends GameComponent
{
	private static SensorsComponent s_instance = null;

	private SensorsManager m_SensorsManager = null;

	private SensorsComponent() { }

	public static SensorsComponent GetInstance() {
		return (s_instance == null) ? (s_instance = new SensorsComponent()) : s_instance;
	}

	@Override
	public void onCreate(Activity activity, Bundle savedInstanceState) {
		m_SensorsManager = SensorsManager.getInstance((NdkActivity) activity);
		m_SensorsManager.registerSensor(Sensor.TYPE_ACCELEROMETER);
		m_SensorsManager.NativeInit();
	}

	@Override
	public void onResume() {
		m_SensorsManager.onResume();
	}

	@Override
	public void onPause() {
		m_SensorsManager.onPause();
	}
}
