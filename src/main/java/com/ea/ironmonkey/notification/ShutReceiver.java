package com.ea.ironmonkey.notification;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import java.io.FileNotFoundException;
import java.io.FileOutputStream;
import java.io.IOException;

/**
 * Leaves an empty marker file on broadcast; wasShutdown consumes it.
 */
public class ShutReceiver extends BroadcastReceiver
{
	private static final String TAG = "LN JAVA";
	
	public static final String SHUTDOWN_FILE = "shut.down";

	@Override
	public void onReceive(Context a_context, Intent a_intent)
	{
		try
		{
			final FileOutputStream t_fos = a_context.openFileOutput(SHUTDOWN_FILE, Context.MODE_PRIVATE);
			t_fos.close();
		}
		catch(IOException ioex)
		{
			ioex.printStackTrace();
		}
	}

	/**
	 * Checks for the shutdown file and deletes it when found.
	 * @param a_context Application context
	 * @return False only if the shutdown file did not exist
	 */
	public static final boolean wasShutdown(final Context a_context)
	{
		try
		{
			// The file is deleted once found, so the next check returns false until another
			// broadcast. If close throws, the file stays and true is still returned.
			a_context.openFileInput(SHUTDOWN_FILE).close();
			onBootCompleted(a_context);
		}
		catch (FileNotFoundException fnfex)
		{
			return false;
		}
		catch(IOException ioex)
		{
			ioex.printStackTrace();
		}
		return true;
	}

	public static final void onBootCompleted(final Context a_context)
	{
		a_context.deleteFile(SHUTDOWN_FILE);
	}
}
