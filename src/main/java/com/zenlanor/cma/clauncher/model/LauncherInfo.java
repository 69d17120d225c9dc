/*
 * Plain fields that Gson fills when BitmapLoader.parseLauncherInfos reads a JSON list.
 */
package com.zenlanor.cma.clauncher.model;

public class LauncherInfo {
    public boolean available;
    public String name;
    public String downloadUrl;
}
