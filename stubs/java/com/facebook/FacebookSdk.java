// Stand-in for the Facebook SDK's FacebookSdk (a sign-in service, not rebuilt): remembers that it was initialised.
package com.facebook;

import android.content.Context;

public final class FacebookSdk
{
	private static Context s_applicationContext = null;

	public static synchronized boolean isInitialized()
	{
		return s_applicationContext != null;
	}

	public static synchronized void sdkInitialize(Context applicationContext)
	{
		s_applicationContext = applicationContext;
	}
}
