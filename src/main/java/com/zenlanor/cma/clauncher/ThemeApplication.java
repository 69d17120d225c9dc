/*
 * Records the running Application in a static instance and in AppContextHolder when it is created,
 * and loads theme_name, which DetailCallbackReceiver may later overwrite.
 */
package com.zenlanor.cma.clauncher;

import android.app.Application;

import com.zenlanor.cma.clauncher.app.AppContextHolder;
import com.zenlanor.cma.clauncher.theme.app.R;

public class ThemeApplication extends Application {
    private static ThemeApplication instance;
    public String themeName;

    public static ThemeApplication getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        AppContextHolder.context = this;
        themeName = getString(R.string.theme_name);
    }
}
