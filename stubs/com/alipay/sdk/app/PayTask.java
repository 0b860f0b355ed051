/*
 * Stand-in for com.alipay.sdk.app.PayTask (Alipay SDK), not the real library: no payment is made;
 * pay() answers at once as if the user cancelled (resultStatus 6001, not 9000 which means paid).
 */
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    public PayTask(Activity activity) {
    }

    /** Returns "resultStatus={6001};memo={用户中途取消};result={}". */
    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={6001};memo={用户中途取消};result={}";
    }
}
