/*
 * Races a timer against the bus's answer to one config request. subscribe registers the handler,
 * and requestConfig arms the timer and then publishes the request. Whichever comes first, the
 * timer or an incoming "config" event, calls finish. finish lets only one caller through, stops
 * the timer and leaves the bus, so the callback runs a single time.
 */
package csdk.gluads.eventbus;

import csdk.gluads.util.Common;
import csdk.gluads.util.ConfigUtil;
import csdk.gluads.util.IAction2;

import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;
import java.util.concurrent.atomic.AtomicBoolean;

/**
 * Asks the bus for the ads config ("requestConfig", with the app's own config under "config").
 * The first "config" answer, or the app's own config once the wait is over, goes to the callback,
 * exactly once, with the origin "eventBus" or "app".
 */
public class ConfigGetterEventHandler implements GluEventBus.IEventHandler {
    private final GluEventBus mBus;
    private final Object mToken;
    private final IAction2<String, String> mCallback;
    private final String mOriginConfig;
    private final AtomicBoolean mDone = new AtomicBoolean();
    /**
     * A daemon timer, so a pending wait never keeps the JVM alive; it is used once and cancelled
     * by finish, so requestConfig works only before finish has run.
     */
    private final Timer mTimer = new Timer(true);

    private ConfigGetterEventHandler(GluEventBus bus, Object token, IAction2<String, String> callback, String originConfig) {
        mBus = bus;
        mToken = token;
        mCallback = callback;
        mOriginConfig = originConfig;
    }

    public static ConfigGetterEventHandler subscribe(GluEventBus bus, Object token, IAction2<String, String> callback, String originConfig) {
        ConfigGetterEventHandler ret = new ConfigGetterEventHandler(bus, token, callback, originConfig);
        bus.subscribe(token, ret);
        return ret;
    }

    public void requestConfig(long waitMillis) {
        // The timer is armed before publishing because publish delivers synchronously. A handler
        // that answers at once would run finish and cancel the timer, and scheduling on a
        // cancelled Timer throws IllegalStateException.
        mTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                finish(mOriginConfig, "app");
            }
        }, waitMillis);
        Map<String, Object> data = Common.createMap();
        data.put("config", mOriginConfig);
        mBus.publish(mToken, "requestConfig", data);
    }

    @Override
    public void handleEvent(String action, Map<String, Object> data) {
        if ("config".equals(action)) {
            finish(ConfigUtil.getString(data, "config"), "eventBus");
        }
    }

    private void finish(String config, String origin) {
        // The compare-and-set lets through only the first of the timer thread and the bus thread;
        // any later config answer is ignored.
        if (mDone.compareAndSet(false, true)) {
            mTimer.cancel();
            mBus.unsubscribe(mToken, this);
            mCallback.apply(config, origin);
        }
    }
}
