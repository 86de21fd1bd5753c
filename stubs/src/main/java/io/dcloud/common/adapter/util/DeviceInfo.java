// Stand-in for the hybrid-app runtime's device paths; the host fills them in.
package io.dcloud.common.adapter.util;

public class DeviceInfo {
    public static String sBaseFsRootPath = "";
}
