/*
 * Reacts to every broadcast it receives by clearing all stored alarms and visible notifications
 * through LocalNotification.
 */
package com.ea.ironmonkey.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

public final class TimeChangeReceiver extends BroadcastReceiver
{
	private static final String TAG = "LN JAVA";
	@Override public void onReceive(Context a_context, Intent a_intent)
	{
		LocalNotification.cancelAllScheduledSync(a_context);
	}
}
