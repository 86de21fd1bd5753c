package com.sylelix.uni.alive.library;

/**
 * The keep-alive library's settings.
 */
public class KeepLive {

    /**
     * How the service keeps the app alive. ROGUE runs it as a foreground service.
     */
    public enum RunMode {
        ROGUE
    }
}
