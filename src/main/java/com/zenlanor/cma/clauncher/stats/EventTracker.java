/*
 * Formats each event as space-separated text, so category "ui", action "tap" and label "ok" log
 * "ui tap ok"; pause and resume log the context's simple class name.
 */
package com.zenlanor.cma.clauncher.stats;

import android.content.Context;
import android.util.Log;

/**
 * 统计事件写入Android日志
 */
public final class EventTracker {
    private static final String TAG = "EventTracker";

    public static void logEvent(String category, String action, String label) {
        Log.i(TAG, category + " " + action + " " + label);
    }

    public static void onPause(Context context) {
        Log.i(TAG, "pause " + context.getClass().getSimpleName());
    }

    public static void onResume(Context context) {
        Log.i(TAG, "resume " + context.getClass().getSimpleName());
    }
}
