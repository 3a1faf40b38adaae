package com.ea.games.simsfreeplay;

import android.content.Context;
import android.hardware.Sensor;
import android.hardware.SensorEvent;
import android.hardware.SensorEventListener;
import android.hardware.SensorManager;

import androidx.annotation.Keep;

import com.renverel.android.tools.AndroidTools;

/**
 * Listens to the rotation vector sensor and forwards its values to native code.
 */
@Keep
public final class MotionData {

    /**
     * Reference to the SensorManager.
     */
    private static SensorManager mSensorManager;

    /**
     * Sensor capable of reporting the user's motion.
     */
    private static Sensor mSensor;

    /**
     * Listener instance that will receive motion data as it is reported.
     */
    private static SensorEventListener mListener;
    
    /**
     * Receiver method in native code for the rotation vector components.
     */
    private static native void onSensorChanged(float X, float Y, float Z, float W);

    /**
     * Start receiving sensor data.
     */
    @Keep
    public static void start() {
        // Get a reference to the motion sensor
        mSensorManager = (SensorManager)AndroidTools.getActivity().getSystemService(Context.SENSOR_SERVICE) ;

        // Null on devices without a rotation-vector sensor. Events arrive at SENSOR_DELAY_GAME
        // rate. Each one passes values[0] to values[3] to native code as X, Y, Z, W, the vector
        // and scalar parts of the rotation quaternion.
        mSensor = mSensorManager.getDefaultSensor(Sensor.TYPE_ROTATION_VECTOR);

        // Create a listener instance that will receive results
        mListener = new MotionSensorListener();

        // Register the listener instance with the SensorManager
        mSensorManager.registerListener(
           mListener,
           mSensor,
           SensorManager.SENSOR_DELAY_GAME);
   }

    /**
     * Stop receiving sensor data.
     */
    @Keep
    public static void stop() {
        // Unregister the listener instance with the SensorManager
        mSensorManager.unregisterListener(mListener);
        // stop must follow a start. It dereferences mSensorManager, which is nulled below, so stop
        // without start, or a second stop, throws NullPointerException.
        mSensor = null;
        mSensorManager = null;
    }

    /**
     * Listener class to receive sensor data and package it up for C++ processing
     */
    public static class MotionSensorListener implements SensorEventListener {

        /**
         * Callback when sensor values are reported.
         */
        @Override
         public void onSensorChanged(SensorEvent event) {
                 // Pass the data to native code
                 MotionData.onSensorChanged(
                     event.values[0], event.values[1], event.values[2], event.values[3]);
         }

         /**
          * Callback when sensor accuracy changed.
          */
         @Override
         public void onAccuracyChanged(Sensor sensor, int accuracy) {
             // Possible values are:
             // SensorManager.SENSOR_STATUS_ACCURACY_LOW
             // SensorManager.SENSOR_STATUS_ACCURACY_MEDIUM
             // SensorManager.SENSOR_STATUS_ACCURACY_HIGH
         }
    };
    
}
