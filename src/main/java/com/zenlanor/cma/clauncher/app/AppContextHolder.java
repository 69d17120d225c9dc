/*
 * Holds a static Context, which ThemeApplication sets when the application starts.
 */
package com.zenlanor.cma.clauncher.app;

import android.content.Context;

public final class AppContextHolder {
    public static Context context;
}
