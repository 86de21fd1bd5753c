// Stand-in for the payment SDK's request (billing: not rebuilt here).
package com.chinaums.pppay.unify;

public class UnifyPayRequest {
    public String payChannel;
    public String payData;
}
