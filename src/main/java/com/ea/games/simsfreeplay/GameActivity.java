package com.ea.games.simsfreeplay;

import android.Manifest;
import android.app.AlertDialog;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.SharedPreferences;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.RectF;
import android.graphics.drawable.ClipDrawable;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.ShapeDrawable;
import android.graphics.drawable.shapes.RoundRectShape;
import android.os.Build;
import android.os.Bundle;
import android.os.ConditionVariable;
import android.os.Environment;
import android.os.Handler;
import android.os.IBinder;
import android.util.DisplayMetrics;
import android.view.Display;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;

import com.ea.games.simsfreeplay_row1.R;
import com.ea.ironmonkey.NimbleComponent;
import com.ea.ironmonkey.components.AudioComponent;
import com.ea.ironmonkey.components.ComponentManager;
import com.ea.ironmonkey.components.ScreenOrientationComponent;
import com.ea.ironmonkey.components.SensorsComponent;
import com.ea.ironmonkey.components.SplashScreenComponent;
import com.ea.ironmonkey.notification.LocalNotification;
import com.renverel.android.tools.view.TextInputView;
import com.facebook.FacebookSdk;
import com.firemonkeys.cloudcellapi.CC_Activity;
import com.firemonkeys.cloudcellapi.CC_Component;
import com.google.utils.remove_pravicy.RemovePravicy;
import com.renverel.android.main.crossActivity.CrossActivity;
import com.renverel.android.tools.AndroidTools;
import com.renverel.android.tools.PreLaunchManager;
import com.renverel.android.tools.ZipInstallerTask;

import java.io.IOException;
import java.io.InputStream;
import java.util.Arrays;

/**
 * Main activity for the game
 */

public class GameActivity extends com.ea.ironmonkey.GameActivity
{
    public static final String TAG = "sfp_gameactivity";

	private AndroidTools m_Tools = null;
    private PreLaunchManager m_launchManager = null;
    private CrossActivity m_CrossActivity = null;
    private DownloadService m_DownloadService = null;

	/** Receives the DownloadService that onCreate binds, for the engine to drive. */
	private final ServiceConnection m_DownloadConnection = new ServiceConnection()
	{
		@Override
		public void onServiceConnected(ComponentName name, IBinder service)
		{
			m_DownloadService = ((DownloadService.DownloadBinder) service).getService();
		}

		@Override
		public void onServiceDisconnected(ComponentName name)
		{
			m_DownloadService = null;
		}
	};

	public volatile ProgressBar mProgressBarPreLaunchManager = null;

	private Drawable mSplashDrawableImage = null;

	public static boolean s_OnCreateWithStoragePermissionCalled = false;

	public static final int PROGRESSBAR_COLOR = Color.rgb(0x07, 0x49, 0x9D);

	/**
	 * Distinct request codes tell onRequestPermissionsResult what to resume. ONCREATE continues
	 * onCreate and ONRESUME continues onResume. GETTER only opens extPermGetterCV, and NONE only
	 * clears the pending-request state.
	 */
	public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_NONE = 0x3039;
	public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONCREATE = 0x303a;
	public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONRESUME = 0x303c;
	public static final int PERMISSIONS_WRITE_EXTERNAL_STORAGE_GETTER = 0x306f;

	public static final String PREFS_NAME = "GamePrefsFile";
	public static final String CAN_POST_NOTIFICATIONS = "SFP_CAN_SHOW_NOTIFICATIONS";
	static public GameActivity SFPActivityInstance=null;

	public static final int PERMISSIONS_POST_NOTIFICATION = 0x3070;


	private boolean isRequestingPermission = false;

	private AlertDialog storagePermissionsDialog;

	/**
	 * Opened when a GETTER permission result arrives. Nothing here closes it again, so after the
	 * first result every later block() returns at once.
	 */
	public ConditionVariable extPermGetterCV = new ConditionVariable();

