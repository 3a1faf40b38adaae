// Stand-in for the Tapjoy SDK's TJPlacement: requests a placement's content and shows it, on the main thread.
package com.tapjoy;

import android.os.Handler;
import android.os.Looper;

public class TJPlacement {
    private final String mName;
    private final TJPlacementListener mListener;
    private final Handler mMainHandler = new Handler(Looper.getMainLooper());
    private volatile boolean mContentReady;

    TJPlacement(String name, TJPlacementListener listener) {
        mName = name;
        mListener = listener;
    }

    public String getName() {
        return mName;
    }

    /**
     * Succeeds whenever Tapjoy is connected, without any network request, unlike the Tapjoy SDK,
     * which fetches content.
     */
    public void requestContent() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!Tapjoy.isConnected()) {
                    mListener.onRequestFailure(TJPlacement.this, new TJError(-1, "Tapjoy is not connected"));
                    return;
                }
                mContentReady = true;
                mListener.onContentReady(TJPlacement.this);
            }
        });
    }

    public boolean isContentReady() {
        return mContentReady;
    }

    /** Shows the ready content until the user closes it; content that is not ready shows nothing. */
    public void showContent() {
        mMainHandler.post(new Runnable() {
            @Override
            public void run() {
                if (!mContentReady) {
                    return;
                }
                mContentReady = false;
                // Nothing is displayed here; show and dismiss are reported back to back.
                mListener.onContentShow(TJPlacement.this);
                mListener.onContentDismiss(TJPlacement.this);
            }
        });
    }
}
