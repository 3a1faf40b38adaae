package com.renverel.android.tools;

/**
 * Debug logging configuration. Logging is disabled, so all log methods do nothing.
 */
public final class DebugTools {
    /** Logging is disabled. */
    public static final boolean LOGGING_ENABLED = false;
    /** Log tag. */
    public static final String TAG = "SIMSFREEPLAY";

    /**
     * Verbose log message; does nothing.
     *
     * @param msg the message.
     */
    public final static void logV(String msg) {
    }

    /**
     * Verbose formatted log message; does nothing.
     *
     * @param msg the format of the message.
     */
    public final static void logV(String msg, Object... args) {
    }

    /**
     * Debug log message; does nothing.
     *
     * @param msg the message.
     */
    public final static void logD(String msg) {
    }

    /**
     * Debug formatted log message; does nothing.
     *
     * @param msg the format of the message.
     */
    public final static void logD(String msg, Object... args) {
    }

    /**
     * Info log message; does nothing.
     *
     * @param msg the message.
     */
    public final static void logI(String msg) {
    }

    /**
     * Info formatted log message; does nothing.
     *
     * @param msg the format of the message.
     */
    public final static void logI(String msg, Object... args) {
    }

    /**
     * Warning log message; does nothing.
     *
     * @param msg the message.
     */
    public final static void logW(String msg) {
    }

    /**
     * Warning formatted log message; does nothing.
     *
     * @param msg the format of the message.
     */
    public final static void logW(String msg, Object... args) {
    }

    /**
     * Error log message; does nothing.
     *
     * @param msg the message.
     */
    public final static void logE(String msg) {
    }

    /**
     * Error formatted log message; does nothing.
     *
     * @param msg the format of the message.
     */
    public final static void logE(String msg, Object... args) {
    }
}
