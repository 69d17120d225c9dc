/*
 * Static helpers for the preview screen and the launcher install flow. They read bitmaps and file
 * names from assets, and check network, store and launcher availability through DownloadUtils'
 * installed-version lookup. They also build the intents that open a store page or the package
 * installer. getLauncherPackage maps launcher types to packages, and getCacheFile gives
 * DownloadService its file locations.
 */
package com.zenlanor.cma.clauncher.util;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Bundle;

import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zenlanor.cma.clauncher.download.DownloadUtils;
import com.zenlanor.cma.clauncher.model.LauncherInfo;
import com.zenlanor.cma.clauncher.theme.app.R;

import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public final class BitmapLoader {
    public static Bitmap loadBitmap(Context context, String assetPath) {
        try (InputStream in = context.getAssets().open(assetPath)) {
            // decodeStream returns null for data it cannot decode, so callers get null for both
            // missing assets and bad images.
            return BitmapFactory.decodeStream(in);
        } catch (IOException e) {
            return null;
        }
    }

    public static String[] getPreviewImages(Context context) {
        try {
            return context.getAssets().list("preview");
        } catch (IOException e) {
            // A listing error gives an empty array, so callers see no preview pages instead of an
            // exception.
            return new String[0];
        }
    }

    // 最后一页为提示页
    public static Bundle getLastPageArgs(Context context) {
        Bundle bundle = new Bundle();
        bundle.putString("type", "notice");
        return bundle;
    }

    public static String getObjectId(Context context) {
        return context.getString(R.string.object_id);
    }

    public static int getScreenWidth(Context context) {
        return context.getResources().getDisplayMetrics().widthPixels;
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager manager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo info = manager.getActiveNetworkInfo();
        // No active network, or one that is not yet connected, counts as unavailable.
        return info != null && info.isConnected();
    }

    public static boolean isPlayStoreInstalled(Context context) {
        return DownloadUtils.getInstalledVersion(context, "com.android.vending") >= 0;
    }

    public static boolean canOpenMarket(Context context, String uri) {
        // True when an installed activity can handle a VIEW intent for the uri, so openMarket can
        // start it without ActivityNotFoundException.
        return new Intent(Intent.ACTION_VIEW, Uri.parse(uri)).resolveActivity(context.getPackageManager()) != null;
    }

    public static void openMarket(Context context, String uri) {
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse(uri));
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }

    public static String getLauncherPackage(Context context, int type) {
        // Type 1 gives one package and any other type gives the other, so 0, 2 and -1 all map to
        // the same package.
        return type == 1 ? "com.phone.launcher.android" : "com.zenlanor.cma.clauncher";
    }

    public static boolean isLauncherInstalled(Context context, int type) {
        return DownloadUtils.getInstalledVersion(context, getLauncherPackage(context, type)) >= 0;
    }

    public static List<LauncherInfo> parseLauncherInfos(String json) {
        // The anonymous TypeToken keeps the generic element type, so Gson builds LauncherInfo
        // objects instead of maps.
        return new Gson().fromJson(json, new TypeToken<List<LauncherInfo>>() { }.getType());
    }

    // 打开launcher的商店页面，主题包名作为referrer；newTask 时商店页面以全新状态打开
    public static void installLauncher(Context context, String url, String themePackage, boolean newTask, int type) {
        // appendQueryParameter encodes the value and keeps any query parameters already in the
        // url.
        Uri uri = Uri.parse(url).buildUpon().appendQueryParameter("referrer", themePackage).build();
        Intent intent = new Intent(Intent.ACTION_VIEW, uri);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        if (newTask) {
            intent.addFlags(Intent.FLAG_ACTIVITY_RESET_TASK_IF_NEEDED);
        }
        context.startActivity(intent);
    }

    public static File getCacheFile(Context context, String dir, String name) {
        File folder = new File(context.getExternalCacheDir(), dir);
        folder.mkdirs();
        // Files go in dir inside the external cache directory, so ("Download", "a.apk") gives
        // Download/a.apk there.
        return new File(folder, name);
    }

    public static void installApk(Context context, File file) {
        Intent intent = new Intent(Intent.ACTION_VIEW);
        // The package-archive MIME type routes the file URI to the system package installer.
        intent.setDataAndType(Uri.fromFile(file), "application/vnd.android.package-archive");
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
