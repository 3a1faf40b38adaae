package com.ea.ironmonkey.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

public final class AlarmReceiver extends BroadcastReceiver
{
	private static final String TAG = "LN JAVA";

	private final Handler handler = new Handler();

	@Override
	public void onReceive(final Context context, Intent intent)
	{
		// After a reboot, record the boot before alarms are rescheduled.
		if (Intent.ACTION_BOOT_COMPLETED.equals(intent.getAction())) // rebooted
		{
			ShutReceiver.onBootCompleted(context);
		}
		else if (Intent.ACTION_USER_PRESENT.equals(intent.getAction()) && !ShutReceiver.wasShutdown(context)) // woke up
		{
			// On unlock, reschedule only when ShutReceiver reports a prior shutdown.
			return;
		}

		if (Looper.myLooper() == null)
			Looper.prepare();

		// update alarms after 3 seconds; the broadcast stays open until then, so the process is
		// kept alive for it
		final PendingResult pending = goAsync();
		handler.postDelayed(new Runnable()
		{
			public void run()
			{
				LocalNotification.updateAlarms(context, true);
				pending.finish();
			}
		}, 3000);
	}
}
