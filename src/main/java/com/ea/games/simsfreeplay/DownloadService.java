/*
 * Downloads files over HTTP, whole or as byte ranges, on one thread per request with at most ten
 * running at once, and reports each outcome as an event that the caller collects by polling.
 * download queues a request, and processRequests moves it to the active list and starts a thread
 * for runRequest. runRequest writes the body through copyStream and then calls endRequest, which
 * records the event and calls processRequests again to fill the freed slot. Lists and progress
 * counters change inside synchronized(this), while worker threads add byte counts through atomics.
 * A connectivity receiver registered on bind sets ServiceState and cancels active requests when
 * the network is lost or is mobile without permission. While requests run, a one-second timer
 * shows a progress notification.
 */
package com.ea.games.simsfreeplay;

import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Binder;
import android.os.IBinder;
import android.util.Log;

import androidx.annotation.Keep;

import com.ea.ironmonkey.notification.LocalNotification;
import com.renverel.android.tools.AndroidTools;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.InterruptedIOException;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.ArrayDeque;
import java.util.ArrayList;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicInteger;

/**
 Code for asset downloads on Android
 */
@Keep
public class DownloadService extends Service {
    /**
     * updateConnectivityStatus maps both Wi-Fi and Ethernet to WiFi, and any other active network
     * to Mobile.
     */
    public enum NetworkType {
        None,
        Mobile,
        WiFi,
    }
    /**
     * Only Running lets processRequests take a request from the queue.
     */
    public enum ServiceState {
        Running,
        NetworkUnavailable,
        NetworkPermissionRequired,
    };
    /**
     * status is one of the EVENT_ codes, and requestId is the value that download returned.
     */
    public static class DownloadEvent {
        public int status;
        public long requestId;
        public DownloadEvent(int status, long requestId) {
            this.status = status;
            this.requestId = requestId;
        }
    }
    /**
     * rangeStart is inclusive and rangeEnd exclusive, so the header sent is
     * bytes=rangeStart-(rangeEnd-1); both zero means a whole-file download with no Range header.
     * status starts as EVENT_NONE, and a worker thread adds to the two atomic counters that
     * getStreamDiagnostics reads.
     */
    public static class DownloadRequest {
        public long id;
        public String filePath;
        public String url;
        public int rangeStart;
        public int rangeEnd;
        public Thread thread;
        public int status;
        public AtomicInteger bytesExpected = new AtomicInteger();
        public AtomicInteger bytesReceived = new AtomicInteger();
    }
    /**
     * A plain copy of one request's counters, taken under the lock.
     */
    public static class StreamStats {
        public int bytesExpected;
        public int bytesReceived;
    }

    private static final String TAG = "DownloadService";
    private final IBinder binder = new DownloadBinder();
    private Timer notificationTimer;
    private final int maxConcurrentRequests = 10;
    /**
     * Guarded by the service's monitor; requests leave it only through processRequests or cancel.
     */
    private ArrayDeque<DownloadRequest> queuedRequests = new ArrayDeque<DownloadRequest>();
    private ArrayList<DownloadRequest> activeRequests = new ArrayList<DownloadRequest>();
    /**
     * Counts bytes already on disk plus bytes received, over all requests, since the last
     * getAndResetDownloadedBytes.
     */
    private AtomicInteger downloadedBytesTally = new AtomicInteger();
    /**
     * Sum of the range lengths passed to download; cancelAllRequests sets it back to zero.
     */
    private int totalDownloadedBytesRequested = 0;
    /**
     * This and totalDownloadBytes feed the notification: UpdateDownloadBytes sets both, and
     * endRequest adds each completed range length to this one.
     */
    private int currentDownloadedBytes = 0;
    private int totalDownloadBytes = 0;
    private long nextId = 1;
    private boolean mobileDataAllowed = false;// set to true if user has allowed using cellular data

