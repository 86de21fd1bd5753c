package com.sylelix.uni.alive;

import android.app.Activity;
import android.content.Context;

import io.dcloud.feature.uniapp.common.UniModule;

/**
 * The context the host hands the module, and the activity it is when it is one.
 */
public class BaseModule extends UniModule {

    public Activity getActivity() {
        return mContext instanceof Activity ? (Activity) mContext : null;
    }

    public Context getContext() {
        return mContext;
    }
}
