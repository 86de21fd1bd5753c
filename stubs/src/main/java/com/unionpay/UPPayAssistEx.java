// Stand-in for the payment SDK's launcher (billing: not rebuilt here). No payment app is ever
// started: startPay answers startResult, which is -1 unless a test sets 0 to play a payment app
// that opened; that app's answer then arrives only as an activity result that the test delivers.
package com.unionpay;

import android.content.Context;

public class UPPayAssistEx {
    public static int startResult = -1;

    public static int startPay(Context context, String spId, String sysProvider, String orderInfo, String mode) {
        return startResult;
    }
}