    /**
     * The same codes serve as request status values; EVENT_NONE marks a request whose thread has
     * not yet run.
     */
    public final int EVENT_NONE = -1;
    public final int EVENT_COMPLETED = 0;
    public final int EVENT_FAILURE = 1;
    public final int EVENT_NETWORK_PERMISSION_REQUIRED = 2;
    public final int EVENT_NETWORK_UNAVAILABLE = 3;
    public final int EVENT_CANCELLED = 4;
    public final int EVENT_FAILED_RANGE_REQUESTS_UNAVAILABLE = 5;
    public final int EVENT_FAILED_NOT_FOUND = 6;

    private ArrayList<DownloadEvent> downloadEvents = new ArrayList<DownloadEvent>();
    private ServiceState serviceState = ServiceState.Running;
    private NetworkConnectivityReceiver receiver;

    private String notificationLocale = "en";
    /**
     * updateNotification fills {0}, {1} and {2} by plain string replacement.
     */
    private String notificationProgressMessageFormat = "Downloading...  {0} MB / {1} MB   ({2}%)";
    private String notificationCompleteMessage = "Download complete";
    private String notificationStoppedMessage = "Download stopped";

    /**
     * Sets the status and interrupts each active request, but leaves it in activeRequests until
     * its thread reaches endRequest; queued requests are untouched. Returns true if any request
     * was active.
     */
    private boolean cancelAllRequests(int status) {
        synchronized (this) {
            boolean cancelled = activeRequests.size() != 0;
            for (DownloadRequest request : activeRequests) {
                request.status = status;
                if (request.thread != null) {
                    request.thread.interrupt();
                }
            }
            totalDownloadedBytesRequested = 0;
            return cancelled;
        }
    }

    /**
     * Callers remove the request from activeRequests themselves; its thread still ends through
     * endRequest, which reports EVENT_CANCELLED.
     */
    private void cancelRequest(DownloadRequest request) {
        request.status = EVENT_CANCELLED;
        if (request.thread != null) {
            request.thread.interrupt();
        }
    }

    /**
     * Returns null, not an empty array, for an empty list; otherwise it copies and then empties
     * the list, so [3, 7] gives {3, 7} and leaves the list empty.
     */
    private static long[] clearToLongArray(ArrayList<Long> list) {
        if (list.isEmpty()) {
            return null;
        } else {
            long[] array = new long[list.size()];
            for (int i = 0; i < array.length; i++) {
                array[i] = list.get(i);
            }
            list.clear();
            return array;
        }
    }

    /**
     * The tallies are updated after every 8192-byte chunk so progress is visible during the
     * transfer, not only when it ends. Socket reads do not end on an interrupt, so a cancelled
     * request stops at the next chunk, before writing it.
     */
    private int copyStream(DownloadRequest request, InputStream in, OutputStream out) throws IOException {
        EventRecorder.profileEventBegin(null, "copyStream");
        byte[] data = new byte[8192];
        int numRead,
        tot=0;
        try {
            while ((numRead = in.read(data)) != -1) {
                // Thread.interrupted also clears the flag; the exception reaches runRequest's
                // catch, and the request keeps the status the cancel set.
                if (Thread.interrupted()) throw new InterruptedIOException("cancelled");
                EventRecorder.profileEventBegin(null, "write");
                // The tallies grow before the write, so bytes are counted even if that write then
                // throws.
                downloadedBytesTally.addAndGet(numRead);
                request.bytesReceived.addAndGet(numRead);
                out.write(data, 0, numRead);
                tot += numRead;
                EventRecorder.profileEventEnd();
            }
        } finally {
            EventRecorder.profileEventEnd();
        }
        return tot;
    }

    /**
     * Every outcome, cancels included, adds one event. A completed whole-file request adds 0 to
     * currentDownloadedBytes, because its range is 0 to 0.
     */
    private void endRequest(DownloadRequest request) {
        synchronized (this) {
            if (request.status == EVENT_COMPLETED) {
                currentDownloadedBytes += request.rangeEnd - request.rangeStart;
            } else if (request.status == EVENT_CANCELLED) {
                // nothing to record
            } else {
                Log.e(TAG, request.url + " failed");
            }
            downloadEvents.add(new DownloadEvent(request.status, request.id));
            activeRequests.remove(request);
        }
        // Called outside the lock so that the next queued request starts in the slot this one
        // freed.
        processRequests();
    }

