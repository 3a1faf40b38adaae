/*
 * Passes battery level and charging state to native code through batteryChanged. Calls to start
 * and stop are counted: only the first start registers a battery-change receiver on the
 * application context, and the stop that brings the count back to zero removes it. Each broadcast
 * goes through _callChangeEvent, as does the current state returned when the receiver is
 * registered.
 */
package com.renverel.android.battery;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.BatteryManager;

import androidx.annotation.Keep;

import com.renverel.android.tools.AndroidTools;

@Keep
public final class BatteryMonitor
{
	/**
	 * Number of start calls not yet matched by stop; it is read and changed only inside the
	 * synchronized start and stop.
	 */
	private static int startCount = 0;

	private static final BroadcastReceiver batteryReceiver = new BroadcastReceiver()
	{
		@Override
		public void onReceive(Context context, Intent intent)
		{
			_callChangeEvent(intent);
		}
	};

	/**
	 * Hands the level in percent and the charging state (1 while charging or full, else 0) to the
	 * engine.
	 */
	private static final void _callChangeEvent(Intent intent)
	{
		// Converts to percent: level 45 of scale 50 gives 90, and with no level extra the default
		// -1 of scale 100 gives -1.
		int level = intent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1) * 100 / intent.getIntExtra(BatteryManager.EXTRA_SCALE, 100);
		int status = intent.getIntExtra(BatteryManager.EXTRA_STATUS, BatteryManager.BATTERY_STATUS_UNKNOWN);
		boolean charging = status == BatteryManager.BATTERY_STATUS_CHARGING || status == BatteryManager.BATTERY_STATUS_FULL;
		batteryChanged(level, charging ? 1.0f : 0.0f);
	}

	@Keep
	public static synchronized void start()
	{
		if (startCount++ == 0)
		{
			Intent intent = AndroidTools.getActivity().getApplicationContext().registerReceiver(batteryReceiver, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
			if (intent != null)
				_callChangeEvent(intent);
		}
	}

	@Keep
	public synchronized static void stop()
	{
		if (--startCount == 0)
			AndroidTools.getActivity().getApplicationContext().unregisterReceiver(batteryReceiver);
	}

	private static native void batteryChanged(int level, float charging);
}
