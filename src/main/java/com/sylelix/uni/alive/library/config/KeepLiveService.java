package com.sylelix.uni.alive.library.config;

/**
 * What the keep-alive service reports while it runs.
 */
public interface KeepLiveService {
    void screenOff();

    void screenOn();

    void startWorking();

    void onWorkingConnected();

    void onWorking();

    void onStop();

    void onNotificationChanged(String title, String description);

    void onError(int code, String msg);
}