	/**
	 * Runs once at class load, before any instance exists. The components are registered before
	 * the activity is created. c++_shared is loaded first so that Nimble and app_android, loaded
	 * after it, can resolve against it.
	 */
	static
	{
        ScreenOrientationComponent.setEnableRotationLock(true);

    	//Nimble components are exposed to the Java world
    	ComponentManager.getInstance().add(CC_Component.GetInstance());
    	ComponentManager.getInstance().add(AudioComponent.GetInstance());
		ComponentManager.getInstance().add(NimbleComponent.GetInstance());
		ComponentManager.getInstance().add(ScreenOrientationComponent.GetInstance());
		ComponentManager.getInstance().add(SplashScreenComponent.GetInstance());
		ComponentManager.getInstance().add(SensorsComponent.GetInstance());
		ComponentManager.getInstance().add(LocalNotification.Component.GetInstance());

		TextInputView.hideUnderSoftKeyboard = true;
		System.loadLibrary("c++_shared");
		System.loadLibrary("Nimble");
		System.loadLibrary("app_android");
    }

    /**
     * Picks the smallest bundled splash whose width covers the longer screen side. Then builds the
     * bottom progress bar and adds it to the surface view's parent. Width is always the longer
     * side and height the shorter, whatever the orientation.
     */
    private void setupSplashView()
    {
    	int splashWidth = 0;
    	int splashHeight = 0;
    	int progressBarBottomMargin = 0;

        // getRealMetrics (API 17+) includes system decoration areas. The fallback metrics may
        // exclude them, so older devices can pick a smaller splash.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN_MR1) 
        {
            Display disp = ((WindowManager) getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
            DisplayMetrics disMetrics = new DisplayMetrics();
            disp.getRealMetrics(disMetrics);
            splashWidth = disMetrics.widthPixels > disMetrics.heightPixels ? disMetrics.widthPixels : disMetrics.heightPixels;
            splashHeight = disMetrics.heightPixels < disMetrics.widthPixels ? disMetrics.heightPixels : disMetrics.widthPixels;
        } 
        else 
        {
	        DisplayMetrics disMetrics = getResources().getDisplayMetrics();
            splashWidth = disMetrics.widthPixels > disMetrics.heightPixels ? disMetrics.widthPixels : disMetrics.heightPixels;
            splashHeight = disMetrics.heightPixels < disMetrics.widthPixels ? disMetrics.heightPixels : disMetrics.widthPixels;
        }


        // Determine what is the "best" splash screen to use
        int availableSizes[] = {480, 800, 854, 960, 1024, 1280, 1920, 2560, 2960};
		// The loop stops at the last index, so screens wider than 2960 still get the 2960 image.
		// Example: 2340x1080 gives splashWidth 2340, and the first size at least that big is 2560,
		// so splash_2560.png is used.
		int maxSplashLevel = availableSizes.length - 1;
		int splashLevel = 0;
		
		for (; splashLevel < maxSplashLevel; splashLevel++)
		{
			if (availableSizes[splashLevel] >= splashWidth)
				break;
		}
		
		// Load the resource from app bundle
        try
        {
        	// A missing or unreadable asset leaves mSplashDrawableImage null, and null is then
        	// handed to SplashScreenComponent.
        	String splashName = "downloadcontent/splash_" + availableSizes[splashLevel] + ".png";
        	InputStream imageStream = this.getAssets().open(splashName);
    		try 
    		{
            	mSplashDrawableImage = Drawable.createFromStream(imageStream, null);
    		} 
    		finally 
    		{
    			imageStream.close();
    		}
        }
        catch (IOException e)
        {
            // No splash image is used if the asset cannot be read
        }
    	
    	// Create the Progress bar, make it 1/3 of the splash screen width
        int progressBarWidth = splashWidth / 3;
        // Height is 1/60 of the short side with a floor of 8 px, then bumped to even. Short side
        // 1080 gives 18; 900 gives 15, bumped to 16.
        int progressBarHeight = Math.max(8, splashHeight / 60);
        int cornerRadius = 0;

        // Make sure progress bar height is even and rounded radius is rounded to integer
        if (1 == (progressBarHeight & 1))
        	++progressBarHeight;
        
        
        int progressBarAbsolutePositionBottomMargin = 0;
        
        // Both other terms are zero, so the bottom margin equals 1.5 times the bar height, e.g. 24
        // px for a 16 px bar.
        progressBarBottomMargin = Math.max(progressBarAbsolutePositionBottomMargin + progressBarBottomMargin, 3*progressBarHeight/2);
        
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(progressBarWidth, progressBarHeight);
        params.addRule(RelativeLayout.CENTER_HORIZONTAL);
        params.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        params.bottomMargin = progressBarBottomMargin;
        
        mProgressBarPreLaunchManager = new ProgressBar(this, null, android.R.attr.progressBarStyleHorizontal);
        mProgressBarPreLaunchManager.setIndeterminate(false);
        
        // Stays hidden until displayProgressBar(true) is called.
        mProgressBarPreLaunchManager.setVisibility(View.GONE);

        // Basic foreground drawable --- rounded rectangle with bright color
        cornerRadius = progressBarHeight/2;
        // The even height makes height/2 an exact radius, so both ends are full semicircles. Eight
        // floats hold an x and y radius for each of the four corners, e.g. all 8 for a 16 px bar.
        float[] roundedCornerRadius = new float[8];         
        Arrays.fill(roundedCornerRadius, cornerRadius);
        
        final ShapeDrawable foregroundDrawable = new ShapeDrawable(new RoundRectShape(roundedCornerRadius, null, null));
        Paint paintFg = foregroundDrawable.getPaint();
        paintFg.setColor(PROGRESSBAR_COLOR);
        // Clipped horizontally from the left by the progress level, so the fill grows left to
        // right.
        ClipDrawable clipDrawable = new ClipDrawable(foregroundDrawable, Gravity.LEFT, ClipDrawable.HORIZONTAL);
        mProgressBarPreLaunchManager.setProgressDrawable(clipDrawable);
        
        // Now the background drawable, that has borders and smaller fill area
        cornerRadius = progressBarHeight/2;
        // The border is 1 px up to a height of 10, otherwise 2 px. The background is a ring: the
        // outer rounded rect minus an inner one inset by the border, with the radius shrunk by the
        // same amount. A 16 px bar gives radius 8, border 2 and inner radius 6.
        int borderThickness = (progressBarHeight <= 10) ? 1 : 2;

        RectF inset = new RectF(borderThickness, borderThickness, borderThickness, borderThickness);
        float[] innerCornerRadius = new float[8];
        Arrays.fill(innerCornerRadius, cornerRadius - borderThickness);
        final ShapeDrawable backgroundDrawable = new ShapeDrawable(new RoundRectShape(roundedCornerRadius,inset,innerCornerRadius));
        Paint paintBg = backgroundDrawable.getPaint();
        paintBg.setColor(PROGRESSBAR_COLOR);
        mProgressBarPreLaunchManager.setBackgroundDrawable(backgroundDrawable);
        
        // Add the view with progress bar, on top of all
        ViewGroup splashView = getViewParent();

        // Needs the surface view to already have a parent, which is why onCreate calls this only
        // after super.onCreate.
        splashView.addView(mProgressBarPreLaunchManager, params);
    }


	public boolean IsSamsungDevice(){
    	return	Build.MANUFACTURER.toLowerCase().contains("samsung");
	}

	/**
	 * True when storage permission must be settled before launch: a Samsung device on API 23, any
	 * device below KitKat, or API 23+ with primary external storage not mounted. Other devices on
	 * API 19 to 22 always get false.
	 */
	public boolean RequiresPermissionsOnStartup() {

		if(IsSamsungDevice() && Build.VERSION.SDK_INT == Build.VERSION_CODES.M)
			return true;

		return Build.VERSION.SDK_INT < Build.VERSION_CODES.KITKAT ||
				(Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && !Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)); // For Android M and above, if there is no mounted storage, then permission is required.
	}

