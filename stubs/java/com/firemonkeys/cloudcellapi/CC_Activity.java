// Stand-in for the Cloudcell API's CC_Activity (an outside SDK that can't be had here): keeps the activity and views it is handed.
package com.firemonkeys.cloudcellapi;

import android.app.Activity;
import android.view.SurfaceView;
import android.view.ViewGroup;

public class CC_Activity
{
	public static Activity m_Activity = null;
	public static SurfaceView m_SurfaceView = null;
	public static ViewGroup m_ViewGroup = null;

	public static void setInstances(Activity activity, SurfaceView surfaceView, ViewGroup viewGroup)
	{
		m_Activity = activity;
		m_SurfaceView = surfaceView;
		m_ViewGroup = viewGroup;
	}
}
