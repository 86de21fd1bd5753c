// Stand-in for the payment SDK (billing: not rebuilt here). No payment is ever made: every request
// is answered with the failure code 2003.
package com.chinaums.pppay.unify;

import android.content.Context;

public class UnifyPayPlugin {
    private static final UnifyPayPlugin INSTANCE = new UnifyPayPlugin();
    private UnifyPayListener listener;

    public static UnifyPayPlugin getInstance(Context context) {
        return INSTANCE;
    }

    public void setListener(UnifyPayListener listener) {
        this.listener = listener;
    }

    public void sendPayRequest(UnifyPayRequest request) {
        if (listener != null) {
            listener.onResult("2003", "unpaid: no payment service here (channel " + request.payChannel + ")");
        }
    }
}
