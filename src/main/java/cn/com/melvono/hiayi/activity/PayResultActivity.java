/*
 * Shows the outcome of a payment from the launching intent's extras, where resultStatus 1 means
 * success, 0 failure and 3 cancellation. onCreate takes the intent, binds the views, and then
 * showPayResultDrawable and the switch in showPayResult fill either the success or the failure
 * layout. On success a 5-second TimeCountTask shows a countdown and back is ignored, so the timer
 * is how the screen leaves: its onFinish posts two Result events on EventBus and finishes.
 * onDestroy cancels the timer so it cannot fire after the activity is gone.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Result;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

/**
 * 支付结果
 */
public class PayResultActivity extends BaseActivity {

    /**
     * Hidden after success and shown otherwise, together with the back block in onBackPressed.
     */
    private ImageView backImageView;    // back键

    /*支付成功*/
    private LinearLayout resultSuccessLayout;
    private LinearLayout resultFailLayout;
    private TextView payResultTextView; // 结果展示
    private TextView nameTextView;      // 套餐名称
    private TextView priceTextView;     // 支付总价

    /**
     * Kept in a field because the timer's onFinish posts it later.
     */
    private String orderNo;             //订单号
    private TextView orderNoTextView;   // 订单号
    private TextView orderNoTextView2;  // 支付失败的订单号
    private TextView timeTextView;      // 支付时间
    /*支付失败*/
    private TextView failCodeTextView;  // 失败原因
    private TextView reasonTextView;    // 失败详情
    private TextView timeCountTextView; // 倒计时
    /*支付成功的详情*/
    private TextView shopIdTextView;    // 商户号
    private TextView terminalTextView;  // 终端号
    private TextView lotNoTextView;     // 终端号批次号
    private TextView voucherTextView;   // 流水码

