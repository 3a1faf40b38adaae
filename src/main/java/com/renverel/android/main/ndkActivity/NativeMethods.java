/*
 * Declares one native static method that takes a width, a height and a Bitmap and returns a
 * boolean.
 */
package com.renverel.android.main.ndkActivity;

import android.graphics.Bitmap;

public class NativeMethods
{
	public static native boolean GetFramePixels(int w, int h, Bitmap bitmap);
}
