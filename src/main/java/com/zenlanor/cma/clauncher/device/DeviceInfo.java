/*
 * Static helpers that read device and package facts: the ANDROID_ID secure setting, this package's
 * version code and name from PackageManager, and the channel string.
 */
package com.zenlanor.cma.clauncher.device;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.provider.Settings;

import com.zenlanor.cma.clauncher.theme.app.R;

public final class DeviceInfo {
    public static String getDeviceId(Context context) {
        return Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
    }

    public static String getVersionCode(Context context) {
        // The versionCode is turned into text so every public helper returns a String; for
        // example, 42 becomes "42".
        return String.valueOf(getPackageInfo(context).versionCode);
    }

    public static String getVersionName(Context context) {
        return getPackageInfo(context).versionName;
    }

    public static String getChannel(Context context) {
        return context.getString(R.string.channel);
    }

    private static PackageInfo getPackageInfo(Context context) {
        try {
            return context.getPackageManager().getPackageInfo(context.getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            // A failed lookup of the app's own package is rethrown as an unchecked
            // IllegalStateException, so callers handle no checked exception.
            throw new IllegalStateException(e);
        }
    }
}
