/*
 * Static launchers for three payment SDKs. Each hands an order to its SDK, and the results come
 * back by the different routes noted on each method.
 */
package cn.com.melvono.hiayi.pay;

import android.app.Activity;

import cn.com.melvono.hiayi.utils.Constants;
import cn.com.melvono.hiayi.utils.StringUtils;

import com.alipay.sdk.app.PayTask;
import com.tencent.mm.sdk.modelpay.PayReq;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.unionpay.UPPayAssistEx;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付宝、微信、银联支付入口
 */
public class PayOrderUtil {

    /**
     * 支付宝支付，结果以PayResult经EventBus发出
     */
    public static void callAlipaySDK(final Activity activity, String orderName, double total, String tradingNo) {
        // Each value sits in double quotes and the pairs are joined with &. The order name fills
        // both subject and body.
        final String orderInfo = "out_trade_no=\"" + tradingNo + "\"&subject=\"" + orderName + "\"&body=\"" + orderName
                + "\"&total_fee=\"" + StringUtils.getTwoDecimal(total)
                + "\"&service=\"mobile.securitypay.pay\"&payment_type=\"1\"&_input_charset=\"utf-8\"";
        // PayTask.pay blocks until the payment page returns, so it runs off the main thread.
        // Subscribers receive the PayResult on this worker thread unless they ask for the main
        // thread.
        new Thread(new Runnable() {
            @Override
            public void run() {
                String result = new PayTask(activity).pay(orderInfo, true);
                EventBus.getDefault().post(new PayResult(result));
            }
        }).start();
    }

    /**
     * 微信支付，结果由wxapi.WXPayEntryActivity发出
     */
    public static void startWeyChatPay(IWXAPI api, String partnerid, String prepayid, String noncestr, String timestamp, String packageValue, String sign) {
        PayReq req = new PayReq();
        req.appId = Constants.WEYCHAT_PAY_ID;
        req.partnerId = partnerid;
        req.prepayId = prepayid;
        req.nonceStr = noncestr;
        req.timeStamp = timestamp;
        req.packageValue = packageValue;
        req.sign = sign;
        // Registers the app id before sending; the request's appId uses the same constant.
        api.registerApp(Constants.WEYCHAT_PAY_ID);
        api.sendReq(req);
    }

    /**
     * 银联支付，结果回到activity的onActivityResult(10)
     */
    public static void startUnionPay(Activity activity, String spId, String sysProvider, String tn, String mode) {
        UPPayAssistEx.startPay(activity, spId, sysProvider, tn, mode);
    }
}
