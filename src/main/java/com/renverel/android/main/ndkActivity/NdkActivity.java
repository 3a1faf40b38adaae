package com.renverel.android.main.ndkActivity;

import android.app.Activity;

/**
 * The activity type that hosts the native game; SensorsManager is created for one.
 */
public abstract class NdkActivity extends Activity
{
}
