/*
 * Connects native game code to Android services through one class, keyed on a static activity
 * reference that the constructor sets and onDestroy clears. Most methods, which are marked @Keep,
 * are entry points the native side calls: storage paths, network state, opening URLs and settings
 * screens, dialogs and toasts, video playback, image saving and JPEG compression, and elapsed-time
 * snapshots kept in shared preferences. Most of them swallow exceptions and return a plain value
 * such as 0, -1, null or false instead of throwing. Results that arrive later come back through
 * the native methods declared near the end: video end, dialog buttons, media scans, picture
 * sharing and permission events. Construct an instance before any other call, because nearly every
 * method reads the static activity.
 */
package com.renverel.android.tools;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.ActivityNotFoundException;
import android.content.ComponentName;
import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.SystemClock;
import android.provider.MediaStore;
import android.text.TextUtils;
import android.util.Log;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Toast;
import android.widget.VideoView;

import androidx.annotation.Keep;
import androidx.core.app.ActivityCompat;
import androidx.core.app.NotificationManagerCompat;
import androidx.core.content.ContextCompat;

import com.ea.games.simsfreeplay.GameActivity;
import com.ea.games.simsfreeplay_row1.R;
import com.renverel.android.main.ndkActivity.WebActivity;

import java.io.ByteArrayOutputStream;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.io.RandomAccessFile;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Scanner;

/** App tools. */
@Keep
@SuppressWarnings({"UnusedDeclaration"})
public final class AndroidTools
{
    // The same constant is passed to startActivityForResult in sharePictureWithMenu and matched in
    // onActivityResult. If the two drift apart, inSharePictureRequest stays true and every later
    // share is refused.
    public static final int SHARE_PICTURE_REQUEST_CODE = 21852;

    // Checked only in OpenURLExternal. A link starting with this scheme prefix gets
    // FLAG_ACTIVITY_NEW_TASK, and other links do not.
    private static final String MARKETPLACE_PREFIX = "market:"; // $NON-NLS 


    // Static, so every instance and every static method shares it, and the most recently
    // constructed instance's activity wins. After onDestroy it is null: the path getters check for
    // that and return null, while most other methods rely on it being set.
    public static GameActivity context;
    // Non-null exactly while a lock taken by AcquireBroadcastLock is held. That keeps a second
    // acquire from creating a second lock, and lets ReleaseBroadcastLock tell whether there is
    // anything to release.
    public static WifiManager.MulticastLock mcLock;

    ///////////////////////////  public  //////////////////////////////////////


    public AndroidTools(GameActivity a_context)
    {
        // Writes the shared static field, not a per-instance one, so constructing another instance
        // redirects all calls to the new activity.
        context = a_context;
    }

    // Hands control to the native side. Call it after construction, because native code may call
    // back into methods that need the activity.
    public void Init()
    {
        NativeInit();
    }

    // A one-way flag. Nothing in this class resets it, and getShouldDeleteAllAssets reports it
    // back.
    public void setShouldDeleteAllAssets(){
        m_shouldDeleteAllAssets = true;
    }

    // Filling the cached decision makes shouldUseLegacyExternalStorageDir skip its file probe.
    // Passing false forces the scoped directory even if the legacy marker file exists.
    public void UseLegacyExternalStorageDir(boolean force){
        shouldUseExternalStorage = force;
    }

    // From here on, any method that dereferences the activity without a null check cannot work, so
    // native callers must stop calling in after this.
    public final void onDestroy(){
        context = null;
    }

    public final void onActivityResult(int requestCode, int resultCode, Intent data)
    {
        switch(requestCode)
        {
        // Only the share chooser's result is handled. The result code is ignored, so cancelling
        // also counts as done. The next share is allowed from here on.
        case SHARE_PICTURE_REQUEST_CODE:
            sharePictureComplete = 1; // done
            inSharePictureRequest = false;
            // Reports success with no error, together with the user data saved when the share
            // began.
            SharePictureComplete(true, null, sharePictureUserData);
            break;
        }
    }

    /////////////////////////// private /////////////////////////////////////

    private boolean m_shouldDeleteAllAssets = false;


    // Created on the UI thread by playLocalVideo and set back to null by the completion listener.
    // pauseLocalVideo uses null to mean no video is playing.
    public VideoView m_VideoView = null;
    // Resume point in milliseconds. pauseLocalVideo stores the current position, onPrepared seeks
    // to it, and playLocalVideo resets it to 0 so a new video starts from the beginning.
    private int m_VideoPosition = 0;

    // Three states: null means not decided yet, and true or false is a cached decision from the
    // file probe or from UseLegacyExternalStorageDir.
    private Boolean shouldUseExternalStorage = null;

    // Only the most recent name from getNewPublicFileName is kept, so only a clash with that one
    // name is avoided.
    private String _lastFileName = null; // to prevent duplicate names...


    public final void _onTick()
    {
    }

    // The callback needs the connection to call scanFile once it connects, so setConnection must
    // run before connect. It then disconnects when the scan completes. Unlike
    // notifyMediaScannerEx, nothing is reported back to native code.
    @Keep
    public void notifyMediaScanner(final String mediaFilePath)
    {
        try
        {
            final class Callback implements MediaScannerConnection.MediaScannerConnectionClient
            {
                @Override
                public void onMediaScannerConnected()
                {
                    msc.scanFile(mediaFilePath, null);
                }

                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    msc.disconnect();
                }

                public void setConnection(MediaScannerConnection a_msc)
                {
                    msc = a_msc;   
                }
                
                private MediaScannerConnection  msc;
            }

            Callback c = new Callback();
            MediaScannerConnection msc =
            new MediaScannerConnection(context, c);
            c.setConnection(msc);
            // Connecting is asynchronous, and scanning starts only in onMediaScannerConnected.
            // Errors raised while setting up are printed below and not passed on.
            msc.connect();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
    }

