package com.sylelix.uni.alive.library.config;

import android.content.Context;
import android.content.Intent;

/**
 * A tap on the service's notification, and the app moving between foreground and background.
 */
public interface ForegroundNotificationClickListener {
    void foregroundNotificationClick(Context context, Intent intent);

    void onForeground();

    void onBack();
}
