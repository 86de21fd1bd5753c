// Stand-in for the hybrid-app runtime's paths of the apps it runs; the host fills them in.
package io.dcloud.common.util;

public class BaseInfo {
    public static String sBaseFsAppsPath = "";
    public static String sDefaultBootApp = "";
}
