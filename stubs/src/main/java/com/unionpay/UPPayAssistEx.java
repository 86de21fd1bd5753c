// Stand-in for the payment SDK's launcher (billing: not rebuilt here). No payment app is ever
// started: startPay always answers -1.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return -1;
    }
}
