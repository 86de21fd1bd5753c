/*
 * Enforces a trial window: isTest throws LevenException when the flag is on and the fixed window
 * since the start time has passed, and getRemainDay reports whole days left.
 */
package com.sylelix.uni.alive.utils;

import java.util.Date;

public class TestUtils {
    public static boolean isTest=false;

    // Trial period length in seconds (3 days)
    private static final int outTime=259200;
    // Trial start time in epoch seconds
    private static final long timestamp=1708617600;

    public static void isTest() throws LevenException {
        long currentTime= (long) (new Date().getTime()/1000);
        if(isTest && (currentTime-timestamp)>outTime){
            throw new LevenException("当前测试版本已过期，请购买正式版");
        }

    }

    public static int getRemainDay(){
        long currentTime= (long) (new Date().getTime()/1000);
        // Integer division truncates, so 100000 seconds in gives (259200-100000)/86400 = 1.
        long remainTime= (outTime-(currentTime-timestamp))/86400;
        return (int) remainTime;
    }
}