    // Carries a native function pointer and its argument. run forwards both to OnTimer. The start
    // time and delay are only stored in the fields.
    public final class AppTimer implements Runnable
    {
        public final long startAppTime;
        public final long delayMs;
        public long methodPtr;
        public long arg;
        
        /**
         * The delay arrives as an int and is widened to long when stored.
         */
        public AppTimer(long startAppTime, int delayMs, long a_methodPtr, long a_arg) {
            this.startAppTime = startAppTime;
            this.delayMs = delayMs;
            this.methodPtr = a_methodPtr;
            this.arg = a_arg;
        }

        @Override
        public void run() {
            OnTimer(methodPtr, arg);
        }
    }

    private final ArrayList<AppTimer> mAppTimers = new ArrayList<AppTimer>();


    // getPackageInfo throws NameNotFoundException for a package that is not installed, and that is
    // the only case that yields false.
    private boolean isPackageInstalled(String packagename)
    {
        boolean packageInstalled = false;
        try
        {
            context.getPackageManager().getPackageInfo(packagename, 0);
            packageInstalled = true;
        }
        catch (PackageManager.NameNotFoundException e)
        {
            packageInstalled = false;
        }
        return packageInstalled;
    }

    /**
     * Checks if the device has a large or bigger screen layout.
     * 
     * @return Whether device is a tablet or not.
     */
    public static boolean isTablet()
    {
        // Masks out the size bits of screenLayout and compares them with LARGE. Large (3) and
        // xlarge (4) pass, while small (1) and normal (2) fail. An undefined size (0) also fails.
        return (context.getResources().getConfiguration().screenLayout & Configuration.SCREENLAYOUT_SIZE_MASK) >= Configuration.SCREENLAYOUT_SIZE_LARGE;
    }


    // Static cache shared by all instances for the life of the process. It is filled only when the
    // kernel file is read successfully.
    private static String bootIdValue;

    // Reads exactly 36 bytes, the UUID text without its trailing newline. A shorter file makes
    // readFully throw, which leaves the value null. The fallback string is not stored in
    // bootIdValue, so when the file cannot be read each call returns a different value.
    // realtimeSinceSnapshot then never sees a matching boot ID and returns -1.
    private final String getBootIdValue()
    {
        String value = bootIdValue;
        if (value == null)
        {
            DataInputStream is = null;
            try
            {
                is = new DataInputStream(new FileInputStream("/proc/sys/kernel/random/boot_id"));
            }
            catch (Exception e)
            {
            }
            if (is != null)
            {
                try
                {
                    byte bootId[] = new byte[36];
                    is.readFully(bootId);
                    // The file format is 36 ASCII characters "10441843-0839-4ed4-9194-0c4b684e98e1\n"
                    // Strip out the \n at the end, which isn't consistent (there's another \0 probably
                    // that doesn't show up)
                    value = bootIdValue = (new String(bootId));
                }
                catch (Exception e)
                {
                    // This error isn't valuable enough to propagate up at runtime
                }
                finally
                {
                    try
                    {
                        is.close();
                    }
                    catch(Exception e)
                    {
                    }
                }
            }
            if (value == null)
            {
                // We have no boot ID for whatever reason, use the current date in millis
                // This simulates a boot every time the thing starts up
                value = "FAKE" + System.currentTimeMillis(); // $NON-NLS -
            }
        }
        return value;
    }

    // Key prefixes combined with the slot number. For example, slot 3 stores its values under
    // "ert_3", "bt_3" and "base_3".
    private static final String RTSVALUE_ELAPSED_REALTIME = "ert_"; // $NON-NLS 
    private static final String RTSVALUE_BOOTID = "bt_"; // $NON-NLS 
    private static final String RTSVALUE_TIMEBASE = "base_"; // $NON-NLS 

    private SharedPreferences realtimeSnapshots = null;

    // Opens the "realtimeSnapshots" preferences file lazily on first use and reuses it after that.
    // The activity must be set by then.
    private final SharedPreferences getRealtimeSnapshots()
    {
        if (realtimeSnapshots == null)
            realtimeSnapshots = context.getSharedPreferences("realtimeSnapshots", Context.MODE_PRIVATE); // $NON-NLS 
        return realtimeSnapshots;
    }

    // **************** AMAZON ****************

    @Keep
    public void startInstalledAppDetailsActivity()
    {
    }
    // **************** AMAZON ****************
    

    ///////////////  public NDK APIs /////////////////////////////////////////
    


    @Keep
    public static int ReleaseBroadcastLock()
    {
        // Setting the field back to null after release lets AcquireBroadcastLock create a new lock
        // later. With no lock held, the call does nothing. It always returns 0.
        if(mcLock != null)
        {
            mcLock.release();
            mcLock = null;
        }
        return 0;
    }

    @Keep
    public static int AcquireBroadcastLock()
    {
        // If the service is unavailable or a lock is already held, nothing happens, so repeated
        // calls still leave a single acquired lock.
        WifiManager wifi = (WifiManager)context.getSystemService(GameActivity.WIFI_SERVICE);
        if (wifi != null && mcLock == null){
            mcLock = wifi.createMulticastLock("mylock");
            mcLock.acquire();
        }
        return 0;
    }

    @Keep
    public static int GetNetMask()
    {
        try
        {
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            // Returns the netmask int from DhcpInfo as is. Any failure, including a null service,
            // is caught and turned into 0.
            return wifi.getDhcpInfo().netmask;
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return 0;
        }
    }

