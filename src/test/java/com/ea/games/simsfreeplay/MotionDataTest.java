/*
 * Checks that MotionData forwards rotation-vector sensor events to the engine only between start
 * and stop. The one event sent while started appears as a single EngineLog line with its four
 * values, and the event sent after stop adds nothing.
 */
package com.ea.games.simsfreeplay;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorManager;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.SensorEventBuilder;
import org.robolectric.shadows.ShadowSensor;
import org.robolectric.shadows.ShadowSensorManager;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class MotionDataTest
{
	@Test
	public void rotationVectorReachesTheEngineBetweenStartAndStop() throws Exception
	{
		Sensor rotation = ShadowSensor.newInstance(Sensor.TYPE_ROTATION_VECTOR);
		ShadowSensorManager sensors = shadowOf((SensorManager) RuntimeEnvironment.getApplication().getSystemService(Context.SENSOR_SERVICE));
		// The sensor is added to the shadow manager before MotionData.start, so a listener can be
		// registered on it.
		sensors.addSensor(rotation);
		StartedApp.start();
		// Cleared after the launch, so the whole-list comparison sees only the sensor line.
		EngineLog.clear();
		MotionData.start();
		// The values are exact binary fractions, so they print unchanged in the log line.
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {0.5f, 0.25f, 0.125f, 0.75f}).build(), rotation);
		MotionData.stop();
		sensors.sendSensorEventToListeners(SensorEventBuilder.newBuilder(rotation, new float[] {1, 0, 0, 0}).build(), rotation);
		assertEquals(Arrays.asList("engine: MotionData.onSensorChanged(0.5, 0.25, 0.125, 0.75)"), EngineLog.lines());
	}
}
