/*
 * Provides the static d(tag, msg) method that AutoStartUtils calls on each failed launch.
 */
package com.sylelix.uni.alive.utils;

public class LogUtils {
    public static void d(String tag, String msg){
    }
}
