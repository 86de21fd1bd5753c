/*
 * Keeps a service running whose events reach AliveTools' listeners. onCreate registers one
 * receiver for screen changes, notification updates and notification taps. onStartCommand puts the
 * service in the foreground unless the notification is hidden, and reports the first connection. A
 * main-thread Handler repeats the working runnable while the screen is on, and onDestroy removes
 * both the receiver and the timer. Title, description and interval are read from the AliveTools
 * singleton at each use, so a change there shows on the next notification or tick.
 */
package com.sylelix.uni.alive.library.service;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.os.PowerManager;

import com.sylelix.uni.alive.library.config.ForegroundNotificationClickListener;
import com.sylelix.uni.alive.library.config.KeepLiveService;
import com.sylelix.uni.alive.tools.AliveTools;
import com.sylelix.uni.alive.utils.ErrorEnum;

/**
 * The keep-alive service. It shows AliveTools' title and description in its notification, and
 * reports to AliveTools' listeners: connected, screen off and on, onWorking every
 * screenOnStatusTime while the screen is on (when asked to), notification taps and changes, and
 * onStop when it is destroyed.
 */
public class AliveForegroundService extends Service {

    /** Sent by AliveModule.changeNotification with the new title and description. */
    public static final String ACTION_CHANGE_NOTIFICATION = "_ACTION_CHANGE_NOTIFICATION";
    /**
     * A tap on the notification comes back as this broadcast to the service's own receiver rather
     * than opening an activity.
     */
    private static final String ACTION_NOTIFICATION_CLICK = "_ACTION_NOTIFICATION_CLICK";
    private static final String CHANNEL_ID = "alive_service";
    /**
     * startForeground and notify use the same id, so a changed title or description replaces the
     * ongoing notification instead of adding a second one.
     */
    private static final int NOTIFICATION_ID = 1001;

    private final AliveTools tools = AliveTools.getInstance();
    private final Handler handler = new Handler(Looper.getMainLooper());
    /**
     * Set on the first onStartCommand, so later start commands only refresh the foreground
     * notification and onWorkingConnected fires once per service instance.
     */
    private boolean connected;

    private final Runnable working = new Runnable() {
        @Override
        public void run() {
            KeepLiveService events = tools.getKeepLiveService();
            if (events != null) {
                events.onWorking();
            }
            // Reposts itself, so once started it ticks every screenOnStatusTime milliseconds until
            // removeCallbacks. With the default 10000, a screen left on for 35 seconds gives three
            // onWorking calls, at 10, 20 and 30 seconds.
            handler.postDelayed(this, tools.getScreenOnStatusTime());
        }
    };

    private final BroadcastReceiver receiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            KeepLiveService events = tools.getKeepLiveService();
            String action = intent.getAction();
            if (Intent.ACTION_SCREEN_OFF.equals(action)) {
                handler.removeCallbacks(working);
                if (events != null) {
                    events.screenOff();
                }
            } else if (Intent.ACTION_SCREEN_ON.equals(action)) {
                if (events != null) {
                    events.screenOn();
                }
                startWorkingEvents();
            } else if (ACTION_CHANGE_NOTIFICATION.equals(action)) {
                // The text is stored in AliveTools first so that buildNotification reads it, here
                // and on any later startForeground after a restart; with the notification hidden
                // it is only kept and reported.
                tools.setTitle(intent.getStringExtra("title"));
                tools.setDescription(intent.getStringExtra("description"));
                if (!tools.isHideNotification()) {
                    getSystemService(NotificationManager.class).notify(NOTIFICATION_ID, buildNotification());
                }
                if (events != null) {
                    events.onNotificationChanged(tools.getTitle(), tools.getDescription());
                }
            } else if (ACTION_NOTIFICATION_CLICK.equals(action)) {
                ForegroundNotificationClickListener listener = tools.getForegroundNotificationClickListener();
                if (listener != null) {
                    listener.foregroundNotificationClick(context, intent);
                }
            }
        }
    };

    @Override
    public void onCreate() {
        super.onCreate();
        IntentFilter filter = new IntentFilter();
        filter.addAction(Intent.ACTION_SCREEN_OFF);
        filter.addAction(Intent.ACTION_SCREEN_ON);
        filter.addAction(ACTION_CHANGE_NOTIFICATION);
        filter.addAction(ACTION_NOTIFICATION_CLICK);
        // From API 33 a runtime receiver must say whether other apps may send to it. Not exported
        // keeps the two notification actions to this app, while the system still delivers the
        // screen broadcasts.
        if (Build.VERSION.SDK_INT >= 33) {
            registerReceiver(receiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            registerReceiver(receiver, filter);
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        KeepLiveService events = tools.getKeepLiveService();
        try {
            if (!tools.isHideNotification()) {
                // This runs on every start command. It must run when AliveTools used
                // startForegroundService, which AliveTools does only when the notification is
                // shown.
                startForeground(NOTIFICATION_ID, buildNotification());
            }
            if (!connected) {
                connected = true;
                if (events != null) {
                    events.onWorkingConnected();
                }
                // The ticks start at once only when the screen is already on; otherwise the next
                // ACTION_SCREEN_ON starts them.
                if (((PowerManager) getSystemService(POWER_SERVICE)).isInteractive()) {
                    startWorkingEvents();
                }
            }
        } catch (Exception e) {
            // Failures here, such as the system refusing the foreground start, reach onError
            // instead of escaping the service.
            if (events != null) {
                events.onError(ErrorEnum.DEFAULT_ERROR, e.getMessage());
            }
        }
        // START_STICKY asks the system to recreate the service after it is killed. The new
        // instance starts with connected false and reports onWorkingConnected again.
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        handler.removeCallbacks(working);
        unregisterReceiver(receiver);
        tools.setAliveSuccess(false);
        KeepLiveService events = tools.getKeepLiveService();
        if (events != null) {
            events.onStop();
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    private void startWorkingEvents() {
        // Removing first keeps a single chain of ticks even when screen-on arrives twice without a
        // screen-off between.
        handler.removeCallbacks(working);
        if (tools.isScreenOnSendStatus()) {
            handler.postDelayed(working, tools.getScreenOnStatusTime());
        }
    }

    private Notification buildNotification() {
        Intent click = new Intent(ACTION_NOTIFICATION_CLICK).setPackage(getPackageName());
        // A mutability flag is required from API 31. With request code 0 and FLAG_UPDATE_CURRENT,
        // every build reuses one PendingIntent.
        PendingIntent contentIntent = PendingIntent.getBroadcast(this, 0, click, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        Notification.Builder builder;
        if (Build.VERSION.SDK_INT >= 26) {
            NotificationChannel channel = new NotificationChannel(CHANNEL_ID, "保活服务", NotificationManager.IMPORTANCE_LOW);
            getSystemService(NotificationManager.class).createNotificationChannel(channel);
            builder = new Notification.Builder(this, CHANNEL_ID);
        } else {
            builder = new Notification.Builder(this);
        }
        return builder.setContentTitle(tools.getTitle())
                .setContentText(tools.getDescription())
                .setSmallIcon(getApplicationInfo().icon)
                .setContentIntent(contentIntent)
                .setOngoing(true)
                .build();
    }
}
