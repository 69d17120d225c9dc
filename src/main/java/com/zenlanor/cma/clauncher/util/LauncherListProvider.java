/*
 * Reads the bundled launchers.json asset as one UTF-8 string, and falls back to an empty JSON
 * array when the asset is empty or cannot be opened.
 */
package com.zenlanor.cma.clauncher.util;

import android.content.Context;

import java.io.IOException;
import java.io.InputStream;
import java.util.Scanner;

/**
 * assets里附带的launcher列表
 */
public final class LauncherListProvider {
    public static String load(Context context) {
        try (InputStream in = context.getAssets().open("launchers.json");
             Scanner scanner = new Scanner(in, "UTF-8").useDelimiter("\\A")) {
            return scanner.hasNext() ? scanner.next() : "[]";
        } catch (IOException e) {
            return "[]";
        }
    }
}