    /*定时任务*/
    private TimeCountTask timeCountTask;
    /*支付结果 0：支付失败 1：支付成功 3：支付取消*/
    private int resultStatus;
    /*默认进来*/
    private Intent intent = new Intent();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_pay_result);
        // Replaces the placeholder Intent with the one that started this activity, before
        // showPayResult reads its extras.
        intent = getIntent();
        initView();                 // 初始化控件
        showPayResult();            // 显示结果
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_order_result);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Nulls the task after cancelling, so its onFinish cannot post events or finish the
        // activity again.
        cancelTimerTask();          // 取消任务
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_order_result));
        backImageView = (ImageView) findViewById(R.id.backImageView);
        payResultTextView = (TextView) findViewById(R.id.payResultTextView);
        nameTextView = (TextView) findViewById(R.id.nameTextView);                  // 套餐名称
        resultSuccessLayout = (LinearLayout) findViewById(R.id.paySuccess);
        resultFailLayout = (LinearLayout) findViewById(R.id.payFail);
        orderNoTextView = (TextView) findViewById(R.id.orderNoTextView);            //单号
        orderNoTextView2 = (TextView) findViewById(R.id.orderNoTextView2);
        priceTextView = (TextView) findViewById(R.id.priceTextView);                //价格
        timeTextView = (TextView) findViewById(R.id.timeTextView);                  //支付时间
        timeCountTextView = (TextView) findViewById(R.id.timeCountTextView);        //定时任务
        shopIdTextView = (TextView) findViewById(R.id.shopIdTextView);              //商户号
        terminalTextView = (TextView) findViewById(R.id.terminalTextView);          //终端号
        lotNoTextView = (TextView) findViewById(R.id.lotNoTextView);                //批次号
        voucherTextView = (TextView) findViewById(R.id.voucherTextView);            //流水码
        reasonTextView = (TextView) findViewById(R.id.failReasonTextView);          //错误的详情
        failCodeTextView = (TextView) findViewById(R.id.failCodeTextView);          //错误的说明
    }


    /**
     *  结果显示
     *  0：支付失败 1：支付成功 3：支付取消
     */
    private void showPayResult(){
        Bundle bundle = intent.getExtras();
        // With no extras nothing is filled in, and resultStatus stays 0, so back works.
        if (bundle != null) {
            // getInt gives 0 when the key is missing, so a missing status is treated as a failure.
            resultStatus = bundle.getInt("resultStatus");
            // Runs for every status; a value outside 0, 1 and 3 gets the failure icon but no
            // layout change.
            showPayResultDrawable(resultStatus);                                        // 显示结果图标
            switch (resultStatus) {
                case 0:                                   // 支付失败
                    failCodeTextView.setText(getString(R.string.pay_fail));
                    resultSuccessLayout.setVisibility(View.GONE);
                    resultFailLayout.setVisibility(View.VISIBLE);
                    String reason = bundle.getString("reason");
                    if (reason != null) {
                        reasonTextView.setText(reason);
                    }
                    // The failure and cancel layouts show the order number in their own view,
                    // orderNoTextView2.
                    orderNoTextView2.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.lakala_order_pay_no), bundle.getString("order_no")));
                    break;
                case 1:                                // 支付成功
                    // The countdown starts before the views are filled, so it runs even if a later
                    // line throws.
                    startTimerTaskCount();                                              // 支付成功，开始定时任务
                    // Sets a static flag on NannyMainActivity to record the successful payment.
                    NannyMainActivity.mPayStatus = "1";
                    nameTextView.setText(bundle.getString("order_name"));                    // 设置套餐名称
                    // new BigDecimal throws if "total" is missing or not a number.
                    priceTextView.setText(StringUtils.showMoneyTagTwoDecimal(new BigDecimal(bundle.getString("total"))));
                    orderNo = bundle.getString("order_no");       // 设置订单号
                    orderNoTextView.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.lakala_order_pay_no), orderNo));
                    // getLong gives 0 when "time_stamp" is missing.
                    timeTextView.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.order_pay_time), CommonUtils.formatTimeString(bundle.getLong("time_stamp"))));
                    shopIdTextView.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.shop_no), bundle.getString("merid")));
                    terminalTextView.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.device_id), bundle.getString("termid")));
                    lotNoTextView.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.terminal_no), bundle.getString("batchno")));
                    voucherTextView.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.voucher_no), bundle.getString("systraceno")));
                    resultSuccessLayout.setVisibility(View.VISIBLE);
                    resultFailLayout.setVisibility(View.GONE);
                    break;
                case 3:                                 // 支付取消
                    failCodeTextView.setText(getString(R.string.pay_cancel));
                    resultSuccessLayout.setVisibility(View.GONE);
                    resultFailLayout.setVisibility(View.VISIBLE);
                    String cancel = bundle.getString("reason");
                    if (cancel != null) {
                        reasonTextView.setText(cancel);
                    }
                    orderNoTextView2.setText(CommonUtils.setSpannableStringBuilder(getString(R.string.lakala_order_pay_no), bundle.getString("order_no")));
                    break;
            }
        }
    }

    /**
     * 显示支付结果图标
     * @param payResult 支付的结果
     */
    private void showPayResultDrawable(int payResult){
        int drawableIds;                   // 图标
        if (payResult == 1){
            drawableIds = R.drawable.checkbox_green_checked;
        }else{
            drawableIds = R.drawable.pay_fail;
        }
        Drawable drawable = CommonUtils.getDrawable(this, drawableIds);
        // setCompoundDrawables draws with the drawable's own bounds, so they are set to its
        // minimum size or it would not appear.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        // The success icon goes on payResultTextView, while failure and cancel put it on
        // failCodeTextView.
        if (payResult == 1){
            payResultTextView.setCompoundDrawablePadding(5);
            payResultTextView.setCompoundDrawables(drawable, null, null, null);             //只放左边
            payResultTextView.setText(getString(R.string.pay_result_success));
            payResultTextView.setTextColor(CommonUtils.getColor(this, R.color.btn_register_normal_bg));
            backImageView.setVisibility(View.INVISIBLE);
        }else{
            failCodeTextView.setCompoundDrawablePadding(5);
            failCodeTextView.setCompoundDrawables(drawable, null, null, null);             //只放左边
            backImageView.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 开始计时
     */
    private void startTimerTaskCount(){
        // Runs 5000 ms with a tick every 1000 ms.
        timeCountTask = new TimeCountTask(5000L, 1000L);      //五秒
        timeCountTask.start();
    }

    /**
     * 取消定时任务
     */
    private void cancelTimerTask(){
        if (timeCountTask != null){
            // Nulling it makes a second call do nothing.
            timeCountTask.cancel();
            timeCountTask = null;
        }
    }


    public void backActivity(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // While the status is 1 back does nothing, and the timer finishing is the exit.
        if (resultStatus != 1) {   // 支付成功后不允许返回
            super.onBackPressed();
        }
    }

    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {
        // Closes any loading dialog when a request this activity is the callback for ends.
        dismissDialog();
    }

    /*** 定时任务*/
    private class TimeCountTask extends CountDownTimer {
        public TimeCountTask(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
        }
        @Override
        public void onTick(long millisUntilFinished) {
            timeCountTextView.setVisibility(View.VISIBLE);
            // Integer division truncates, so 4999 ms shows 4.
            timeCountTextView.setText(String.valueOf(millisUntilFinished/1000L));
        }
        @Override
        public void onFinish() {
            timeCountTextView.setVisibility(View.GONE);
            // A userType of 0 is switched to 1 once payment succeeds.
            if (MyApplication.getInstance().getUserType() == 0) {
                MyApplication.getInstance().setUserType(1);
            }
            Result result = new Result();
            // Code 1 carries the order number; the second event is a Result built with 6. Both are
            // posted before finish.
            result.setCode(1);
            result.setData(orderNo);
            EventBus.getDefault().post(result);
            EventBus.getDefault().post(new Result(6));
            PayResultActivity.this.finish();
        }
    }
}
