// Stand-in for Alipay's pay call (com.alipay.sdk.app.PayTask). No Alipay here: every payment ends
// "cancelled by the user" (6001) unless a test sets testResultStatus.
package com.alipay.sdk.app;

import android.app.Activity;

public class PayTask {

    /** Set only by tests: the resultStatus every pay call answers (9000 paid, 6001 cancelled). */
    public static String testResultStatus = "6001";

    public PayTask(Activity activity) {
    }

    public String pay(String orderInfo, boolean isShowPayLoading) {
        return "resultStatus={" + testResultStatus + "};memo={};result={}";
    }
}
