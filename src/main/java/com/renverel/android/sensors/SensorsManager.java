package com.renverel.android.sensors;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;
import android.view.OrientationEventListener;
import android.view.Surface;

import androidx.annotation.Keep;

import com.renverel.android.main.ndkActivity.NdkActivity;

import java.lang.reflect.Method;

/**
 * Common class to manage sensors and call corresponding function in C.
 */
@Keep
public final class SensorsManager implements SensorEventListener {
    // Indices into the registered sensors array.
    private static final int TYPE_ACCELEROMETER = 0;
    /**
     * END is the array length, so a new sensor index goes before it and END moves up by one.
     */
    private static final int END = 1;

    private static final boolean DETECT_ORIENTATION_CHANGES = false;

    /** Context object of the app which was used to init this manager. */
    public NdkActivity context = null;

    /** Sensors service object. */
    private SensorManager mSensorManager;

    /** Pause counter; sensors are active only while it is 0. */
    private int mSensorsManagerPaused = 1;

    /** A list of registered sensors. This is the list of sensors to enable when enabling sensors. */
    private final Sensor[] mRegisteredSensors = new Sensor[END];

    /** Used to monitor device orientation changes. May be null if they are not monitored. */
    private OrientationEventListener orientationEventListener = null;

    /** Not used while orientation change detection is disabled. */
    private Method getRotation = null;

    /** Minimum milliseconds between two reports of accelerometer data. */
    private int mMinDelay = Integer.MAX_VALUE;

    /** Rotation telling how the accelerometer axes should be remapped. */
    private int mRotation = Surface.ROTATION_90;

    /** Timestamp in milliseconds of the last reported accelerometer event. */
    private long lastStamp = 0L;

    /** The singleton instance. */
    private static SensorsManager instance;

    /**
     * Get the singleton or create it if it does not exist yet.
     *
     * @param activity The context to access SENSOR_SERVICE.
     *
     * @return the SensorsManager singleton.
     */
    public static SensorsManager getInstance(NdkActivity activity) {
        // Only the first call's activity is used; later calls return that instance and ignore
        // their argument.
        if (instance == null) {
            instance = new SensorsManager(activity);
        }

        return instance;
    }

    /**
     * Constructor.
     *
     * @param activity The context to access SENSOR_SERVICE.
     */
    private SensorsManager(NdkActivity activity) {
        context = activity;
        mSensorManager = (SensorManager)activity.getSystemService(Context.SENSOR_SERVICE);
    }

    /**
     * Increments the pause counter and stops listening to the sensors on the first pause.
     */
    @Keep
    public void onPause() {
        // The counter starts at 1, so a new manager counts as paused. Only the 0 to 1 step
        // unregisters, and nested pauses need the same number of resumes.
        if (mSensorsManagerPaused++ == 0) {
            for (int i = 0; i < mRegisteredSensors.length; i++) {
                mSensorManager.unregisterListener(this, mRegisteredSensors[i]);
            }

            if (orientationEventListener != null) {
                orientationEventListener.disable();
            }
        }
    }

    /**
     * Decrements the pause counter and starts listening to the sensors when it reaches 0.
     */
    @Keep
    public void onResume() {
        // Only the 1 to 0 step registers listeners. Orientation is refreshed first, so mRotation
        // is current before the first event arrives.
        if (--mSensorsManagerPaused == 0) {
            refreshOrientation();

            if (orientationEventListener != null) {
                orientationEventListener.enable();
            }

            for (int i = 0; i < mRegisteredSensors.length; i++) {
                mSensorManager.registerListener(this, mRegisteredSensors[i], SensorManager.SENSOR_DELAY_GAME);
            }
        }
    }

    /**
     * Callback invoked by the {@link SensorManager} when a sensor event is detected.
     *
     * @param event Sensor event. Do not return any reference to it outside the scope of this
     *        function as the object is recycled.
     */
    @Override
    public void onSensorChanged(SensorEvent event){
        // Events already queued before the unregister can still arrive, so they are dropped while
        // paused.
        if (mSensorsManagerPaused != 0) {
            return;
        }

        final Sensor sensor = event.sensor;

        // This is a reference comparison with the Sensor object stored by registerSensor. Events
        // from any other sensor are ignored.
        if (sensor == mRegisteredSensors[TYPE_ACCELEROMETER]) {
            // The timestamp comes in nanoseconds.
            long currentStamp = event.timestamp / 1000000; // To milliseconds.
            // lastStamp starts at 0, so the first event's delta is its whole timestamp in
            // milliseconds.
            long delta = currentStamp - lastStamp;

            // For example, at 60 Hz mMinDelay is 1000 / 60 = 16. An event 20 ms after the last
            // report passes, and one 10 ms after is dropped. At Integer.MAX_VALUE a report needs
            // about 24.8 days of milliseconds since the last one.
            if (delta  < mMinDelay){
                return;
            }

            // This remaps the device axes to the display rotation. ROTATION_90, for example, sends
            // (-y, x, z). Any other value sends nothing, but lastStamp is still advanced.
            switch (mRotation) {
                case Surface.ROTATION_0:
                    // The long delta widens to float, so Math.round(float) gives an int. For
                    // example, 17 ms stays 17.
                    this.didAccelerate(Math.round(delta), event.values[0], event.values[1], event.values[2]);
                    break;

                case Surface.ROTATION_90:
                    this.didAccelerate(Math.round(delta), -event.values[1], event.values[0], event.values[2]);
                    break;

                case Surface.ROTATION_180:
                    this.didAccelerate(Math.round(delta), -event.values[0], -event.values[1], event.values[2]);
                    break;

                case Surface.ROTATION_270:
                    this.didAccelerate(Math.round(delta), event.values[1], -event.values[0], event.values[2]);
                    break;
            }

            // This is reached only after the throttle passes, so dropped events don't restart the
            // interval.
            lastStamp = currentStamp;
        }
    }


    /**
     * Callback invoked by the {@link SensorManager} when the precision of a sensor is changed.
     *
     * @param sensor The Sensor object reference
     * @param accuracy The new precision of the sensor
     */
    @Override
    public void onAccuracyChanged(Sensor sensor, int accuracy) {
    }

    /**
     * Register a sensor with the sensor manager.
     *
     * @param sensorType The type of the sensor to register.
     */
    public void registerSensor(int sensorType) {
        // Only the accelerometer type is stored; other types are ignored. getDefaultSensor returns
        // null when the device has no such sensor.
        switch (sensorType) {
            case Sensor.TYPE_ACCELEROMETER:
                mRegisteredSensors[TYPE_ACCELEROMETER] = mSensorManager.getDefaultSensor(sensorType);
                break;
        }
    }

    /**
     * Sets the frequency of the accelerometer reports.
     *
     * @param updateFrequency the new frequency (0 to disable accelerometer).
     */
    @Keep
    public void setAccelerometerFrequency(int updateFrequency) {
        //  frequency is in hertz and the delay is in milliseconds
        this.mMinDelay = (updateFrequency == 0)
                ? Integer.MAX_VALUE
                : 1000 / updateFrequency;
    }

    /**
     * Refresh the device orientation. Does nothing while orientation change detection is disabled.
     */
    @Keep
    public void refreshOrientation() {
    }

    public native void NativeInit();
    /**
     * delta is the milliseconds since the previous report. x, y and z are already remapped for
     * mRotation.
     */
    public native void didAccelerate(int delta, float x, float y, float z);
}