    /**
     * Starts at most one queued request per call, and none unless the service is Running. Each
     * download call and each finished request calls this, which keeps up to
     * maxConcurrentRequests threads busy. The thread is started outside the lock.
     */
    private void processRequests() {
        DownloadRequest requestToStart = null;
        synchronized (this) {
            if (serviceState == ServiceState.Running && activeRequests.size() < maxConcurrentRequests && !queuedRequests.isEmpty()) {
                requestToStart = queuedRequests.remove();
                activeRequests.add(requestToStart);
            }
            // startNotificationTimer does nothing while a timer already runs; the timer stops only
            // when nothing started and nothing is active.
            if (requestToStart != null) {
                startNotificationTimer();
            } else if (activeRequests.isEmpty()) {
                // Rechecks the network when the service goes idle, so serviceState is current for
                // the next download.
                updateConnectivityStatus();
                stopNotificationTimer();
            }
        }
        if (requestToStart != null) {
            startRequest(requestToStart);
        }
    }

    /**
     * Runs on the request's own thread. Example: range 100 to 300 with 50 bytes already in the
     * file gives expectedLen 200, then rangeStart 150, expectedLen 150, the header bytes=150-299,
     * and the file opened for append.
     */
    private void runRequest(DownloadRequest request) {
        int expectedLen = request.rangeEnd - request.rangeStart,
        rangeStart = request.rangeStart,
        rangeEnd = request.rangeEnd;
        boolean partial = rangeStart != 0 || rangeEnd != 0;
        InputStream inputStream = null;
        OutputStream outputStream = null;
        HttpURLConnection urlConnection = null;

        // bytesExpected gets the full range length, before any adjustment for a resume.
        request.bytesExpected.addAndGet(expectedLen);
        EventRecorder.profileEventBegin(null, "runRequest", request.filePath);
        // Any path below that does not set another status is reported as a failure. A request
        // cancelled before its thread got here keeps the cancel's status.
        if (request.status == EVENT_NONE) request.status = EVENT_FAILURE;

        try {
            File file = new File(request.filePath);
            file.getParentFile().mkdirs();
            int existingSize = (int) file.length();
            // Only range requests can be found complete on disk, because a whole-file request has
            // expectedLen 0.
            if (partial && existingSize == expectedLen) {
                // Already downloaded
                downloadedBytesTally.addAndGet(existingSize);
                request.status = EVENT_COMPLETED;
            } else {
                // A file longer than the range is not resumed: rangeStart stays unchanged, so the
                // file is opened without append and overwritten.
                if (existingSize < expectedLen) {
                    downloadedBytesTally.addAndGet(existingSize);
                    rangeStart += existingSize;
                    expectedLen -= existingSize;
                }

                URL url = new URL(request.url);
                urlConnection = (HttpURLConnection) url.openConnection();
                urlConnection.setConnectTimeout(30000);
                urlConnection.setReadTimeout(30000);
                if (partial) {
                    String rangeHeader = "bytes=" + rangeStart + "-" + (rangeEnd - 1);
                    urlConnection.setRequestProperty("Range", rangeHeader);
                }
                // HttpURLConnection.getInputStream throws for 4xx and 5xx responses, so those
                // codes reach the catch block, not the else branch.
                inputStream = urlConnection.getInputStream();
                int responseCode = urlConnection.getResponseCode();
                // A 2xx answer to a ranged request without Content-Range means the server sent the
                // whole body, so it is refused, not written into the file.
                boolean rangeIgnored = urlConnection.getHeaderField("Content-Range") == null && partial;
                boolean success = responseCode >= 200 && responseCode < 300;
                if (success && !rangeIgnored) {
                    // Append mode only when resuming, that is when existing bytes moved rangeStart
                    // forward.
                    outputStream = new FileOutputStream(file, rangeStart != request.rangeStart);
                    int bytesReceived = copyStream(request, inputStream, outputStream);
                    // Only range requests check the byte count; on a mismatch the status stays
                    // EVENT_FAILURE, or the cancel's status.
                    if (partial && bytesReceived != expectedLen) {
                        Log.e(TAG, request.url + ": incorrect number of bytes downloaded (expected " + expectedLen + ", received " + bytesReceived + ")");
                    } else if (request.status == EVENT_FAILURE) {
                        // A cancel that came after the last chunk keeps its status.
                        request.status = EVENT_COMPLETED;
                    }
                } else {
                    // Any other code, such as an unfollowed 3xx, leaves the status as
                    // EVENT_FAILURE.
                    if (success && rangeIgnored) {
                        request.status = EVENT_FAILED_RANGE_REQUESTS_UNAVAILABLE;
                        Log.e(TAG, request.url + ": asked for range request but was not given Content-Range");
                    }
                    Log.e(TAG, request.url + ": responseCode=" + responseCode + " (" + urlConnection.getResponseMessage() + ")");
                }
            }
        } catch (Exception e) {
            // A 404 becomes EVENT_FAILED_NOT_FOUND. If the response code cannot be read at all,
            // the failure is only logged and the status stays as it was.
            try {
                Log.e(TAG, request.url + ": respCode=" + urlConnection.getResponseCode());
                if (urlConnection.getResponseCode() == HttpURLConnection.HTTP_NOT_FOUND) {
                    request.status = EVENT_FAILED_NOT_FOUND;
                    Log.e(TAG, request.url + ": requested asset was not found");
                }
            } catch (Exception e2) {
                Log.e(TAG, request.url + ": failed to get response code: " + e.getClass().toString() + " (" + e.getMessage() + ")");
            }
            Log.e(TAG, request.url + ": " + e.getClass().toString() + " (" + e.getMessage() + ")");
        } finally {
            try {
                if (inputStream != null) {
                    inputStream.close();
                }
            } catch (IOException e) {
                // Ignore
            }
            try {
                if (outputStream != null) {
                    outputStream.close();
                }
            } catch (IOException e) {
                // Ignore
            }
            if (urlConnection != null) {
                urlConnection.disconnect();
            }
            // Runs on every path, so each started request reports exactly one event and frees its
            // slot.
            endRequest(request);
            EventRecorder.profileEventEnd();
        }
    }

