/*
 * Static entry points that pass profiling events at profile level to native code. There are
 * instant events and the begin and end halves of duration events. The overloads differ only in the
 * optional extraInfo and parentEvent strings, and absent values are passed as null.
 * profileEventEnd carries only the level, so callers pair each begin with one end, as
 * DownloadService does in copyStream and runRequest.
 */
package com.ea.games.simsfreeplay;

import androidx.annotation.Keep;

@Keep
public final class EventRecorder {

    public static final int EVENT_LEVEL_NONE = 0;
    public static final int EVENT_LEVEL_PROFILE = 1;

    /**
     * Type codes given to the native recorder; the shown methods send only INSTANT and
     * DURATION_BEGIN, while ends go through recordEventDurationEnd.
     */
    public static final int EVENT_TYPE_INVALID = 0;
    public static final int EVENT_TYPE_DURATION_BEGIN = 1;
    public static final int EVENT_TYPE_DURATION_END = 2;
    public static final int EVENT_TYPE_DURATION = 3;
    public static final int EVENT_TYPE_INSTANT = 4;
    public static final int EVENT_TYPE_COUNTER = 5;
    public static final int EVENT_TYPE_ASYNC_BEGIN = 6;
    public static final int EVENT_TYPE_ASYNC_END = 7;
    public static final int EVENT_TYPE_ASYNC_INSTANT = 8;
    public static final int EVENT_TYPE_FLOW_BEGIN = 9;
    public static final int EVENT_TYPE_FLOW_END = 10;
    public static final int EVENT_TYPE_FLOW_INSTANT = 11;
    public static final int EVENT_TYPE_SAMPLE = 12;
    public static final int EVENT_TYPE_OBJECT_CREATED = 13;
    public static final int EVENT_TYPE_OBJECT_SNAPSHOT = 14;
    public static final int EVENT_TYPE_OBJECT_DESTROYED = 15;
    public static final int EVENT_TYPE_METADATA = 16;

    /**
     * DownloadService passes null as the category.
     */
    public static void profileEvent(String category, String name) {
        recordEvent(EVENT_LEVEL_PROFILE, EVENT_TYPE_INSTANT, category, name, null, null);
    }

    public static void profileEvent(String category, String name, String extraInfo) {
        recordEvent(EVENT_LEVEL_PROFILE, EVENT_TYPE_INSTANT, category, name, extraInfo, null);
    }

    public static void profileEvent(String category, String name, String extraInfo, String parentEvent) {
        recordEvent(EVENT_LEVEL_PROFILE, EVENT_TYPE_INSTANT, category, name, extraInfo, parentEvent);
    }

    public static void profileEventBegin(String category, String name) {
        recordEvent(EVENT_LEVEL_PROFILE, EVENT_TYPE_DURATION_BEGIN, category, name, null, null);
    }

    public static void profileEventBegin(String category, String name, String extraInfo) {
        recordEvent(EVENT_LEVEL_PROFILE, EVENT_TYPE_DURATION_BEGIN, category, name, extraInfo, null);
    }

    public static void profileEventBegin(String category, String name, String extraInfo, String parentEvent) {
        recordEvent(EVENT_LEVEL_PROFILE, EVENT_TYPE_DURATION_BEGIN, category, name, extraInfo, parentEvent);
    }

    public static void profileEventEnd() {
        recordEventDurationEnd(EVENT_LEVEL_PROFILE);
    }

    /**
     * Implemented in native code, and every profile method forwards to one of these two calls.
     */
    private static native void recordEvent(int eventLevel, int eventType, String category, String name, String extraInfo, String parentEvent);

    private static native void recordEventDurationEnd(int eventLevel);
}