	/**
	 * Returns true when launch may proceed. At most one request is in flight: both the flag and a
	 * shown error dialog suppress new requests. The answer arrives in onRequestPermissionsResult
	 * under request_code.
	 */
	public boolean checkPermissions(final int request_code) {
		if (!RequiresPermissionsOnStartup()) {
			// Called for its side effect of creating the app's external files directory; the
			// result is unused.
			getExternalFilesDir(null);
			return true;
		}

		if (!selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
			if (!isRequestingPermission && (storagePermissionsDialog == null)) {
				isRequestingPermission = true;
				ActivityCompat.requestPermissions(this, new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, request_code);
			}
			return false;
		} else if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED) == false) {
			// The primary external storage device still isn't mounted (could also mean the user connected to PC)
			return false;
		}

		// In case we were waiting for the permission, this will happen because the user went to the OS menu to grant permission, so
		// we resume properly.
		this.isRequestingPermission = false;

		if (storagePermissionsDialog != null) {
			// In case we were waiting for the permission, this will happen because the user went to the OS menu to grant permission, so
			// we play nice and just get rid of the error dialog.
			this.storagePermissionsDialog.dismiss();
			this.storagePermissionsDialog = null;
		}

		return true;
    }
    
    /**
     * Callable from any thread, since the change is posted to the UI thread. The field is copied
     * to a local first, so the runnable keeps the bar that existed at call time.
     */
    public void displayProgressBar(boolean isVisible)
    {
    	final boolean visible = isVisible;
    	final ProgressBar progressBar = mProgressBarPreLaunchManager;
    	
        if (null != progressBar)
        {
        	runOnUiThread(new Runnable() 
        	{
	        	public void run() 
	        	{
					if (null != progressBar)
					{
						if(visible)
							progressBar.setVisibility(View.VISIBLE);
						else
							progressBar.setVisibility(View.GONE);					
					}
	        	}
        	});
        }
    }

	@Override
	public boolean enableImmersive()
	{
		return true;
	}

	//-- Implementation of ironmonkey.GameActivity abstract methods ---------------------------------------------------------------
	
    @Override
    public SurfaceView findIsisSurfaceView() 
    {
        return findViewById(R.id.surfaceview);
    }

    //-- Public methods ---------------------------------------------------------------
    
    /** The bound asset download service, null until it is connected. */
    @Keep
    public DownloadService getDownloadService()
    {
        return m_DownloadService;
    }

    public Handler getHandler()
    {
    	// Requires onCreate to have created m_CrossActivity first.
    	return m_CrossActivity.getHandler();
    }

	public final AndroidTools getTools()
	{
        if (m_Tools == null)
        {
            m_Tools = new AndroidTools(this);
        }
        return m_Tools;
	}
	
	public final ViewGroup getViewParent()
	{
        return (ViewGroup) getSurfaceView().getParent();
	}
	
	/**
	 * Called when the pre-launch tasks complete. Dropping the manager stops back presses and
	 * lifecycle calls being forwarded to it.
	 */
	public final void launchSequenceFinished()
	{
		m_launchManager = null;

		getTools().Init();

        // The following calls replay a stop-restart-start-resume cycle and a surface change
        // for the components that were initialised after the real lifecycle events.
        super.initalise();
        // Stop, restart, start and resume follow the platform's order for an activity returning
        // from stopped. The surface change then reuses the current size with format -1.
        super.onStop();
		super.onRestart();
		super.onStart();

        super.onResume();
        super.surfaceChanged(getSurfaceView().getHolder(), -1, getSurfaceView().getWidth(),
                getSurfaceView().getHeight());
    }

    @Override  
    public void onBackPressed()
    {
        // The launch manager sees back presses first, and a true result consumes the event.
        if (null != m_launchManager && m_launchManager.onBackPressed())
        	return;
        
        super.onBackPressed();  
    }

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        setFrameRateUnlimited(true);
        
    	// Created before super.onCreate, so getHandler works from then on.
    	m_CrossActivity = new CrossActivity();
        m_CrossActivity.onCreate(savedInstanceState);
        m_CrossActivity.setAppName(getPackageName());

		RemovePravicy.onCreate(this);

        super.onCreate(savedInstanceState);
		RemovePravicy.onCreate(this);


        // Must follow super.onCreate and come before SetSplashDrawable, which receives the
        // drawable loaded here.
        setupSplashView();

        SplashScreenComponent.SetSplashDrawable(mSplashDrawableImage);

		SFPActivityInstance = this;
		bindService(new Intent(this, DownloadService.class), m_DownloadConnection, Context.BIND_AUTO_CREATE);
		if(!FacebookSdk.isInitialized())
		{
			FacebookSdk.sdkInitialize(getApplicationContext());
		}

		// During the first start after fresh install, we have to AskPermissions here because nobody requested
		// permissions before. Next start, we will have them and everything will work as before.
		s_OnCreateWithStoragePermissionCalled = false;
		// The flag is static and outlives the instance, so it is cleared on each onCreate. On
		// failure, the ONCREATE permission result continues the launch. The early return also
		// skips the notification setup below.
		if (!checkPermissions(
				PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONCREATE)) { // If we have the permissions here, then the screen is not blocked for asking perms.
			return; // Do nothing until the permissions are granted
		}
		onCreateWithStoragePermission();

		LocalNotification.initNotificationChannels();
		getTools().requestNotificationPermission();
    }
	/**
	 * Sets the flag first so that onResumeWithStoragePermission won't run it again. The manager is
	 * started in surfaceCreated, or here when a permission grant comes after the surface exists.
	 */
	public void onCreateWithStoragePermission() {
    	s_OnCreateWithStoragePermissionCalled = true;
		m_launchManager = new PreLaunchManager(this, getTools());
		m_launchManager.addTask(new ZipInstallerTask());
		
		m_launchManager.onCreate();
		if (hasSurface())
			m_launchManager.start();
        

		// Shortcut creation is skipped on Amazon builds
		if(!getTools().isAmazon())
		{
			// Deferred through the handler from getHandler rather than run inline.
			getHandler().post(new Runnable() {
				@Override
				public void run() {
					CreateShortcutActivity.createShortcut(GameActivity.this);
				}
			});
		}
	}

	@Override
	public void onDestroy()
	{
		if (null != m_launchManager)
			m_launchManager.onDestroy();    

        if (m_CrossActivity != null) {
            m_CrossActivity.onDestroy();
        }

        unbindService(m_DownloadConnection);
        getTools().onDestroy();
        super.onDestroy();
	}
	
    @Override
    public void onPause()
    {
		if (null != m_launchManager)
			m_launchManager.onPause();

        if (m_CrossActivity != null) {
            m_CrossActivity.onPause();
        }

        super.onPause();        
    }

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// An empty grantResults array counts as denied.
		boolean permissionGranted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;

		if (requestCode == PERMISSIONS_POST_NOTIFICATION) {
			saveNotificationPermissionState(permissionGranted);
		} else if (requestCode == PERMISSIONS_WRITE_EXTERNAL_STORAGE_GETTER) {
			// Returns before the shared handling, so a GETTER result never touches
			// isRequestingPermission or the error dialog.
			extPermGetterCV.open();
			return;
		} else if (requestCode == PERMISSIONS_WRITE_EXTERNAL_STORAGE_NONE ||
				   requestCode == PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONCREATE ||
				   requestCode == PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONRESUME ||
				   requestCode == PERMISSIONS_POST_NOTIFICATION) {
			// Cleared whether granted or not, so checkPermissions may ask again.
			isRequestingPermission = false;
			if (permissionGranted) {
				if (storagePermissionsDialog != null) {
					// Not needed anymore.
					storagePermissionsDialog.dismiss();
					storagePermissionsDialog = null;
				}

				switch (requestCode) {
					case PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONCREATE:
						onCreateWithStoragePermission();
						break;
					case PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONRESUME:
						onResumeWithStoragePermission();
						break;
				}
			} else if (storagePermissionsDialog == null) {	// Nobody else shows the error dialog.
				// Show error message stating that the permission is needed.
				AlertDialog.Builder builder = new AlertDialog.Builder(this);

				builder.setMessage(R.string.permission_storage_revoked);
				builder.setTitle(R.string.permission_storage_revoked_title);
				// Back cannot dismiss it. The only way out is OK, which ends the whole process
				// through System.exit.
				builder.setCancelable(false);		// Dialog cannot be dismissed since the app cannot continue anyway unless the user closes it.

				builder.setOnCancelListener(new DialogInterface.OnCancelListener() {
					@Override
					public void onCancel(DialogInterface dialog) {
						finish();
					}
				});

				builder.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int id) {
						storagePermissionsDialog = null;

						System.exit(0);
					}
				});

				storagePermissionsDialog = builder.create();
				storagePermissionsDialog.show();
			}
		}
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        super.onActivityResult(requestCode, resultCode, data);
        getTools().onActivityResult(requestCode, resultCode, data);
    }

    @Override
    public void onResume() 
    {
        // super runs before the helpers, and the permission check comes last, so lifecycle
        // forwarding happens even while waiting.
        super.onResume();

        if (m_CrossActivity != null) {
            m_CrossActivity.onResume();
        }

		if (null != m_launchManager)
			m_launchManager.onResume();

		if (checkPermissions(PERMISSIONS_WRITE_EXTERNAL_STORAGE_ONRESUME) == false)
			return;	// Do nothing until the permissions are granted
		// A manager created here, after a grant made in settings, also gets this resume.
		boolean createsLaunchManager = !s_OnCreateWithStoragePermissionCalled;
		onResumeWithStoragePermission();
		if (createsLaunchManager)
			m_launchManager.onResume();
    }

	public void onResumeWithStoragePermission()
	{
		// Covers a grant made in system settings while onCreate had returned early, when no
		// request callback fires.
		if (false == s_OnCreateWithStoragePermissionCalled) {
			onCreateWithStoragePermission();
		}
	}

    public void saveNotificationPermissionState(boolean state) {
		// apply() writes to disk asynchronously.
		SharedPreferences settings = getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.putBoolean(CAN_POST_NOTIFICATIONS, state);

		editor.apply();

		getTools().OnSystemPermissionEvent("CAN_POST_NOTIFICATIONS", "Permission " + state);
	}

	public boolean selfPermissionGranted(String permission) {
		// For Android < Android M, self permissions are always granted.
		boolean result = true;
		// If package info can't be read, this stays 0, the runtime check is skipped and the method
		// returns true.
		int targetSdkVersion = 0;

		try {
			final PackageInfo info = getPackageManager().getPackageInfo(
					getPackageName(), 0);
			targetSdkVersion = info.applicationInfo.targetSdkVersion;
		} catch (PackageManager.NameNotFoundException e) {
			e.printStackTrace();
		}

		// The runtime check only applies when both the device and the app's target are API 23 or
		// higher.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M && targetSdkVersion >= Build.VERSION_CODES.M) {
			// targetSdkVersion >= Android M, we can
			// use Context#checkSelfPermission
			result = checkSelfPermission(permission)
					== PackageManager.PERMISSION_GRANTED;
		}

		return result;
	}
	
	@Override
	public void setMainContentView()
	{
		setContentView(R.layout.main);
	}

	public void setPreLaunchManagerProgress(int value, int max)
	{
		// Updates the progress bar, adjusting its max when the pre-launch manager reports a different one
		if (null != mProgressBarPreLaunchManager)
		{
			// Max is set before progress, since setProgress clamps the value to the current max.
			if (mProgressBarPreLaunchManager.getMax() != max)
				mProgressBarPreLaunchManager.setMax(max);
				
			mProgressBarPreLaunchManager.setProgress(value);
		}			
	}
	
	@Override
	public void surfaceCreated(SurfaceHolder holder) 
	{
		super.surfaceCreated(holder);
        // CC_Activity gets fresh references on every surface creation. The launch manager starts
        // only once a surface exists, and after launchSequenceFinished it is null, so it is not
        // restarted.
        CC_Activity.setInstances(this, this.getSurfaceView(), this.getViewParent());
		if (null != m_launchManager)
			m_launchManager.start();
	}
}
