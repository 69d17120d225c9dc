/*
 * Support code for the download flow. checkMd5 reuses IdEncoder's digest and hex format to verify
 * DownloadService's output, and getDownloadedApkPath reads the status and dst_file that
 * DownloadService persisted.
 */
package com.zenlanor.cma.clauncher.download;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;

import com.zenlanor.cma.clauncher.device.IdEncoder;
import com.zenlanor.cma.clauncher.theme.app.R;

import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.security.MessageDigest;

public final class DownloadUtils {
    public static String getFileName(String url) {
        // Keeps everything after the last slash, so a/b/c.apk gives c.apk; a url with no slash is
        // returned whole, because lastIndexOf gives -1.
        return url.substring(url.lastIndexOf('/') + 1);
    }

    public static boolean checkMd5(File file, String md5) {
        MessageDigest digest = IdEncoder.md5();
        byte[] buffer = new byte[8192];
        try (InputStream in = new FileInputStream(file)) {
            for (int n; (n = in.read(buffer)) > 0; ) {
                digest.update(buffer, 0, n);
            }
        } catch (IOException e) {
            // A missing or unreadable file counts as a mismatch.
            return false;
        }
        // The comparison ignores case, so an uppercase expected digest still matches the lowercase
        // hex output.
        return IdEncoder.hex(digest.digest()).equalsIgnoreCase(md5);
    }

    // 已安装版本低于主题要求的最低launcher版本（未安装为-1）
    public static boolean needsUpdate(Context context, int version) {
        return version < context.getResources().getInteger(R.integer.min_launcher_version);
    }

    public static int getInstalledVersion(Context context, String pkg) {
        try {
            return context.getPackageManager().getPackageInfo(pkg, 0).versionCode;
        } catch (PackageManager.NameNotFoundException e) {
            // -1 marks a package that is not installed, which is why callers test for >= 0.
            return -1;
        }
    }

    public static String getDownloadedApkPath(Context context) {
        SharedPreferences prefs = context.getSharedPreferences("download_record", Context.MODE_PRIVATE);
        String dstFile = prefs.getString("dst_file", "");
        // The path is returned only for status 4 (complete) with the file still present; otherwise
        // the result is an empty string.
        return prefs.getInt("status", 0) == 4 && new File(dstFile).exists() ? dstFile : "";
    }
}
