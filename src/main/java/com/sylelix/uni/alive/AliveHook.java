/*
 * Hooks into the uni-app host's application startup and registers one activity lifecycle listener
 * when the application is created. The hook methods and every listener callback only write a debug
 * log line under a shared tag, with no other state or effects.
 */
package com.sylelix.uni.alive;

import android.app.Activity;
import android.app.Application;
import android.os.Bundle;
import android.util.Log;

import io.dcloud.feature.uniapp.UniAppHookProxy;

/**
 * uni生命周期监听
 */
public class AliveHook implements UniAppHookProxy {
    /**
     * Tag shared by the hook methods and by the anonymous lifecycle listener, which reads it from
     * the enclosing instance.
     */
    private String TAG = "AliveHook";

    /**
     * 应用程序被【子进程】创建时触发
     */
    @Override
    public void onSubProcessCreate(Application application) {
        Log.d(TAG, "onSubProcessCreate: ");
    }

    /**
     * 应用程序第一次创建的时候触发
     */
    @Override
    public void onCreate(Application application) {
        Log.d(TAG, "onCreate: ");
        // The listener field below is set by its initializer when the object is built, before any
        // hook method can run, so it is not null here even though it is declared later in the
        // class.
        application.registerActivityLifecycleCallbacks(callbacks);
    }

    /**
     * Each callback only logs its event name; the Activity and Bundle arguments are never read.
     */
    private Application.ActivityLifecycleCallbacks callbacks = new Application.ActivityLifecycleCallbacks() {

        @Override
        public void onActivityCreated(Activity activity, Bundle bundle) {
            Log.d(TAG, "onActivityCreated: ");
        }

        @Override
        public void onActivityStarted(Activity activity) {
            Log.d(TAG, "onActivityStarted: ");

        }

        @Override
        public void onActivityResumed(Activity activity) {
            Log.d(TAG, "onActivityResumed: ");

        }

        @Override
        public void onActivityPaused(Activity activity) {
            Log.d(TAG, "onActivityPaused: ");

        }

        @Override
        public void onActivityStopped(Activity activity) {
            Log.d(TAG, "onActivityStopped: ");

        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle bundle) {
            Log.d(TAG, "onActivitySaveInstanceState: ");

        }

        @Override
        public void onActivityDestroyed(Activity activity) {
            Log.d(TAG, "onActivityDestroyed: ");
        }
    };

}
