/*
 * Checks that BatteryMonitor reports the battery to the engine when started and on each change,
 * and that start calls are counted, so reports stop only after as many stop calls. The battery
 * helper posts a sticky battery broadcast and drains the main looper, and EngineLog records each
 * engine call as text.
 */
package com.renverel.android.battery;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import com.ea.games.simsfreeplay.EngineLog;
import com.ea.games.simsfreeplay.StartedApp;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

@RunWith(RobolectricTestRunner.class)
public class BatteryMonitorTest
{
	private static void battery(int level, int scale, int status)
	{
		RuntimeEnvironment.getApplication().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
				.putExtra(BatteryManager.EXTRA_LEVEL, level).putExtra(BatteryManager.EXTRA_SCALE, scale)
				.putExtra(BatteryManager.EXTRA_STATUS, status));
		// Idling the main looper delivers the broadcast to the registered receivers before the
		// helper returns.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void stateReachesTheEngineAtStartAndOnEachChangeUntilTheLastStop() throws Exception
	{
		StartedApp.start();
		battery(50, 100, BatteryManager.BATTERY_STATUS_CHARGING);
		EngineLog.clear();
		BatteryMonitor.start();
		// No idle is needed here, because start reports the sticky state at once: 50 of 100 while
		// charging gives (50, 1).
		assertTrue(EngineLog.has("BatteryMonitor.batteryChanged(50, 1)"));
		BatteryMonitor.start();
		shadowOf(Looper.getMainLooper()).idle();
		EngineLog.clear();
		// 30 of scale 200 gives 30 * 100 / 200 = 15 percent, and discharging gives 0.
		battery(30, 200, BatteryManager.BATTERY_STATUS_DISCHARGING);
		BatteryMonitor.stop();
		// One start is still outstanding, so this full battery is reported as (100, 1); the change
		// after the second stop is not reported.
		battery(100, 100, BatteryManager.BATTERY_STATUS_FULL);
		BatteryMonitor.stop();
		battery(90, 100, BatteryManager.BATTERY_STATUS_CHARGING);
		assertEquals(Arrays.asList("engine: BatteryMonitor.batteryChanged(15, 0)", "engine: BatteryMonitor.batteryChanged(100, 1)"), EngineLog.lines());
	}
}
