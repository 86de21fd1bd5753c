// Stand-in for the hybrid-app runtime's native module base class: the host hands each module the
// context (its current activity) it runs in, and forwards that activity's results.
package io.dcloud.feature.uniapp.common;

import android.content.Context;
import android.content.Intent;

public abstract class UniModule {
    protected Context mContext;

    public void setContext(Context context) {
        mContext = context;
    }

    public void onActivityResult(int requestCode, int resultCode, Intent data) {
    }
}
