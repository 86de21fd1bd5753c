// Stand-in for the payment SDK's result listener (billing: not rebuilt here).
package com.chinaums.pppay.unify;

public interface UnifyPayListener {
    void onResult(String resultCode, String resultInfo);
}