    /**
     * Does nothing while no activity exists. Exceptions are logged, not thrown, so one failed post
     * does not kill the timer thread.
     */
    private void showNotification(String progressMessage) {
        try {
            if (AndroidTools.getActivity() != null) {
                LocalNotification.issueNotification(AndroidTools.getActivity(), notificationLocale,
                    "SIMSASSETDOWNLOADPROGRESS", progressMessage, "", "", "",
                    LocalNotification.GetDownloadsChannelId(AndroidTools.getActivity().getApplicationContext()));
            }
        } catch (Exception e) {
            Log.e(TAG, ": failed to showNotification: " + e.getClass().toString() + " (" + e.getMessage() + ")");
        }
    }

    /**
     * Fires at once and then every second on the timer's own thread; no second timer is created
     * while one exists.
     */
    private void startNotificationTimer() {
        if (notificationTimer == null) {
            notificationTimer = new Timer();
            notificationTimer.schedule(new TimerTask() {
                public void run() {
                    updateNotification();
                }
            }, 0, 1000);
        }
    }

    /**
     * Each request gets a new thread; cancelRequest interrupts the thread stored here.
     */
    private void startRequest(DownloadRequest request) {
        request.thread = new Thread(new Runnable() {
            public void run() {
                runRequest(request);
            }
        });
        request.thread.start();
    }

    /**
     * Chooses the final message from serviceState at the moment the timer stops: complete while
     * Running, stopped otherwise.
     */
    private void stopNotificationTimer() {
        if (notificationTimer != null) {
            notificationTimer.cancel();
            notificationTimer = null;
            if (serviceState == ServiceState.Running) {
                showNotification(notificationCompleteMessage);
            } else {
                showNotification(notificationStoppedMessage);
            }
        }
    }

