package com.ea.games.simsfreeplay;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;

import com.ea.games.simsfreeplay_row1.R;

/**
 * Answers the launcher's create-shortcut request: returns the shortcut intent as its result and
 * closes at once, with no UI.
 */
public final class CreateShortcutActivity extends Activity
{
	/** The launcher's broadcast that installs a shortcut (needs INSTALL_SHORTCUT). */
	public static final String ACTION_INSTALL_SHORTCUT = "com.android.launcher.action.INSTALL_SHORTCUT";

	/**
	 * Create an intent that is used to run the game from the home-screen.
	 *
	 * @param context the context
	 * @param includeIconResource whether or not to include an icon resource
	 * @return the intent used to create the shortcut
	 */
	public static final Intent createShortcutIntent(Context context,
			boolean includeIconResource)
	{

		Intent launchIntent = new Intent();
		
		// Setting some intent parameters
		launchIntent.addCategory(Intent.CATEGORY_LAUNCHER);
		// Explicit component, so the shortcut always opens GameActivity in this package.
		launchIntent.setComponent(new ComponentName(context.getPackageName(), GameActivity.class.getName()));
		launchIntent.setAction(Intent.ACTION_MAIN);
		// Marks launches that come through this shortcut.
		launchIntent.putExtra("LaunchedFromHomeScreen", true);

		Intent shortcutIntent = new Intent();

		// Packing the intent into the shortcut
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_INTENT, launchIntent);
		if (includeIconResource)
		{
			// Add an icon
			shortcutIntent.putExtra(
					Intent.EXTRA_SHORTCUT_ICON_RESOURCE,
					Intent.ShortcutIconResource.fromContext(context, R.mipmap.ic_launcher));
		}

		// The label comes from the csdk.gluads R class, not from this app's R.
		shortcutIntent.putExtra(Intent.EXTRA_SHORTCUT_NAME,
				context.getResources().getString(csdk.gluads.R.string.app_name));
		return shortcutIntent;
	}

	/**
	 * Called when the activity is starting. Create the home-screen shortcut.
	 *
	 * @param savedInstanceState
	 */
	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		// The result must be set before finish so the launcher receives the shortcut.
		setResult(RESULT_OK, createShortcutIntent(this, true));
		finish();
	}

	/**
	 * Asks the launcher to install the home-screen shortcut built by createShortcutIntent; the
	 * launcher keeps a single copy.
	 *
	 * @param activity the game activity
	 */
	public static final void createShortcut(GameActivity activity)
	{
		Intent shortcutIntent = createShortcutIntent(activity, true);
		shortcutIntent.setAction(ACTION_INSTALL_SHORTCUT);
		shortcutIntent.putExtra("duplicate", false);
		activity.sendBroadcast(shortcutIntent);
	}

	public static final void initHook(Context activity)
	{
	}

	public static final void releaseHook(Context activity)
	{
	}

}
