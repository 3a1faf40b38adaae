/*
 * Checks that SensorsManager forwards accelerometer readings to the engine, remapped and throttled
 * to the set frequency, and that pauses stop them. Each test clears the singleton, registers a
 * shadow accelerometer, starts the app and takes the manager for that activity. The calls helper
 * filters the engine log by prefix.
 */
package com.renverel.android.sensors;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import com.ea.games.simsfreeplay.EngineLog;
import com.ea.games.simsfreeplay.GameActivity;
import com.ea.games.simsfreeplay.StartedApp;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

@RunWith(RobolectricTestRunner.class)
public class SensorsManagerTest
{
	private final Sensor accelerometer = ShadowSensor.newInstance(Sensor.TYPE_ACCELEROMETER);
	private ActivityController<GameActivity> app;
	private SensorsManager manager;

	static ShadowSensorManager sensors()
	{
		return shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
	}

	/** The engine calls since the last clear that start with the given text. */
	static List<String> calls(String call) throws Exception
	{
		// The substring(8) below drops the eight characters of "engine: ".
		List<String> found = new ArrayList<String>();
		for (String line : EngineLog.lines())
			if (line.startsWith("engine: " + call))
				found.add(line.substring(8));
		return found;
	}

	@Before
	public void startApp() throws Exception
	{
		// Clearing the static instance makes getInstance build a new manager for this test's
		// activity.
		Field instance = SensorsManager.class.getDeclaredField("instance");
		instance.setAccessible(true);
		instance.set(null, null);
		// Added before the app starts, so the accelerometer exists when the manager is created.
		sensors().addSensor(accelerometer);
		EngineLog.clear();
		app = StartedApp.start(null);
		manager = SensorsManager.getInstance(app.get());
	}

	private void accelerate(long millis)
	{
		// Sensor timestamps are in nanoseconds, so millis is multiplied by one million.
		sensors().sendSensorEventToListeners(SensorEventBuilder.newBuilder().setSensor(accelerometer)
				.setValues(new float[] {1, 2, 3}).setTimestamp(millis * 1000000).build(), accelerometer);
	}

	@Test
	public void accelerometerReachesTheEngineRemappedAndThrottledUntilPaused() throws Exception
	{
		manager.setAccelerometerFrequency(60);
		accelerate(1000);
		// At frequency 60 this reading is dropped, being only 10 ms after the last one reported,
		// while the one at 1030 is 30 ms on and passes.
		accelerate(1010);
		accelerate(1030);
		app.pause();
		accelerate(2000);
		// Values 1, 2, 3 arrive as -2, 1, 3: x becomes minus y and y becomes x. The first field is
		// the time since the last reported reading: 1000 for the first, then 1030 - 1000 = 30.
		assertEquals(Arrays.asList("SensorsManager.NativeInit()", "SensorsManager.didAccelerate(1000, -2, 1, 3)",
				"SensorsManager.didAccelerate(30, -2, 1, 3)"), calls("SensorsManager."));
	}

	@Test
	public void nestedPausesNeedAsManyResumesAndFrequencyZeroStopsReports() throws Exception
	{
		// Frequency zero stops reports, so the reading at 5000 is lost until 60 is set again.
		manager.setAccelerometerFrequency(0);
		accelerate(5000);
		manager.setAccelerometerFrequency(60);
		manager.onPause();
		manager.onPause();
		manager.onResume();
		// Still paused after two pauses and only one resume, so this reading is dropped.
		accelerate(6000);
		manager.onResume();
		accelerate(7000);
		assertEquals(Arrays.asList("SensorsManager.didAccelerate(7000, -2, 1, 3)"), calls("SensorsManager.didAccelerate"));
	}
}
