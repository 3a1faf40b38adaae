// Stand-in for the RemovePravicy utility (outside code that can't be had here): the privacy screen it deals with is not part of this build, so it does nothing.
package com.google.utils.remove_pravicy;

import android.app.Activity;

public class RemovePravicy
{
	public static void onCreate(Activity activity)
	{
	}
}
