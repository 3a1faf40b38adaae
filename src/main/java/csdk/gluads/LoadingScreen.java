/*
 * initialize builds an untitled, non-cancellable dialog around a ProgressBar, with a transparent
 * background, and publishes it in a volatile field. show and hide post to the UI thread and read
 * that field there. Repeated shows or hides do nothing extra, since each checks isShowing first.
 */
package csdk.gluads;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.Window;
import android.widget.ProgressBar;

import csdk.gluads.util.Common;

import java.util.concurrent.Callable;

/**
 * A spinner over the game while an ad loads. initialize runs on the UI thread; show and hide may
 * be called from any thread and do nothing before initialize.
 */
public class LoadingScreen {
    private volatile Dialog mDialog;

    public void initialize(Callable<Activity> activityGetter) {
        // Common.call runs the getter; the dialog belongs to the activity it returns.
        Activity activity = Common.call(activityGetter);
        Dialog dialog = new Dialog(activity);
        dialog.requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key can't dismiss the dialog; only hide can.
        dialog.setCancelable(false);
        dialog.setContentView(new ProgressBar(activity));
        dialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        mDialog = dialog;
    }

    public void show() {
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                // Read once into a local, so the null check and the show act on the same dialog
                // even if initialize replaces it in between.
                Dialog dialog = mDialog;
                if (dialog != null && !dialog.isShowing()) {
                    dialog.show();
                }
            }
        });
    }

    public void hide() {
        Common.runOnUIThread(new Runnable() {
            @Override
            public void run() {
                Dialog dialog = mDialog;
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
            }
        });
    }
}
