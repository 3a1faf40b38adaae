/*
 * Activity that holds a Handler made in onCreate and a static app name shared by every instance.
 * The name picks the installed package whose APK path getApkFilePath returns. It also names the
 * folder Android/Data/<name> on external storage, which getDataDirectory creates on first use and
 * then caches, so setAppName must be called before either method.
 */
package com.renverel.android.main.crossActivity;

import android.app.Activity;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;

import java.io.File;

public class CrossActivity extends Activity
{
	private Handler _handler;

	public CrossActivity()
	{
		super();
		
	}

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		_handler = new Handler();
	}
	
	@Override
	public void onPause()
	{
	}
	
	@Override
	public void onResume()
	{
	}
	
	@Override
	public void onDestroy()
	{
	}

	public static String _appName ;

	public String getApkFilePath()
	{
		PackageManager packageManager = getPackageManager();
	    ApplicationInfo applicationInfo;
	    try {
	         // A missing package becomes an unchecked RuntimeException, so callers never receive a
	         // null path.
	         applicationInfo = packageManager.getApplicationInfo(_appName, 0);
	    } catch (final PackageManager.NameNotFoundException e) {
	         e.printStackTrace();
	         throw new RuntimeException("Unable to locate assets, aborting...");
	    }
	    return applicationInfo.sourceDir;
	}
	
	public String getAppName()
	{
		return _appName;
	}
	
	public void setAppName(String appName)
	{
		_appName = appName;
	}
	
	public static String _dataFolderName=null;

	static public String getDataDirectory()
	{
		// The path is built once; later calls return the cached value even if _appName changes
		// afterwards.
		if(_dataFolderName == null)
		{
			// Each level is checked and created in turn, because mkdir creates only the last
			// folder of a path.
			String rootPath = Environment.getExternalStorageDirectory().getPath();

			File androidFolder = new File(rootPath, "Android");
			if(androidFolder.exists()==false)
				androidFolder.mkdir();

			File dataFolder = new File(androidFolder.getAbsolutePath(), "Data");
			if(dataFolder.exists()==false)
				dataFolder.mkdir();

			File appFolder = new File(dataFolder.getAbsolutePath(), _appName);
			if(appFolder.exists()==false)
				appFolder.mkdir();

			_dataFolderName = appFolder.getAbsolutePath();
		 }
		return _dataFolderName;
	}
	
	public static String getTexturesDataDirectory()
	{
		String data = getDataDirectory();
		// This subfolder of the data directory is checked, and created if missing, on every call.
		File tempFolder = new File(data, "textures_temp");
		if(tempFolder.exists()==false)
			tempFolder.mkdir();

		return tempFolder.getAbsolutePath();
	}

	public Handler getHandler()
	{
		return _handler;
	}
}
