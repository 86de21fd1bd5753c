// Stand-in for the hybrid-app runtime's application hook: the host calls it as the app's process
// is created.
package io.dcloud.feature.uniapp;

import android.app.Application;

public interface UniAppHookProxy {
    void onSubProcessCreate(Application application);

    void onCreate(Application application);
}