    /**
     * Leaves serviceState unchanged when there is no ConnectivityManager.
     */
    private void updateConnectivityStatus() {
        ConnectivityManager cm = (ConnectivityManager)getSystemService(Context.CONNECTIVITY_SERVICE);
        if (cm == null) return;
        NetworkInfo info = cm.getActiveNetworkInfo();
        if (info == null) {
            onConnectionChanged(NetworkType.None);
        } else {
            int netType = info.getType();
            if (netType == ConnectivityManager.TYPE_WIFI || netType == ConnectivityManager.TYPE_ETHERNET) {
                onConnectionChanged(NetworkType.WiFi);
            } else {
                onConnectionChanged(NetworkType.Mobile);
            }
        }
    }

    /**
     * Example: 25 MB of 100 MB gives "25.00", "100.00" and "25". %,.2f adds the default locale's
     * grouping separators, and the message is shown only while Running.
     */
    private void updateNotification() {
        synchronized (this) {
            double totalDownloadedMB = currentDownloadedBytes / 1024.0 / 1024.0;
            double totalTargetMB = totalDownloadBytes / 1024.0 / 1024.0;
            String progressMessage = notificationProgressMessageFormat
                .replace("{0}", String.format("%,.2f", totalDownloadedMB))
                .replace("{1}", String.format("%,.2f", totalTargetMB))
                .replace("{2}", String.format("%d", (int)(totalDownloadedMB / totalTargetMB * 100)));
                if (serviceState == ServiceState.Running) {
                    showNotification(progressMessage);
                }
        }
    }

    /**
     * The caller supplies both totals; endRequest later adds completed range lengths to the
     * current value.
     */
    public void UpdateDownloadBytes(int currentDownloadedBytes, int totalDownloadBytes)
    {
        synchronized (this) {
            this.currentDownloadedBytes = currentDownloadedBytes;
            this.totalDownloadBytes = totalDownloadBytes;
        }
    }

    /**
     * An active request is interrupted and removed at once, and its thread still posts an
     * EVENT_CANCELLED event. A queued request is dropped with no event, and an unknown id does
     * nothing.
     */
    public void cancel(long requestId){
        synchronized (this) {
            for (DownloadRequest r : activeRequests) {
                if (r.id == requestId) {
                    cancelRequest(r);
                    activeRequests.remove(r);
                    return;
                }
            }
            for (DownloadRequest r : queuedRequests) {
                if (r.id == requestId) {
                    queuedRequests.remove(r);
                    return;
                }
            }
        }
    }

    /**
     * Returns an id starting at 1. The request starts immediately if a slot is free and the
     * service is Running; otherwise it waits in the queue.
     */
    public long download(String filePath, String url, int rangeStart, int rangeEnd) {
        DownloadRequest request = new DownloadRequest();
        request.id = nextId++;
        request.filePath = filePath;
        request.url = url;
        request.rangeStart = rangeStart;
        request.rangeEnd = rangeEnd;
        request.status = EVENT_NONE;
        synchronized (this) {
            // A whole-file request, with range 0 to 0, adds nothing.
            totalDownloadedBytesRequested += (rangeEnd - rangeStart);
            queuedRequests.offer(request);
        }
        processRequests();
        return request.id;
    }

    /**
     * getAndSet reads and zeroes in one atomic step, so bytes added between calls are not lost.
     */
    public int getAndResetDownloadedBytes() {
        return downloadedBytesTally.getAndSet(0);
    }

    /**
     * Returns null when there are none; each event is handed out once, because the list is cleared
     * after copying.
     */
    public DownloadEvent[] getDownloadEvents() {
        synchronized (this) {
            DownloadEvent[] events;
            if (downloadEvents.isEmpty()) {
                events = null;
            } else {
                events = downloadEvents.toArray(new DownloadEvent[downloadEvents.size()]);
                downloadEvents.clear();
            }
            return events;
        }
    }

    public boolean getMobileDataAllowed() {
        return mobileDataAllowed;
    }

    public int getQueuedStreams() {
        synchronized (this) {
            return queuedRequests.size();
        }
    }

    public ServiceState getStatus() {
        return serviceState;
    }

