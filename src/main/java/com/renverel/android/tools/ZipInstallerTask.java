/*
 * Runs as one step of a PreLaunchManager. initialize stores the manager, activity and tools. start
 * then compares the app's version code with the one saved in shared preferences: it either
 * completes at once or unpacks the bundled zip on a worker thread. Each path reports back by
 * calling onTaskExecutionCompleted or onTaskExecutionFailed on the manager. Progress reaches the
 * activity through runOnUiThread, and the version is saved only after a full unpack.
 */
package com.renverel.android.tools;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.util.Log;

import androidx.core.content.pm.PackageInfoCompat;

import com.ea.games.simsfreeplay.GameActivity;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.zip.ZipEntry;
import java.util.zip.ZipInputStream;

/**
 * Pre-launch task that unpacks the bootstrap zip bundled in the assets into the game's storage
 * directory, showing its progress on the launch progress bar. The installed version (the app's
 * version code) is recorded, so later launches skip the install until the app changes or
 * setBootstrapVersionSetting(context, null) clears the record.
 */
public final class ZipInstallerTask extends PreLaunchManager.ILaunchTask
{
    /**
     * Used both as the log tag and as the worker thread's name.
     */
    private static final String TAG = "ZipInstallerTask";

    /** The bundled archive in the assets; its entries sit under published_bootstrap/. */
    public static final String BOOTSTRAP_ASSET = "published_bootstrap.zip";
    /**
     * Key in the PREFS_NAME preferences; its value is the version code as a decimal string, for
     * example "1234".
     */
    private static final String BOOTSTRAP_VERSION_SETTING = "BootstrapVersion";

    /**
     * These three are set by initialize, which must run before start.
     */
    private PreLaunchManager mManager;
    private GameActivity mActivity;
    private AndroidTools mTools;

    /** Records the installed bootstrap version; null forgets it, so the next launch installs again. */
    public static void setBootstrapVersionSetting(Context context, String version)
    {
        SharedPreferences.Editor editor = context.getSharedPreferences(GameActivity.PREFS_NAME, Context.MODE_PRIVATE).edit();
        if (version == null)
            editor.remove(BOOTSTRAP_VERSION_SETTING);
        else
            editor.putString(BOOTSTRAP_VERSION_SETTING, version);
        // commit writes synchronously, so the record is stored before the worker goes on to report
        // completion.
        editor.commit();
    }

    @Override
    public void initialize(PreLaunchManager manager, GameActivity activity, AndroidTools tools)
    {
        mManager = manager;
        mActivity = activity;
        mTools = tools;
    }

    @Override
    public void start()
    {
        final String version;
        try
        {
            // The long version code becomes a decimal string so it can be compared with the stored
            // string.
            version = Long.toString(PackageInfoCompat.getLongVersionCode(
                    mActivity.getPackageManager().getPackageInfo(mActivity.getPackageName(), 0)));
        }
        catch (PackageManager.NameNotFoundException e)
        {
            // If the package info can't be read, the task reports failure and installs nothing.
            mManager.onTaskExecutionFailed();
            return;
        }

        String installed = mActivity.getSharedPreferences(GameActivity.PREFS_NAME, Context.MODE_PRIVATE)
                .getString(BOOTSTRAP_VERSION_SETTING, null);
        // Calling equals on the current version covers a missing record: installed is then null
        // and the install runs. For example, a stored "1234" with current version 1234 skips the
        // install; after an update to 1235 the zip is unpacked again.
        if (version.equals(installed))
        {
            mManager.onTaskExecutionCompleted();
            return;
        }

        // Entry paths from the archive are resolved under this directory from AndroidTools.
        final File storageDir = new File(mTools.getExternalStorageDir());
        // Installed over an earlier bootstrap (an app update or rerunBootstrapOnNextLoad): the
        // engine then deletes the assets it has.
        if (new File(storageDir, "published_bootstrap").exists())
            mTools.setShouldDeleteAllAssets();
        // The bar is shown on the calling thread before the worker starts; the worker hides it
        // after a successful install.
        mActivity.displayProgressBar(true);
        // The unpack runs on its own thread, so start returns at once; the manager callbacks below
        // are made from that thread.
        new Thread(new Runnable()
        {
            public void run()
            {
                try
                {
                    install(storageDir);
                    // The version is recorded only after every entry is written, so an interrupted
                    // install leaves no record and the next launch starts over.
                    setBootstrapVersionSetting(mActivity, version);
                    mActivity.displayProgressBar(false);
                    mManager.onTaskExecutionCompleted();
                }
                catch (IOException e)
                {
                    // IOException covers a missing asset, a corrupt archive and write errors; the
                    // version stays unrecorded.
                    Log.e(TAG, "Installing " + BOOTSTRAP_ASSET + " failed", e);
                    mManager.onTaskExecutionFailed();
                }
            }
        }, TAG).start();
    }

    /** Unpacks the archive into storageDir, reporting the compressed bytes done against the archive's size. */
    private void install(File storageDir) throws IOException
    {
        // Closed through the ZipInputStream that wraps it, in the finally below.
        InputStream asset = mActivity.getAssets().open(BOOTSTRAP_ASSET);
        // The total is what available() reports once the asset is open; max(1, …) keeps the
        // progress maximum at least 1 when it reports 0.
        final int total = Math.max(1, asset.available());
        // Running sum of compressed entry sizes, kept as a long and clamped to total when posted.
        long done = 0;
        // One 64 KiB buffer reused for every entry.
        byte[] buffer = new byte[64 * 1024];

        ZipInputStream zip = new ZipInputStream(asset);
        try
        {
            for (ZipEntry entry = zip.getNextEntry(); entry != null; entry = zip.getNextEntry())
            {
                // Entry names are relative: "published_bootstrap/a/b.dat" becomes
                // storageDir/published_bootstrap/a/b.dat.
                File file = new File(storageDir, entry.getName());
                // Directory entries are only created. File entries make their own parent
                // directories below, so archives without directory entries still unpack.
                if (entry.isDirectory())
                {
                    file.mkdirs();
                    continue;
                }
                file.getParentFile().mkdirs();
                // FileOutputStream truncates a file left by an earlier install.
                OutputStream out = new FileOutputStream(file);
                try
                {
                    // read returns -1 at the end of the current entry, which ends the copy;
                    // getNextEntry then moves to the next one.
                    for (int n = zip.read(buffer); n > 0; n = zip.read(buffer))
                        out.write(buffer, 0, n);
                }
                finally
                {
                    // Closed even when a write fails, before the IOException leaves install.
                    out.close();
                }
                // Counting compressed bytes keeps progress on the archive's scale. For example,
                // with total 1000 and entries of 300 and 800 compressed bytes, it posts 300/1000,
                // then min(1100, 1000) = 1000/1000.
                done += entry.getCompressedSize();
                postProgress((int) Math.min(done, total), total);
            }
        }
        finally
        {
            // Closing the ZipInputStream also closes the asset stream it wraps.
            zip.close();
        }
        // A final full bar, whatever the sum of the entries reached.
        postProgress(total, total);
    }

    private void postProgress(final int value, final int max)
    {
        // Each update is posted to the UI thread; value and max are final copies captured by the
        // runnable.
        mActivity.runOnUiThread(new Runnable()
        {
            public void run()
            {
                mActivity.setPreLaunchManagerProgress(value, max);
            }
        });
    }

    /**
     * Lifecycle events don't reach the worker thread: it is neither paused nor stopped.
     */
    @Override
    public void onResume()
    {
    }

    @Override
    public void onPause()
    {
    }

    @Override
    public void onDestroy()
    {
    }
}
