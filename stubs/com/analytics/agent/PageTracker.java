package com.analytics.agent;

import android.content.Context;

/**
 * Stand-in for an outside analytics SDK that can't be had here: it records page visits nowhere.
 */
public final class PageTracker {
    public static void onResume(Context context) {
    }

    public static void onPause(Context context) {
    }
}