    /**
     * One entry per active request, in the order of activeRequests.
     */
    public StreamStats[] getStreamDiagnostics() {
        synchronized (this) {
            StreamStats[] stats = new StreamStats[activeRequests.size()];
            int i = 0;
            for (DownloadRequest r : activeRequests) {
                stats[i] = new StreamStats();
                stats[i].bytesExpected = r.bytesExpected.get();
                stats[i].bytesReceived = r.bytesReceived.get();
                i++;
            }
            return stats;
        }
    }

    /**
     * If the timer is running, stopping it first posts the complete or stopped message, and then
     * the notification is cancelled.
     */
    public void hideNotification() {
        synchronized (this) {
            stopNotificationTimer();
            LocalNotification.cancelAssetDownloadNotification(AndroidTools.getActivity());
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        // A new receiver replaces the previous one on every bind. Its constructor evaluates
        // connectivity at once, so serviceState is current before the binder is returned.
        if (receiver != null) unregisterReceiver(receiver);
        receiver = new NetworkConnectivityReceiver(this);
        registerReceiver(receiver, new IntentFilter("android.net.conn.CONNECTIVITY_CHANGE"));
        return binder;
    }

    @Override
    public void onDestroy() {
        // Unregisters the receiver registered in onBind, if any.
        if (receiver != null) unregisterReceiver(receiver);
        super.onDestroy();
    }

    public void onConnectionChanged(NetworkType state) {
        switch (state) {
            case None:
                serviceState = ServiceState.NetworkUnavailable;
                break;
            case Mobile:
                serviceState = (mobileDataAllowed) ? ServiceState.Running : ServiceState.NetworkPermissionRequired;
                break;
            case WiFi:
                serviceState = ServiceState.Running;
                // Leaving for Wi-Fi clears the mobile permission, so it must be granted again
                // after the next switch to mobile data.
                mobileDataAllowed = false;
                break;
        }
        // Only active requests are interrupted. Queued ones stay queued until the service runs
        // again.
        if (serviceState == ServiceState.NetworkUnavailable) {
            if (cancelAllRequests(EVENT_NETWORK_UNAVAILABLE)) {
                showNotification(notificationStoppedMessage);
            }
        } else if (serviceState == ServiceState.NetworkPermissionRequired) {
            if (cancelAllRequests(EVENT_NETWORK_PERMISSION_REQUIRED)) {
                showNotification(notificationStoppedMessage);
            }
        } else {
            startQueuedRequests();
        }
    }

    /**
     * Fills the free slots from the queue once the service runs again.
     */
    private void startQueuedRequests() {
        // Each processRequests call starts at most one request, so this loops until the slots are
        // filled or the queue is empty.
        for (int i = 0; i < maxConcurrentRequests && getQueuedStreams() > 0; i++) {
            processRequests();
        }
    }

    /**
     * This does not restart requests that were cancelled for lack of permission. They must be
     * requested again. Queued requests start.
     */
    public void setMobileDataAllowed(boolean allowed) {
        mobileDataAllowed = allowed;
        if (serviceState == ServiceState.NetworkPermissionRequired) {
            serviceState = ServiceState.Running;
            startQueuedRequests();
        }
    }

    /**
     * The progress format should hold the {0}, {1} and {2} placeholders that updateNotification
     * replaces.
     */
    public void setupNotification(String locale, String downloadProgressMessageFormat, String notificationStoppedMessage, String notificationCompleteMessage) {
        synchronized (this) {
            this.notificationLocale = locale;
            this.notificationProgressMessageFormat = downloadProgressMessageFormat;
            this.notificationStoppedMessage = notificationStoppedMessage;
            this.notificationCompleteMessage = notificationCompleteMessage;
        }
    }

    /**
     * Gives bound clients the service instance itself.
     */
    public class DownloadBinder extends Binder {
        public DownloadService getService() {
            return DownloadService.this;
        }
    }

    /**
     * Ignores the intent's contents and asks for the current active network each time; the
     * constructor runs this check once with a null intent.
     */
    public class NetworkConnectivityReceiver extends BroadcastReceiver {
        public DownloadService service;

        public NetworkConnectivityReceiver(DownloadService service) {
            this.service = service;
            onReceive(service, null);
        }

        @Override
        public void onReceive(Context context, Intent intent) {
            service.updateConnectivityStatus();
        }
    }
}
