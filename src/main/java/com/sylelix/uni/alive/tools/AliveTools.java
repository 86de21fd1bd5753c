/*
 * Keeps the keep-alive settings and listeners in one eagerly created singleton that the service
 * reads at each use, and wraps the platform calls around it. startAlive stores the listeners, can
 * hide the app's tasks from recents, reports startWorking and starts the service; stopAlive stops
 * it. Activity lifecycle callbacks count started activities and report foreground and background
 * through the same click listener. The remaining methods check or request the overlay permission
 * and the battery-optimisation exemption by opening system screens for a result.
 */
package com.sylelix.uni.alive.tools;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.PowerManager;
import android.provider.Settings;

import com.sylelix.uni.alive.library.KeepLive;
import com.sylelix.uni.alive.library.config.ForegroundNotificationClickListener;
import com.sylelix.uni.alive.library.config.KeepLiveService;
import com.sylelix.uni.alive.library.service.AliveForegroundService;
import com.sylelix.uni.alive.utils.ErrorEnum;

/**
 * Holds the keep-alive settings and listeners, starts and stops the service, and opens the
 * overlay and battery-optimisation screens (request codes 100 to 103, answered in
 * AliveModule.onActivityResult).
 */
public class AliveTools {

    /**
     * Created at class load, so every caller and the service share these fields; they are plain
     * fields with no locking.
     */
    private static final AliveTools INSTANCE = new AliveTools();

    private boolean aliveSuccess;
    private String title;
    private String description;
    private KeepLive.RunMode runMode = KeepLive.RunMode.ROGUE;
    private boolean hideMultitask;
    private boolean hideNotification;
    private boolean isScreenOnSendStatus;
    /** Milliseconds between two onWorking events while the screen is on. */
    private int screenOnStatusTime = 10000;
    private ForegroundNotificationClickListener foregroundNotificationClickListener;
    private KeepLiveService keepLiveService;
    /**
     * The application the lifecycle callback was registered on. A second call with the same one
     * returns early, so activities are not counted twice.
     */
    private Application lifecycleApplication;

    public static AliveTools getInstance() {
        return INSTANCE;
    }

    public boolean isAliveSuccess() {
        return aliveSuccess;
    }

    public void setAliveSuccess(boolean aliveSuccess) {
        this.aliveSuccess = aliveSuccess;
    }

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDescription() {
        return description;
    }

    public void setDescription(String description) {
        this.description = description;
    }

    public void setRunMode(KeepLive.RunMode runMode) {
        this.runMode = runMode;
    }

    public void setHideMultitask(boolean hideMultitask) {
        this.hideMultitask = hideMultitask;
    }

    public boolean isHideNotification() {
        return hideNotification;
    }

    public void setHideNotification(boolean hideNotification) {
        this.hideNotification = hideNotification;
    }

    public boolean isScreenOnSendStatus() {
        return isScreenOnSendStatus;
    }

    public void setIsScreenOnSendStatus(boolean isScreenOnSendStatus) {
        this.isScreenOnSendStatus = isScreenOnSendStatus;
    }

    public int getScreenOnStatusTime() {
        return screenOnStatusTime;
    }

    public void setScreenOnStatusTime(int screenOnStatusTime) {
        this.screenOnStatusTime = screenOnStatusTime;
    }

    public ForegroundNotificationClickListener getForegroundNotificationClickListener() {
        return foregroundNotificationClickListener;
    }

    public KeepLiveService getKeepLiveService() {
        return keepLiveService;
    }

    /**
     * Reports the app going to the background (its last activity stops) and coming back. Registered
     * once per application; JS calls this from the activity on screen, so one activity counts as
     * started.
     */
    public void registerActivityLifecycleCallbacks(Application application) {
        if (application == lifecycleApplication) {
            return;
        }
        lifecycleApplication = application;
        application.registerActivityLifecycleCallbacks(new Application.ActivityLifecycleCallbacks() {
            // Example: the activity on screen counts as 1. Pressing home stops it and 1 goes to 0,
            // so onBack fires; returning starts it and 0 goes to 1, so onForeground fires. Moving
            // between two activities starts the new one before the old one stops, 1 to 2 to 1, so
            // nothing is reported.
            private int started = 1;

            @Override
            public void onActivityStarted(Activity activity) {
                // The listener is read when the event happens, so events before startAlive stores
                // one are dropped, and a later startAlive redirects them.
                if (started++ == 0 && foregroundNotificationClickListener != null) {
                    foregroundNotificationClickListener.onForeground();
                }
            }

            @Override
            public void onActivityStopped(Activity activity) {
                if (--started == 0 && foregroundNotificationClickListener != null) {
                    foregroundNotificationClickListener.onBack();
                }
            }

            @Override
            public void onActivityCreated(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityResumed(Activity activity) {
            }

            @Override
            public void onActivityPaused(Activity activity) {
            }

            @Override
            public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            }

            @Override
            public void onActivityDestroyed(Activity activity) {
            }
        });
    }

