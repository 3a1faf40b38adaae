/*
 * Stands in for an IAdvertising that is not built yet. Every call that changes state goes through
 * run, which queues it while no delegate is set and otherwise applies it at once. delegateTo
 * replays the queue into the delegate before publishing it, so queued calls land first and in
 * their original order. Queries read the delegate and answer false or null until it exists.
 * destroy ends the object: later calls are dropped and a later delegate is destroyed. mQueue
 * doubles as the lock for all three fields.
 */
package csdk.gluads.impl;

import csdk.gluads.IAdvertising;
import csdk.gluads.IAdvertisingListener;
import csdk.gluads.PrivacyStatus;
import csdk.gluads.Reward;
import csdk.gluads.util.IAction1;

import java.util.ArrayList;
import java.util.List;
import java.util.Map;

/**
 * Returned at once while the real ads are built. Calls made before delegateTo are kept and handed
 * on in order, later ones go straight through. Until then nothing is loaded and no reward is
 * known. Once destroyed, calls are dropped, and an advertising delegated later is destroyed.
 */
public class QueuingAdvertising implements IAdvertising {
    /**
     * Locking this list also guards mDelegate and mDestroyed, so checking the delegate and queuing
     * a call happen as one step.
     */
    private final List<IAction1<IAdvertising>> mQueue = new ArrayList<>();
    private IAdvertising mDelegate;
    private boolean mDestroyed;

    /**
     * The drain runs inside the lock, so a call from another thread blocks in run until mDelegate
     * is set and cannot overtake the queued calls.
     */
    public void delegateTo(IAdvertising delegate) {
        synchronized (mQueue) {
            if (!mDestroyed) {
                // Calls made by the queued ones on this thread join the end of the queue.
                while (!mQueue.isEmpty()) {
                    // Taking the head each turn, rather than iterating, picks up calls appended
                    // during apply without a ConcurrentModificationException.
                    mQueue.remove(0).apply(delegate);
                }
                // Published only once the queue is empty; until then run on this thread keeps
                // queuing, so nothing jumps ahead of older calls.
                mDelegate = delegate;
                return;
            }
        }
        // Reached only after destroy, so the late delegate is torn down instead of kept. This runs
        // outside the lock.
        delegate.destroy();
    }

    private IAdvertising delegate() {
        synchronized (mQueue) {
            return mDelegate;
        }
    }

    /**
     * The call is applied outside the lock, so a slow delegate does not block other callers. With
     * no delegate and mDestroyed set, the call is dropped rather than queued.
     */
    private void run(IAction1<IAdvertising> call) {
        IAdvertising delegate;
        synchronized (mQueue) {
            delegate = mDelegate;
            if (delegate == null) {
                if (!mDestroyed) {
                    mQueue.add(call);
                }
                return;
            }
        }
        call.apply(delegate);
    }

    @Override
    public void destroy() {
        IAdvertising delegate;
        synchronized (mQueue) {
            // From here on, run drops calls and delegateTo destroys what it is given.
            mDestroyed = true;
            mQueue.clear();
            delegate = mDelegate;
            // Clearing the field makes isLoaded and getReward answer as if nothing were delegated.
            mDelegate = null;
        }
        if (delegate != null) {
            // Destroyed outside the lock, the same way run applies calls.
            delegate.destroy();
        }
    }

    @Override
    public boolean isLoaded(String adType, String placement, Map<String, Object> extras) {
        IAdvertising delegate = delegate();
        // This is false both before delegateTo and after destroy, since mDelegate is null in each
        // case.
        return delegate != null && delegate.isLoaded(adType, placement, extras);
    }

    @Override
    public Reward getReward(String adType, String placement) {
        IAdvertising delegate = delegate();
        // Null before delegateTo and after destroy.
        return delegate == null ? null : delegate.getReward(adType, placement);
    }

    @Override
    public void load(String adType, String placement, Map<String, Object> extras) {
        run(a -> a.load(adType, placement, extras));
    }

    @Override
    public void discard(String adType, String placement, Map<String, Object> extras) {
        run(a -> a.discard(adType, placement, extras));
    }

    @Override
    public void show(String adType, String placement, Map<String, Object> extras) {
        run(a -> a.show(adType, placement, extras));
    }

    @Override
    public void setUserIdentifier(String customIdentifier, Map<String, Object> extras) {
        run(a -> a.setUserIdentifier(customIdentifier, extras));
    }

    @Override
    public void setCustomProperties(Map<String, Object> customProperties) {
        run(a -> a.setCustomProperties(customProperties));
    }

    @Override
    public void setAdvertisingListener(IAdvertisingListener listener) {
        run(a -> a.setAdvertisingListener(listener));
    }

    @Override
    public void onResume() {
        run(a -> a.onResume());
    }

    @Override
    public void onPause() {
        run(a -> a.onPause());
    }

    @Override
    public void onAdvertisementImpression(String adType, String placement, Map<String, Object> extras) {
        run(a -> a.onAdvertisementImpression(adType, placement, extras));
    }

    @Override
    public void onAdvertisementClick(String adType, String placement, Map<String, Object> extras) {
        run(a -> a.onAdvertisementClick(adType, placement, extras));
    }

    @Override
    public void internal_updatePrivacyStatus(PrivacyStatus status) {
        run(a -> a.internal_updatePrivacyStatus(status));
    }

    @Override
    public void internal_setGemsData(String data, Map<String, Object> extras) {
        run(a -> a.internal_setGemsData(data, extras));
    }

    @Override
    public void internal_onNewSession() {
        run(a -> a.internal_onNewSession());
    }

    @Override
    public void internal_updateAdsFrequency(Map<String, Object> frequencies) {
        run(a -> a.internal_updateAdsFrequency(frequencies));
    }

    @Override
    public void internal_updateRewardList(Map<String, Object> rewards) {
        run(a -> a.internal_updateRewardList(rewards));
    }

    @Override
    public void internal_updateCrossPromotion(String type, Map<String, Object> jsonData, Map<String, Object> extras) {
        run(a -> a.internal_updateCrossPromotion(type, jsonData, extras));
    }
}
