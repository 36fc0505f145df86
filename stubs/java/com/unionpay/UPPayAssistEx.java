// Stand-in for UnionPay's payment plugin call (com.unionpay.UPPayAssistEx). No plugin here: it opens
// the stand-in com.unionpay.uppay.PayActivity, which hands testPayResult back to the caller's
// onActivityResult (request code 10, extra "pay_result"). Only a test may change testPayResult.
package com.unionpay;

import android.app.Activity;
import android.content.Intent;

import com.unionpay.uppay.PayActivity;

public class UPPayAssistEx {

    /** Set only by tests: "success", "fail" or "cancel" (default). */
    public static String testPayResult = "cancel";

    public static int startPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        activity.startActivityForResult(new Intent(activity, PayActivity.class), 10);
        return 0;
    }
}
