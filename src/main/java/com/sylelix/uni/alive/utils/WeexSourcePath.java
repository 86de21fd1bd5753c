/*
 * Holds static storage paths read from the runtime's BaseInfo and DeviceInfo fields when the class
 * loads; later fields concatenate earlier ones, so their declaration order must stay as is.
 */
package com.sylelix.uni.alive.utils;

import io.dcloud.common.adapter.util.DeviceInfo;
import io.dcloud.common.util.BaseInfo;

public class WeexSourcePath {
    public static String sBaseFsAppsPath =  BaseInfo.sBaseFsAppsPath;
    public static String packagePath = DeviceInfo.sBaseFsRootPath;
    public static String sWwwFullPath = sBaseFsAppsPath + BaseInfo.sDefaultBootApp + "/www";
    public static String imageDir = "images";
    public static String videoDir = "video";
    public static String audioDir = "audio";
    public static String audioPath = WeexSourcePath.packagePath + WeexSourcePath.audioDir + "/";

}