    /**
     * Starts the service in the foreground (in the background when the notification is hidden).
     * The service reports onWorkingConnected once it runs.
     */
    public void startAlive(Application application, ForegroundNotificationClickListener clickListener, KeepLiveService keepLiveService) {
        this.foregroundNotificationClickListener = clickListener;
        this.keepLiveService = keepLiveService;
        // Each of the app's current tasks is taken out of the recent-apps list.
        if (hideMultitask) {
            ActivityManager activityManager = (ActivityManager) application.getSystemService(Context.ACTIVITY_SERVICE);
            for (ActivityManager.AppTask task : activityManager.getAppTasks()) {
                task.setExcludeFromRecents(true);
            }
        }
        // keepLiveService must be non-null, since startWorking is called on it directly.
        // startWorking is reported before the service is even asked to start.
        keepLiveService.startWorking();
        Intent intent = new Intent(application, AliveForegroundService.class);
        try {
            // From API 26 a service started with startForegroundService must call startForeground,
            // which the service does only when the notification is shown. A hidden notification
            // therefore goes through startService.
            if (!hideNotification && Build.VERSION.SDK_INT >= 26) {
                application.startForegroundService(intent);
            } else {
                application.startService(intent);
            }
        } catch (Exception e) {
            // When the platform refuses to start the service, for example from the background on
            // API 26 and later, the call throws and the error reaches onError instead of the
            // caller.
            keepLiveService.onError(ErrorEnum.DEFAULT_ERROR, e.getMessage());
        }
    }

    /**
     * The service reports onStop as it is destroyed.
     */
    public void stopAlive(Application application) {
        // Stopping a service that is not running does nothing, so no onStop comes then.
        application.stopService(new Intent(application, AliveForegroundService.class));
    }

    /**
     * Sends the app to the background by showing the home screen.
     */
    public void backgroundRun(Context context) {
        Intent home = new Intent(Intent.ACTION_MAIN);
        home.addCategory(Intent.CATEGORY_HOME);
        home.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(home);
    }

    /**
     * True when the overlay is already allowed; otherwise opens its screen for request code 100.
     */
    public boolean requestAlertWindow(Activity activity) {
        if (isAlertWindow(activity)) {
            return true;
        }
        // The answer comes later through onActivityResult with code 100; the false return only
        // means the screen was opened.
        activity.startActivityForResult(overlayIntent(activity), 100);
        return false;
    }

    public void openAlertWindow(Activity activity) {
        // Opens the same overlay screen even when permission is already granted, under code 103 so
        // its result can be told apart from requestAlertWindow's.
        activity.startActivityForResult(overlayIntent(activity), 103);
    }

    public boolean isAlertWindow(Activity activity) {
        // Below API 23 the overlay permission is granted at install and canDrawOverlays does not
        // exist, so the check short-circuits to true.
        return Build.VERSION.SDK_INT < 23 || Settings.canDrawOverlays(activity);
    }

    /**
     * True when battery optimisation is already off for the app; otherwise asks for it with
     * request code 101.
     */
    public boolean ignoringBattery(Activity activity) {
        if (isIgnoringBattery(activity)) {
            return true;
        }
        // The package URI points the prompt at this app's own entry. Using this action needs the
        // REQUEST_IGNORE_BATTERY_OPTIMIZATIONS permission in the manifest.
        Intent intent = new Intent(Settings.ACTION_REQUEST_IGNORE_BATTERY_OPTIMIZATIONS, Uri.parse("package:" + activity.getPackageName()));
        activity.startActivityForResult(intent, 101);
        return false;
    }

    public void batterySettings(Activity activity) {
        // Opens the full list of apps rather than a prompt for this one, under code 102.
        activity.startActivityForResult(new Intent(Settings.ACTION_IGNORE_BATTERY_OPTIMIZATION_SETTINGS), 102);
    }

    public boolean isIgnoringBattery(Activity activity) {
        PowerManager powerManager = (PowerManager) activity.getSystemService(Context.POWER_SERVICE);
        // Battery optimisation (Doze) starts at API 23, so older versions count as already exempt.
        return Build.VERSION.SDK_INT < 23 || powerManager.isIgnoringBatteryOptimizations(activity.getPackageName());
    }

    private Intent overlayIntent(Activity activity) {
        return new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION, Uri.parse("package:" + activity.getPackageName()));
    }
}