    @Keep
    public static int GetSelfIPAddress()
    {
        try
        {
            WifiManager wifi = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifi.getConnectionInfo();
            if(wifiInfo != null)
            {
                // The address comes back as a packed int. Missing connection info or any exception
                // gives 0.
                return wifiInfo.getIpAddress();
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return 0;
    }
    
    @Keep
    public String getExternalScopedStorageDir(){
        return context.getExternalFilesDir(null).getAbsolutePath();
    }

    @Keep
    public String getLegacyExternalStorageDir(){
        // Builds "<external storage root>/Android/data/<package name>" by joining strings. It does
        // not check that the directory exists.
        String fileStoragePath = Environment.getExternalStorageDirectory().getAbsolutePath();
        String extension = "/Android/data/" + context.getPackageName();
        String path = fileStoragePath + extension;
        return path;
    }

    @Keep
    public boolean shouldUseLegacyExternalStorageDir(){

        // Check for "published_bootstrap" in the legacy /Android/data directory
        // If it's present, use it as the external storage dir
        if(shouldUseExternalStorage == null) {
            // Only the first call probes for the marker file. The result is cached, so creating or
            // deleting the file later has no effect unless UseLegacyExternalStorageDir overwrites
            // the cache.
            String path = getLegacyExternalStorageDir();
            File file = new File(path + "/published_bootstrap");
            shouldUseExternalStorage = file.exists();
        }
        return shouldUseExternalStorage;
    }

    @Keep
    public String getExternalStorageDir(){
        // Legacy directory when the marker file was found or the choice was forced, and the scoped
        // app directory otherwise.
        if(shouldUseLegacyExternalStorageDir()){
            return getLegacyExternalStorageDir();
        }
        return getExternalScopedStorageDir();
    }

    @Keep
    public void setRestoreProgress(int done, int total)
    {
        ;
    }

    @Keep
    public static GameActivity getActivity()
    {
        return context;
    }

    @Keep
    public void setDLLaunchUrl(String url)
    {
        // Passes the URL straight to the native side, with no parsing or checks.
        SetLaunchUrl(url);
    }

    @Keep
    public void rerunBootstrapOnNextLoad()
    {
        // Passes null as the value to store, through the activity, in the ZipInstallerTask
        // bootstrap version setting.
        ZipInstallerTask.setBootstrapVersionSetting(context, null);

        return;
    }
    

    @Keep
    public static int OpenURL(String a_urlLink)
    {
        try
        {
            // Opens the in-app WebActivity with the link under the "URL" extra. OpenURLEx does the
            // same and adds a "Language" extra. Start failures are printed, and the result is
            // always 0.
            Bundle bundle = new Bundle();
            bundle.putString("URL", a_urlLink); // $NON-NLS 

            Intent mainIntent = new Intent(context, WebActivity.class);
            mainIntent.putExtras(bundle);
            context.startActivity(mainIntent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    @Keep
    public static int OpenURLExternal(String a_urlLink)
    {
        try
        {
            // Hands the link to whatever app handles ACTION_VIEW for it. If no app handles it, the
            // ActivityNotFoundException is caught. A null link fails inside the try and is caught
            // too.
            Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(a_urlLink));
            if(a_urlLink.startsWith(MARKETPLACE_PREFIX)) {
                browserIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            }
            context.startActivity(browserIntent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    @Keep
    public static int OpenURLEx(String a_urlLink, String a_Language)
    {
        try
        {
            Bundle bundle = new Bundle();
            bundle.putString("URL", a_urlLink);   // $NON-NLS 
            bundle.putString("Language", a_Language); // $NON-NLS 

            Intent mainIntent = new Intent(context, WebActivity.class);
            mainIntent.putExtras(bundle);
            context.startActivity(mainIntent);
        }
        catch(Exception e)
        {
            e.printStackTrace();
        }
        return 0;
    }

    @Keep
    public void playLocalVideo(final String videoPath)
    {
        // Runs on the UI thread. The video view is added at once. A black full-screen background
        // view that swallows every touch is added when the video is prepared, so the game
        // underneath gets no touches during playback. setZOrderOnTop keeps the video surface above
        // that background. Back and normal completion both stop playback, remove both views and
        // call OnLocalVideoEnd.
        context.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // background image for Video
                final ImageView bgView = new ImageView(context){
                    public boolean onTouchEvent(MotionEvent event) {
                        return true;
                    }
                };
                
                RelativeLayout.LayoutParams bgViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                bgViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                bgView.setBackgroundColor(Color.BLACK);

                // Resets the resume point so a new video does not start at the position saved for
                // an earlier one.
                m_VideoPosition = 0;

                m_VideoView = new VideoView(context){
                    public boolean dispatchKeyEvent(KeyEvent event){
                        if (event.getKeyCode()== KeyEvent.KEYCODE_BACK) {
                            stopPlayback();
                            getActivity().getViewParent().removeView(bgView);
                            // Removes both views so the game is visible again. Unlike the
                            // completion path, m_VideoView is left pointing at the removed view.
                            getActivity().getViewParent().removeView(this);
                            OnLocalVideoEnd();
                            return true;
                        }
                        return super.dispatchKeyEvent(event);
                    }
                };//for video playing

                RelativeLayout.LayoutParams videoViewLayoutParams = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
                videoViewLayoutParams.addRule(RelativeLayout.CENTER_IN_PARENT, RelativeLayout.TRUE);
                getActivity().getViewParent().addView(m_VideoView,videoViewLayoutParams);
                m_VideoView.setVideoPath(videoPath);
                m_VideoView.setZOrderOnTop(true);

                m_VideoView.requestFocus();
                m_VideoView.setOnPreparedListener(new MediaPlayer.OnPreparedListener()
                {
                    public void onPrepared(MediaPlayer mp)
                    {
                        // onPrepared can run more than once for the same view. Adding a view that
                        // already has a parent throws IllegalStateException, so the check keeps it
                        // to one add.
                        if (bgView.getParent() == null)
                        {
                            getActivity().getViewParent().addView(bgView,bgViewLayoutParams);
                        }
                        m_VideoView.seekTo(m_VideoPosition);
                        mp.setOnSeekCompleteListener(new MediaPlayer.OnSeekCompleteListener()
                        {
                            public void onSeekComplete(MediaPlayer mp)
                            {
                                // Playback starts only after the seek finishes, so a resumed video
                                // does not briefly play from the wrong spot.
                                m_VideoView.start();
                            }
                        });
                    }
                });

                m_VideoView.setOnCompletionListener(new MediaPlayer.OnCompletionListener()
                {
                    public void onCompletion(MediaPlayer mp)
                    {
                        m_VideoView.stopPlayback();
                        getActivity().getViewParent().removeView(bgView);
                        getActivity().getViewParent().removeView(m_VideoView);
                        OnLocalVideoEnd();
                        // Clearing the field tells pauseLocalVideo that there is no video to
                        // pause.
                        m_VideoView = null;
                    }
                });
            }
        });
    }

    @Keep
    public void pauseLocalVideo()
    {
        // Saving the position here lets the next onPrepared seek back to where playback paused.
        // With no video, the resume point goes back to 0.
        if(m_VideoView != null)
        {
            m_VideoView.pause();
            m_VideoPosition = m_VideoView.getCurrentPosition();
        }
        else
        {
            m_VideoPosition = 0;
        }
    }

    @Keep
    public void minimize()
	{
        // moveTaskToBack(true) sends the whole task to the background without finishing the
        // activity, whichever activity is at the root.
        context.moveTaskToBack(true);
	}
    
    @Keep
    public void exitActivity()
    {
        context.finish();
    }
    
    
    @Keep
    public void startDataManagement()
    {
        try
        {
            // The settings screen is named by its action string. If no screen handles it, the
            // exception is only logged.
            context.startActivity(new Intent("android.settings.MEMORY_CARD_SETTINGS")); // $NON-NLS - 
        }
        catch(Exception e)
        {
            Log.e("AndroidTools", "Swallowed exception while attempting to open data management settings"); // $NON-NLS 
        }
    }

    @Keep
    public void startStorageManagement()
    {
        try
        {
            context.startActivity(new Intent("android.os.storage.action.MANAGE_STORAGE"));
        }
        catch(Exception e)
        {
            Log.e("AndroidTools", "Swallowed exception while attempting to open storage management settings"); // $NON-NLS 
        }
    }

    
    @Keep
    public void start3GManager()
    {
        try
        {
            // The inner catch handles only ActivityNotFoundException, to try the fallback screen.
            // The outer catch logs anything else, including failure of the fallback itself.
            try
            {
                context.startActivity(new Intent("android.settings.DATA_ROAMING_SETTINGS")); // $NON-NLS - 
            }
            catch(ActivityNotFoundException e)
            {
                // Fall back to the network operator settings screen
                context.startActivity(new Intent("android.settings.NETWORK_OPERATOR_SETTINGS")); // $NON-NLS - 
            }
        }
        catch(Exception e)
        {
            Log.e("AndroidTools", "Swallowed exception while attempting to open 3G settings"); // $NON-NLS 
        }
    }
    
    @Keep
    public void startWifiManager()
    {
        try
        {
            // Same pattern as start3GManager, with the general settings screen as the fallback.
            try
            {
                context.startActivity(new Intent("android.settings.WIFI_SETTINGS")); // $NON-NLS - 
            }
            catch(ActivityNotFoundException e)
            {
                // Try to open the settings screen as a last resort
                    context.startActivity(new Intent("android.settings.SETTINGS")); // $NON-NLS - 
            }
        }
        catch(Exception e)
        {
            Log.e("AndroidTools", "Swallowed exception while attempting to open wifi settings"); // $NON-NLS 
        }
    }
    
    @Keep 
    public void redirectToCampfire(String key)
    {
        // First tries a custom-scheme view intent limited to one companion package, with the key
        // as an extra. If nothing resolves, it tries a market details link for that package,
        // limited to the store app, with the key as the referrer. If neither resolves, it returns
        // without doing anything.
        Uri uri = new Uri.Builder()
            .scheme("ea")
            .authority("socialsharing")
            .build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.putExtra("key", key);
        intent.setPackage("com.ea.gp.simsmobile");
        
        PackageManager packageManager = context.getPackageManager();
        if(intent.resolveActivity(packageManager) == null)
        {
            // let's try to open Play Store
            uri = new Uri.Builder().scheme("market")
                    .authority("details")
                    .appendQueryParameter("id", "com.ea.gp.simsmobile")
                    .appendQueryParameter("referrer", key)
                    .build();
            intent = new Intent(Intent.ACTION_VIEW, uri);
            intent.setPackage("com.android.vending");
            if(intent.resolveActivity(packageManager) == null)
            {
                return;                         
            }
        }
        // NEW_TASK starts the target in its own task. CLEAR_TOP and RESET_TASK_IF_NEEDED bring an
        // existing task to a clean state instead of stacking another copy.
        int flags = Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_NEW_TASK;
        intent.addFlags(flags);
        context.startActivity(intent);
    }    

    @Keep
    public static int ShowToast(final String msg)
    {
        // The toast is posted to the UI thread. The method returns 0 before it appears, whatever
        // thread called it.
        context.runOnUiThread(new Runnable()
        {
            public void run()
            {
                Toast.makeText(context, msg, Toast.LENGTH_SHORT).show();
            }
        });
        return 0;
    }

    // An empty button label leaves that button out. The positive button reports OK to the native
    // side, the others Cancel, each with the data handle. Back cannot dismiss the dialog, so every
    // dialog ends with one report.
    @Keep
    public static int showDialog(final String title, final String msg, final String positiveLabel, final String negativeLabel, final String neutralLabel, final long data)
    {
        // Returns 0 as soon as the dialog is posted, before the user answers. The answer arrives
        // later through the native callbacks with the same data value.
        context.runOnUiThread(new Runnable()
        {
            public void run()
            {
                // One listener serves all three buttons. Only the positive button is told apart,
                // so the negative and neutral buttons look the same to native code.
                DialogInterface.OnClickListener listener = new DialogInterface.OnClickListener()
                {
                    public void onClick(DialogInterface dialog, int which)
                    {
                        if (which == DialogInterface.BUTTON_POSITIVE)
                            nativeOnDialogButtonOKClick(data);
                        else
                            nativeOnDialogButtonCancelClick(data);
                    }
                };
                AlertDialog.Builder builder = new AlertDialog.Builder(context);
                builder.setTitle(title);
                builder.setMessage(msg);
                builder.setCancelable(false);
                if (!TextUtils.isEmpty(positiveLabel))
                    builder.setPositiveButton(positiveLabel, listener);
                if (!TextUtils.isEmpty(negativeLabel))
                    builder.setNegativeButton(negativeLabel, listener);
                if (!TextUtils.isEmpty(neutralLabel))
                    builder.setNeutralButton(neutralLabel, listener);
                builder.show();
            }
        });
        return 0;
    }
    
    @Keep
    public boolean canShowNotificationPermissionRequest()
    {
        // The notification permission is a runtime permission only from API 33, so older devices
        // always get false.
        if(Build.VERSION.SDK_INT < Build.VERSION_CODES.TIRAMISU) return false;
        boolean canShow = false;
        boolean hasPermission = ContextCompat.checkSelfPermission(
            context, 
            Manifest.permission.POST_NOTIFICATIONS) == PackageManager.PERMISSION_GRANTED;

        if(hasPermission)
        {
            // When the permission is already granted, the state is recorded through the activity
            // and no request is offered.
            context.saveNotificationPermissionState(hasPermission);
        }
        else
        {
            canShow = true;
            SharedPreferences sharedPreferences = context.getSharedPreferences(
                    GameActivity.PREFS_NAME, Context.MODE_PRIVATE);
            // Only whether the key exists matters, not its value. Once the activity has stored any
            // value under it, the request is never offered again.
            if(sharedPreferences.contains(GameActivity.CAN_POST_NOTIFICATIONS))
            {
                canShow = false;
            }
        }
        return canShow;
    }    

    @Keep
    public void requestNotificationPermission()
    {
        // requestPermissions is asynchronous, so the event reports only that the request was made.
        // The user's answer arrives later through the activity.
        if(canShowNotificationPermissionRequest())
        {
            String[] permissions = new String[] { Manifest.permission.POST_NOTIFICATIONS };
            ActivityCompat.requestPermissions(context, permissions, GameActivity.PERMISSIONS_POST_NOTIFICATION);
            OnSystemPermissionEvent("CAN_POST_NOTIFICATIONS", "Permission Requested");
        }
    }
    
    @Keep
    public boolean areNotificationsEnabled()
    {
        boolean enabled = true;
        // From API 26, one channel set to IMPORTANCE_NONE makes the whole result false even when
        // app-level notifications are on. An app with no channels keeps true.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) 
        {
            NotificationManager notificationManager = 
              (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
            enabled = notificationManager.areNotificationsEnabled();
            if(enabled)
            {
                List<NotificationChannel> channels = notificationManager.getNotificationChannels();
                for(NotificationChannel channel: channels) 
                {
                    if(channel.getImportance() == NotificationManager.IMPORTANCE_NONE) 
                    {
                        enabled = false;
                        break;
                    }
                }
            }
        }
        else
        {
            // Older devices have no channels, so only the app-level switch is checked.
            enabled = NotificationManagerCompat.from(context).areNotificationsEnabled();
        }
        return enabled;
    }

    @Keep
    public void hideKeyboard()
    {
        context.hideKeyboard();
    }
    
    @Keep
    public void setTimer(int action, long startTime, long delayMs)
    {
    }

    @Keep
    public boolean displaySplashScreen(int splashScreenNo)
    {
        boolean doSplashScreenCleanup = false;

        // Always returns false, whatever splash screen number is passed.
        return doSplashScreenCleanup;
    }

    @Keep 
    public String getAppID()
    {
        return context.getPackageName();
    }
    
    @Keep 
    public void setScreenTimeoutEnabled(boolean a_activated)
    {
        // nop
    }
    
    @Keep
    public void showKeyboard()
    {
        context.showKeyboard();
    }
    
    @Keep 
    public boolean isMobileDataAccessible()
    {
        NetworkInfo info = null;
        // Connected or connecting both count. A device with no mobile network type gets null info
        // and returns false.
        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        if (info != null) {
            if ((info.getState() == NetworkInfo.State.CONNECTED) ||
                    (info.getState() == NetworkInfo.State.CONNECTING)) {
                return true;
            }
        }
        return false;
    }
    
    @Keep 
    public boolean doesDeviceSupportMobileData()
    {
        NetworkInfo info = null;
        // ensure mobile telephony is supported and available
        PackageManager pm = context.getPackageManager();
        // The telephony feature alone is enough to return true. Otherwise any mobile network entry
        // counts, even a disconnected one.
        if (pm.hasSystemFeature(PackageManager.FEATURE_TELEPHONY)) {
            return true;
        }

        ConnectivityManager cm = (ConnectivityManager)context.getSystemService(Context.CONNECTIVITY_SERVICE);
        info = cm.getNetworkInfo(ConnectivityManager.TYPE_MOBILE);
        
        return info != null;
    }
        
    
    @Keep 
    public String getLanguage()
    {
        // The language name shown in the default locale, such as "English" for an English locale,
        // not a code.
        return Locale.getDefault().getDisplayLanguage();
    }

    @Keep 
    private String getLanguage_keycode()
    {
        String ret = null;
        try
        {
            // Before API 21 only the language code is returned, such as "en". From API 21 the full
            // tag is returned, such as "en-US". On error the result is null.
            if(android.os.Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            {
                ret = Locale.getDefault().getLanguage();
            }
            else
            {
                ret = Locale.getDefault().toLanguageTag();
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return ret;
    }

    @Keep
    private float getContentScale()
    {
        // The screen scale, phablet check and asset group all come from ADCAssetsGroupResolver,
        // given the activity.
        return ADCAssetsGroupResolver.getContentScale(context);
    }
    
    @Keep 
    private boolean checkIsPhablet()
    {
        return ADCAssetsGroupResolver.checkIsPhablet(context);
    }
    
    @Keep 
    private int getAssetGroup()
    {
        return ADCAssetsGroupResolver.getAssetGroup(context);
    }

    
    @Keep 
    private int getScreenWidth()
    {
        // The size of the activity's view parent, not of the physical display. It is 0 before the
        // first layout pass.
        return context.getViewParent().getWidth();
    }
    
    @Keep 
    private int getScreenHeight()
    {
        return context.getViewParent().getHeight();
    }
    

    @Keep 
    public boolean isGooglePlayStoreInstalled()
    {
        // True if either of the two store package names is installed.
        return isPackageInstalled("com.google.market") ||
                isPackageInstalled("com.android.vending");
    }
    
    @Keep
    public boolean isAmazon()
    {
        // Reads a boolean property through the activity. isAmazonKindleFire also requires fixed
        // manufacturer and model strings, compared ignoring case.
        return context.getApplicationPropertyBoolean("Amazon");
    }
    
    @Keep 
    public boolean isAmazonKindleFire()
    {
        return  isAmazon() && 
                "Amazon".equalsIgnoreCase(Build.MANUFACTURER) &&
                "Kindle Fire".equalsIgnoreCase(Build.MODEL);
    }

    @Keep 
    public String getAppVersion()
    {
        // Produces "<versionName> (<first line of the hbn asset>)", for example "1.2.3 (456)". A
        // failed version lookup puts a placeholder text in place of the version name. If the asset
        // cannot be opened, the suffix is left out.
        StringBuilder version = new StringBuilder();
        try
        {
            // Always append version name
            ComponentName comp = new ComponentName(context, GameActivity.class); 
            version.append(context.getPackageManager().getPackageInfo(comp.getPackageName(), 0).versionName);
        }
        catch (Exception e)
        {
            version.append("NO_VERSION_AVAILABLE");
        }
        try
        {
            // Append build version directly pulled from assets build
            InputStream hbnStream = context.getAssets().open("hbn");
            Scanner s = new Scanner(hbnStream);
            version.append(" (");
            version.append(s.nextLine());
            version.append(")");
            s.close();
        }
        catch (Exception e)
        {
        }
        return version.toString();
    }
    
    @Keep 
    public String getExtra(String key)
    {
        // Null when the launching intent has no extras, the key is missing, or the value is not a
        // String.
        Intent intent = context.getIntent(); 
        Bundle bundle = intent.getExtras();
        return bundle != null ? bundle.getString(key) : null;
    }
    
    // The file holds the frequency in kHz, so it is divided by 1000. For example, 2000000 gives
    // 2000. Any read or parse failure returns -1.
    @Keep 
    public int getMaxCPUFrequencyMHz()
    {
        try
        {
            RandomAccessFile reader = new RandomAccessFile("/sys/devices/system/cpu/cpu0/cpufreq/cpuinfo_max_freq", "r");
            String line = reader.readLine();
            reader.close();
            int freq = Integer.parseInt(line) / 1000;
            return freq;
        }
        catch (Throwable t)
        {
            return -1;
        }
    }
    
    @Keep
    public int getTotalMemoryMB()
    {
        try
        {
            // The first line of /proc/meminfo looks like "MemTotal:  3859492 kB". Token 1 is the
            // size in kB, so 3859492 / 1024 gives 3769 MB. Any read or parse failure returns -1.
            RandomAccessFile reader = new RandomAccessFile("/proc/meminfo", "r");
            String line = reader.readLine();
            reader.close();
            String[] toks = line.split("\\s+");
            int mem = Integer.valueOf(toks[1]) / 1024;
            return mem;
        }
        catch (Throwable t)
        {
            return -1;
        }
    }

    @Keep 
    public String getTempPath()
    {
    	// After onDestroy there is no activity, so null is returned. The two path getters below
    	// follow the same rule.
    	Activity act = getActivity();
        if (act == null)
            return null;
        
        try
        {
            File tmpFile = act.getApplicationContext().getCacheDir();
            return tmpFile.getAbsolutePath();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }

    @Keep 
    public String getDocumentPath()
    {
    	Activity act = getActivity();
        if (act == null)
            return null;
        
        try
        {
            // getDir creates the app-private directory if it is missing, with the "app_" prefix
            // the platform adds. The "cache" directory below is a different place from
            // getCacheDir.
            File tmpFile = act.getApplicationContext().getDir("doc", Context.MODE_PRIVATE);
            return tmpFile.getAbsolutePath();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }

    @Keep
    public String getCachePath()
    {
    	Activity act = getActivity();
        if (act == null)
            return null;
        
        try
        {
            File tmpFile = act.getApplicationContext().getDir("cache", Context.MODE_PRIVATE); // $NON-NLS 
            return tmpFile.getAbsolutePath();
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            return null;
        }
    }

    @Keep 
    public long getCurrentThreadID()
    {
    	// The Java thread ID of the caller, not the kernel thread ID.
    	return Thread.currentThread().getId();
    }

    @Keep 
    public String getWifiSSID()
    {
        try
        {
            WifiManager wifiManager = (WifiManager)context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            if(wifiInfo != null)
            {
                // An SSID that decodes as UTF-8 comes back wrapped in double quotes. Any failure
                // gives an empty string.
                return wifiInfo.getSSID();
            }
        }
        catch(Throwable t)
        {
            t.printStackTrace();
        }
        return "";  // throwing an exception would complicate managed code, so just return blank.
    }
    
    @Keep
    public boolean saveImage(String fileName, byte[] imageBytes)
    {
        // Below API 29, writing needs the storage permission, and this call can block for up to 30
        // s waiting for the user. From API 29 the MediaStore insert needs no permission.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.Q && !tryGetExternalStoragePermission()) {
            return false;
        }
        // The display name has no extension. The bytes are written unchanged under a JPEG MIME
        // type, so the caller must supply JPEG data, such as the output of compressJPEG.
        String androidFileName = getNewPublicFileName();

        ContentResolver resolver = context.getApplicationContext()
                .getContentResolver();
        
        ContentValues contentValues = new ContentValues();

        contentValues.put(MediaStore.MediaColumns.DISPLAY_NAME,
                androidFileName);
        contentValues.put(MediaStore.MediaColumns.MIME_TYPE,
                "image/jpeg");
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // From API 29 the entry stays hidden from other apps while IS_PENDING is 1, so a
            // half-written image is never visible.
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 1);
        }
        Uri imgUri = resolver.insert(
                MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);

        try (OutputStream os = resolver.openOutputStream(imgUri)) {
            os.write(imageBytes);
            os.flush();

        } catch (Exception e) {
            Log.e("AndroidTools", "AndroidTools::saveImage failed with exception: " + e.toString());
            // The entry inserted above is dropped rather than left pending.
            if (imgUri != null) resolver.delete(imgUri, null, null);
            return false;
        }
        
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            contentValues.put(MediaStore.Images.Media.IS_PENDING, 0);
        }

        // Clears the pending flag from API 29 so the image appears. Below that, the update
        // rewrites the same name and MIME type.
        resolver.update(imgUri, contentValues, null, null);
        
        return true;
    }
    
    @Keep
    public void intentionalCrash()
    {
        // Always throws, for checking crash handling.
        throw new RuntimeException("***Intentional Crash***"); // $NON-NLS -
    }

    @Keep
    public Bitmap createBitmapARGB8888(int width, int height)
    {
        try {
            // Catching Throwable also covers OutOfMemoryError and bad sizes such as zero or
            // negative, all of which return null.
            Bitmap bmp = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
            return bmp;
        }
        catch(Throwable t) {
            t.printStackTrace();
        }
        return null;
    }

    @Keep
    public byte[] compressJPEG(Bitmap a_bitmap, int a_quality, float a_scale, boolean a_mutable)
    {
        byte ret[] = null;
        try
        {
            // a_scale is a divisor: 2.0 turns 1024×768 into 512×384. If either scaled size rounds
            // down to 0, the original size is kept.
            if (a_scale!=1.f)
            {
                int destWidth=(int)(a_bitmap.getWidth()/a_scale);
                int destHeight=(int)(a_bitmap.getHeight()/a_scale);
                
                if ((destWidth !=0) && (destHeight != 0))
                {
                    Bitmap dest=Bitmap.createScaledBitmap(a_bitmap,destWidth,destHeight,true);
                
                    // a_mutable lets the method recycle bitmaps: the original after scaling, and
                    // the bitmap being compressed once compression is done. The caller must not
                    // use its bitmap afterwards.
                    if (a_mutable)
                        a_bitmap.recycle();
                    a_bitmap=dest;
                }
            }
            // The starting buffer size is only a guess, a third of the pixel count. For example,
            // 512×384 gives 65536 bytes, and the stream grows if needed.
            ByteArrayOutputStream jpegStream = new ByteArrayOutputStream(a_bitmap.getWidth()*a_bitmap.getHeight()/3);
            a_bitmap.compress(Bitmap.CompressFormat.JPEG, a_quality, jpegStream);
            if (a_mutable)
                a_bitmap.recycle();
            ret = jpegStream.toByteArray();
        }
        catch(Throwable t)
        {
            ret = null;
            t.printStackTrace();
        }
        return ret;
    }

    
    @Keep
    public String getNewPublicFileName()
    {
        // Names have one-second resolution in the pattern year-month-day_hour-minute-second, so
        // two calls in the same second share a base name.
        SimpleDateFormat formatter = new SimpleDateFormat("yyyyMMdd_HHmmss");
        String baseFileName = formatter.format(new Date());
        String androidFileName = baseFileName;

        int invertedCount = 0;
        // Only the previous name is compared. A second call in the same second returns the base
        // name plus "(1)", and the loop then stops because that no longer matches.
        while (androidFileName.equals(_lastFileName)) {
            // Prevent multiple saves from using the same filename
            invertedCount++;
            androidFileName = baseFileName + "(" + invertedCount + ")";
        }
        _lastFileName = androidFileName;

        return androidFileName;
    }

    @Keep
    public boolean tryGetExternalStoragePermission()
    {
        boolean hasPermission = false;
        GameActivity act = getActivity();
        // Closing the condition variable first makes the wait below block until it is opened
        // again, instead of passing straight through because of an earlier open.
        act.extPermGetterCV.close();
        
        // If we have the permission skip a permission grant request
        if (act.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE))
        {
            hasPermission = true;
            return hasPermission;
        }

        Activity activity = getActivity();
        final String permissions[] = { Manifest.permission.WRITE_EXTERNAL_STORAGE};
        ActivityCompat.requestPermissions(activity, permissions, GameActivity.PERMISSIONS_WRITE_EXTERNAL_STORAGE_GETTER);
        // Blocks the calling thread for up to 30000 ms until extPermGetterCV is opened. The
        // permission is then checked again, so a denial or a timeout returns false.
        act.extPermGetterCV.block(30 * 1000 /*Sec To Wait*/);       
        
        // Check to see if we have the permission now
        hasPermission = act.selfPermissionGranted(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return hasPermission;
    }

    @Keep
    public boolean saveRealtimeSnapshot(int slotValue, long timeBase)
    {
        boolean saveSucceeded = false;
        // elapsedRealtime counts from boot, including deep sleep, and restarts at a reboot. That
        // is why the boot ID is saved with it.
        long time = SystemClock.elapsedRealtime();
        String bootId = getBootIdValue();
        SharedPreferences snapshots = getRealtimeSnapshots();
        SharedPreferences.Editor editor = snapshots.edit();
        if (editor != null)
        {
            editor.putLong(RTSVALUE_ELAPSED_REALTIME + slotValue, time);
            editor.putString(RTSVALUE_BOOTID + slotValue, bootId);
            editor.putLong(RTSVALUE_TIMEBASE + slotValue, timeBase);
            // commit writes synchronously and returns whether the write succeeded, which becomes
            // the result.
            saveSucceeded = editor.commit();
        }
        return saveSucceeded;
    }

    @Keep
    public long realtimeSinceSnapshot(int slotValue)
    {
        long timeSinceSave = -1;
        long currentTime = SystemClock.elapsedRealtime();
        String currentBootId = getBootIdValue();
        SharedPreferences snapshots = getRealtimeSnapshots();
        long savedTime = snapshots.getLong(RTSVALUE_ELAPSED_REALTIME + slotValue, -1);
        String savedBootId = null;
        long savedTimeBase = 0;
        // A missing slot reads as -1, so its boot ID and time base are never looked up.
        if (savedTime >= 0)
        {
            savedBootId = snapshots.getString(RTSVALUE_BOOTID + slotValue, null);
            savedTimeBase = snapshots.getLong(RTSVALUE_TIMEBASE + slotValue, 0);
        }
        // The result is -1 unless a snapshot exists, the clock has not gone backwards and the boot
        // ID matches. For example, saved at 50000 ms with base 1000 and now 80000 ms gives 1000 +
        // 30000 = 31000. After a reboot the boot IDs differ and the result is -1.
        if (savedTime >= 0 && savedTime <= currentTime && currentBootId.equals(savedBootId))
        {
              timeSinceSave = savedTimeBase + (currentTime - savedTime);
        }
        return timeSinceSave;
    }

    @Keep
    public boolean getShouldDeleteAllAssets()
    {
        return m_shouldDeleteAllAssets;
    }

    // Implemented in the native library. The ones named On… and …Complete report asynchronous
    // results from the methods above.
    public native void NativeInit();
    public native void AbortImpl();
    public native void OnTimer(long methodPtr, long arg);
    public native void OnLocalVideoEnd();
    public native void OnSystemPermissionEvent(String permission, String result);
    public native void SetLaunchUrl(String launchUrl);

    public native void MediaScannerComplete(String path, Uri uri, long userData);
    public static native void nativeOnDialogButtonOKClick(long msgHandle);
    public static native void nativeOnDialogButtonCancelClick(long msgHandle);
    public native void SharePictureComplete(boolean success, Throwable err, long userData);    

    @Keep
	public void notifyMediaScannerEx(String fileName, String mimeType, final long userData)
	{
        // Scans one file with the given MIME type. The callback passes the path, the resulting Uri
        // (null when the scan fails) and the caller's user data to MediaScannerComplete.
        MediaScannerConnection.scanFile(context, new String[] { fileName }, new String[] { mimeType },
            new MediaScannerConnection.OnScanCompletedListener()
            {
                @Override
                public void onScanCompleted(String path, Uri uri)
                {
                    MediaScannerComplete(path, uri, userData);
                }
            });
	}
    
    // Share state: the user data is kept until onActivityResult reports it. The busy flag blocks
    // overlapping shares, and the completion marker is set to 1 when a result arrives.
    private long sharePictureUserData = 0;
    private boolean inSharePictureRequest = false;
    private int sharePictureComplete = 0;
    @Keep
    public final void sharePictureWithMenu(Uri uri, String text, String defaultText, String htmlText, String language, long userData)
    {
        try
        {
            // A second share while one is pending throws into the catch below. That catch reports
            // failure with the exception and this call's user data, and leaves the pending share
            // untouched.
            if(inSharePictureRequest)
            {
                throw new IllegalStateException("Only one picture sharing can be performed at the moment.");
            }
            String subject = getStringInLanguage(context, language, R.string.share_photo_email_subject);
            String caption = getStringInLanguage(context, language, R.string.share_photo_prompt);
            if( text==null )
                 text = "image/*";

            Intent sharingIntent = new Intent(Intent.ACTION_SEND);
            sharingIntent.setType(text);
            sharingIntent.putExtra(Intent.EXTRA_SUBJECT, subject);
            if( defaultText != null )
            {
                sharingIntent.putExtra(Intent.EXTRA_TEXT,defaultText );
            }
            else if( htmlText != null )
            {
                sharingIntent.putExtra(Intent.EXTRA_TEXT,htmlText );
            }
            sharingIntent.putExtra(Intent.EXTRA_STREAM, uri);
    	    final Intent chooserIntent = Intent.createChooser(sharingIntent, caption);
            sharePictureUserData = userData;
            context.startActivityForResult(chooserIntent, SHARE_PICTURE_REQUEST_CODE);
            // The busy flag is set only after startActivityForResult returns, so a failure to
            // start leaves new shares allowed.
            inSharePictureRequest = true;
        }
        catch(Throwable t)
        {
            t.printStackTrace();
            SharePictureComplete(false, t, userData );
        }
    }

    public static final String getStringInLanguage(Context context, String languageCode, int id)
    {
        String result = null;
        try
        {
            // A copy of the current configuration, with its locale swapped, feeds a separate
            // Resources object, so the app's own locale is left alone. A null language code throws
            // here and ends up with the default-locale string.
            Configuration conf = new Configuration(context.getResources().getConfiguration());
            conf.locale = new Locale(languageCode);
            Resources res = new Resources(context.getResources().getAssets(), context.getResources().getDisplayMetrics(),conf);
            result = res.getString(id);
        }
        catch (Throwable t)
        {
            t.printStackTrace();
        }
        if(result == null)
        {
            // use default if translated string doesn't exist or couldn't be found
            result = context.getResources().getString(id);
        }

        return result;
    }

    @Keep
    public int getSDKVersion()
    {
        // The platform API level, for example 33 on Android 13.
        return Build.VERSION.SDK_INT;
    }
}
