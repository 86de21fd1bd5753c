/*
 * Defines shared negative integer error codes as public static fields.
 */
package com.sylelix.uni.alive.utils;

public class ErrorEnum {
    public static int DEFAULT_ERROR = -1;
    //未全部同意权限
    public static int PERMISSION_REQUEST_NOT_ALL_GRANT = -100;
}
