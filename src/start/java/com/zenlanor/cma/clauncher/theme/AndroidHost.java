package com.zenlanor.cma.clauncher.theme;

import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.view.View;

import com.zenlanor.cma.clauncher.download.DownloadService;
import com.zenlanor.cma.clauncher.util.BitmapLoader;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;

import java.io.File;
import java.io.IOException;
import java.util.concurrent.locks.LockSupport;
import java.util.function.BooleanSupplier;

import com.sun.net.httpserver.HttpServer;

import standin.ThemeServer;

/**
 * Plays the part of Android that Robolectric leaves out: installs launcher packages, brings up the
 * stand-in server, connects the activity's bind to the real DownloadService and hands the intents
 * the app starts to the real ThemeApiService and DownloadService.
 */
final class AndroidHost {
    final Application app = RuntimeEnvironment.getApplication();
    final DownloadService downloadService = Robolectric.buildService(DownloadService.class).create().get();
    long lastClick;

    AndroidHost() {
        // Without this, Robolectric connects the activity's bindService to nothing. With it, the
        // activity gets the binder of the one DownloadService this host created.
        shadowOf(app).setComponentNameAndServiceForBindService(
                new ComponentName(app, DownloadService.class), downloadService.onBind(null));
    }

    static HttpServer startServer() throws IOException {
        return ThemeServer.start(ThemeServer.PORT, new File("stubs/files"));
    }

    // type as BitmapLoader.getLauncherPackage takes it: 0 CLauncher, 1 ULauncher
    void installLauncher(int type, int versionCode) {
        PackageInfo info = new PackageInfo();
        info.packageName = BitmapLoader.getLauncherPackage(app, type);
        info.versionCode = versionCode;
        info.applicationInfo = new ApplicationInfo();
        info.applicationInfo.packageName = info.packageName;
        shadowOf(app.getPackageManager()).installPackage(info);
    }

    // as a launcher opens the app
    ThemePreviewActivity open() {
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER)
                .setClass(app, ThemePreviewActivity.class);
        return Robolectric.buildActivity(ThemePreviewActivity.class, intent).setup().get();
    }

    // a person's tap: a second after the last one, as onClickLaunch drops quicker taps
    void click(View view) {
        // Waits out the 1000 ms since the last tap in 10 ms steps. The first tap, with lastClick
        // still 0, goes straight through.
        while (System.currentTimeMillis() - lastClick < 1000) {
            LockSupport.parkNanos(10_000_000L);
        }
        view.performClick();
        lastClick = System.currentTimeMillis();
        // Runs what the tap posted to the main thread before the caller checks the screen.
        shadowOf(Looper.getMainLooper()).idle();
    }

    // hands on started services' intents and runs the main looper until done holds, for 10 s at most
    boolean runUntil(BooleanSupplier done) {
        // 1000 rounds with a 10 ms park each give the 10 s limit, plus the time the work itself
        // takes.
        for (int round = 0; round < 1000; round++) {
            for (Intent intent; (intent = shadowOf(app).getNextStartedService()) != null; ) {
                // Each ThemeApiService intent runs synchronously on a fresh instance. All other
                // intents go to the shared DownloadService, with the round as start id.
                if (intent.getComponent().getClassName().equals(ThemeApiService.class.getName())) {
                    Robolectric.buildIntentService(ThemeApiService.class, intent).create().handleIntent();
                } else {
                    downloadService.onStartCommand(intent, 0, round);
                }
            }
            shadowOf(Looper.getMainLooper()).idle();
            if (done.getAsBoolean()) {
                return true;
            }
            LockSupport.parkNanos(10_000_000L);
        }
        return false;
    }
}
