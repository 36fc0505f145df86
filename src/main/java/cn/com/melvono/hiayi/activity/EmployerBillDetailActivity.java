/*
 * Shows one employer bill order passed in through the intent, lets the user pick one of three
 * payment channels, and runs the payment. Tapping commit posts the bill number, the channel code
 * and an order name to the server, stores the returned numbers on the order, and then calls the
 * Alipay, WeChat or UnionPay helper for the chosen channel. Outcomes arrive as EventBus events
 * (Result for WeChat, PayResult for Alipay) or as a pay_result extra in onActivityResult for
 * request code 10. A successful outcome starts a four-second countdown; when it ends, the stored
 * order and payment numbers are reported to the server, and a reply with Status 1 closes the
 * screen with RESULT_OK. The order, the chosen platform and the countdown are shared across these
 * steps, and the EventBus subscription lasts from onCreate to onDestroy.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.pay.PayOrderUtil;
import cn.com.melvono.hiayi.pay.PayResult;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Order;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.widget.SlashLine;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class EmployerBillDetailActivity extends BaseActivity implements View.OnClickListener {

    private FrameLayout monthFrameLayout;
    private FrameLayout yearFrameLayout;
    private TextView awaitTextView;
    private TextView salaryTextView;
    private CheckBox alipayCheckBox;
    private CheckBox wechatCheckBox;
    private CheckBox unionCheckBox;
    private TextView commitButton;
    private TextView payTitleTextView;
    private TextView yearFeeTextView;
    private TextView monthFeeTextView;
    private TextView depositTextView;
    private TextView premiumTextView;
    private TextView yearExplainTextView;
    private TextView monthExplainTextView;
    private TextView salaryExplainTextView;
    private LinearLayout premiumLayout;
    private LinearLayout monthLayout;
    private LinearLayout yearLayout;
    private LinearLayout depositLayout;

    /**
     * Read from the "data" extra and dereferenced at once in onCreate, so that extra must be
     * present. The order response later writes its order number, total, trading number and payment
     * number into it, and the countdown reads two of those back.
     */
    private Order order;
    /**
     * Channel code sent as PayType: the checkbox handlers set 1 for Alipay, 2 for WeChat and 3 for
     * UnionPay. Starting at 3 means a user who never taps a box pays through the UnionPay branch.
     */
    private int platform = 3;
    private IWXAPI api;
    /**
     * Created lazily on the first successful payment result and then reused; it stays null until
     * then, which is why onDestroy checks it before cancelling.
     */
    private PayResultNoticeTimeCount timeCount;
    /**
     * Built once in onCreate; it is sent as ProductAttribute for platforms 2 and 3 and passed to
     * the Alipay call as the item name.
     */
    private String orderName;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_bill_detail);
        order = (Order) getIntent().getSerializableExtra("data");
        orderName = employerBillOrderName(order.getNannyName(), order.getBillTimeMillions());
        initView();
        updateUIData();
        // Registered only after the views exist, because the payment-result subscribers touch
        // commitButton as soon as an event arrives.
        EventBus.getDefault().register(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            // Cancelling stops a pending onFinish from sending the payment report after the screen
            // is gone.
            timeCount.cancel();
        }
        // Balances the registration in onCreate so the bus keeps no reference to a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_employer_bill_order);
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_title_employer_bill_order));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        awaitTextView = (TextView) findViewById(R.id.awaitTextView);
        depositTextView = (TextView) findViewById(R.id.depositTextView);
        depositLayout = (LinearLayout) findViewById(R.id.depositLayout);
        payTitleTextView = (TextView) findViewById(R.id.payTitleTextView);
        salaryTextView = (TextView) findViewById(R.id.salaryTextView);
        salaryExplainTextView = (TextView) findViewById(R.id.salaryExplainTextView);
        monthFrameLayout = (FrameLayout) findViewById(R.id.frameLayout1);
        yearFrameLayout = (FrameLayout) findViewById(R.id.frameLayout2);
        yearFeeTextView = (TextView) findViewById(R.id.yearFeeTextView);
        yearExplainTextView = (TextView) findViewById(R.id.yearExplainTextView);
        yearLayout = (LinearLayout) findViewById(R.id.yearLayout);
        monthFeeTextView = (TextView) findViewById(R.id.monthFeeTextView);
        monthExplainTextView = (TextView) findViewById(R.id.monthExplainTextView);
        monthLayout = (LinearLayout) findViewById(R.id.monthLayout);
        premiumTextView = (TextView) findViewById(R.id.premiumTextView);
        premiumLayout = (LinearLayout) findViewById(R.id.premiumLayout);
        alipayCheckBox = (CheckBox) findViewById(R.id.alipayCheckBox);
        alipayCheckBox.setOnClickListener(this);
        wechatCheckBox = (CheckBox) findViewById(R.id.wechatCheckBox);
        wechatCheckBox.setOnClickListener(this);
        unionCheckBox = (CheckBox) findViewById(R.id.unionCheckBox);
        unionCheckBox.setOnClickListener(this);
        commitButton = (TextView) findViewById(R.id.commitTextView);
        commitButton.setOnClickListener(this);
    }

    private void updateUIData() {
        if (order != null) {
            int visibility;
            // State 1 is the same value getTitleString labels as paid, so the payment section is
            // hidden for it and shown for every other state.
            if (order.getOrderState() == 1) {
                visibility = View.GONE;

            } else {
                visibility = View.VISIBLE;
            }
            findViewById(R.id.payLinearLayout).setVisibility(visibility);

            payTitleTextView.setText(getTitleString(order.getBillTimeMillions(), order.getOrderState()));
            salaryTextView.setText(StringUtils.getTwoDecimal(order.getSalary()));
            depositTextView.setText(StringUtils.getTwoDecimal(order.getDeposit()));
            yearFeeTextView.setText(StringUtils.getTwoDecimal(order.getYearFee()));
            String monthFee = StringUtils.getTwoDecimal(order.getMonthFee());
            monthFeeTextView.setText(monthFee);
            premiumTextView.setText(StringUtils.getTwoDecimal(order.getPremium()));
            // The awaited amount is formatted into a resource template rather than shown as a bare
            // number like the other fees.
            awaitTextView.setText(String.format(getResources().getString(R.string.title_nanny_await_contract),
                    StringUtils.getTwoDecimal(order.getAwaitPayment())));

            // The layout is chosen by the two flags. Both 0 strikes through the month and year
            // fees and shows every section. First order 0 with first month 1 adds hints and may
            // strike the month fee. First order 1 with first month 0 shows every section without
            // strikes. Any other pair, including values outside 0 and 1, shows only the month row
            // and hides the deposit and awaited amount.
            if (order.getIsFirstOrder() == 0 && order.getIsFirstMonth() == 0) {
                showRedLineThrough();
                yearLayout.setVisibility(View.VISIBLE);
                monthLayout.setVisibility(View.VISIBLE);
                depositLayout.setVisibility(View.VISIBLE);
                awaitTextView.setVisibility(View.VISIBLE);
            } else if (order.getIsFirstOrder() == 0 && order.getIsFirstMonth() == 1) {  // 首月废除提示语
                // The hint is added only when the formatted fee is not "0.00"; for example, a year
                // fee of 120 gets the hint, while a zero year fee keeps its default explanation.
                if (!TextUtils.equals(StringUtils.getTwoDecimal(order.getYearFee()), "0.00")) {
                    yearExplainTextView.setText(getResources().getString(R.string.hint_nanny_annul));
                }
                if (!TextUtils.equals(StringUtils.getTwoDecimal(order.getMonthFee()), "0.00")) {
                    monthExplainTextView.setText(getResources().getString(R.string.hint_nanny_annul));
                }
                // The check uses the formatted month fee string from above, so a month fee
                // formatted as "0.00" gets the slash instead of the hint.
                if (TextUtils.equals(monthFee, "0.00")) { // 首月废除
                    // Posting delays the measurement until after layout; run directly in onCreate,
                    // getWidth and getHeight would still be 0 and the slash would have no size.
                    monthFrameLayout.post(new Runnable() {
                        @Override
                        public void run() {
                            monthFrameLayout.addView(getSlashLine(monthFrameLayout.getWidth(), monthFrameLayout.getHeight()));
                        }
                    });
                }
            } else if (order.getIsFirstOrder() == 1 && order.getIsFirstMonth() == 0) {
                yearLayout.setVisibility(View.VISIBLE);
                depositLayout.setVisibility(View.VISIBLE);
                awaitTextView.setVisibility(View.VISIBLE);
                monthLayout.setVisibility(View.VISIBLE);
            } else {
                monthLayout.setVisibility(View.VISIBLE);
                depositLayout.setVisibility(View.GONE);
                awaitTextView.setVisibility(View.GONE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commitTextView:
                showLoadingDialog(getResources().getString(R.string.hint_commit));
                if (order != null) {
                    // Disabling the button blocks a second order request while one is in flight.
                    // It is enabled again by onFinished, a non-1 Status or any of the
                    // payment-result handlers.
                    commitButton.setClickable(false);
                    responseOrderNumberFromServer("https://api.example:8707/HYInterface/hy/Pay",
                            requestOrderNumber(order.getBillOrderNo(), platform, orderName));
                }
                break;
            case R.id.unionCheckBox:
                // The three checkboxes behave as a radio group: each tap sets platform and
                // unchecks the other two. The final setChecked(true) keeps the tapped box checked,
                // because a tap on an already checked box would otherwise toggle it off.
                platform = 3;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if (alipayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
                unionCheckBox.setChecked(true);
                break;
            case R.id.alipayCheckBox:
                platform = 1;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if (unionCheckBox.isChecked()) {
                    unionCheckBox.setChecked(false);
                }
                alipayCheckBox.setChecked(true);
                break;
            case R.id.wechatCheckBox:
                // WeChat can be chosen only when the app is installed and supports the API.
                // Otherwise its box is forced off, platform keeps its previous value and a dialog
                // asks the user to install it.
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
                    platform = 2;
                    if (alipayCheckBox.isChecked()) {
                        alipayCheckBox.setChecked(false);
                    }
                    if (unionCheckBox.isChecked()) {
                        unionCheckBox.setChecked(false);
                    }
                    wechatCheckBox.setChecked(true);
                } else {
                    wechatCheckBox.setChecked(false);
                    showSweetDialog(this, getResources().getString(R.string.hint_install_weychat));
                }
                break;
        }
    }

    /**
     * Priority 2 together with cancelEventDelivery keeps lower-priority subscribers from also
     * handling this Result. EventBus allows cancelling only from a POSTING handler, which is why
     * this thread mode is used.
     */
    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    public void weyChatPayResult(Result result) {
        EventBus.getDefault().cancelEventDelivery(result);
        commitButton.setClickable(true);
        // Code -2 shows the cancel dialog and code 2 starts the confirmation countdown. Any other
        // code only re-enables the commit button.
        if (result.getCode() == -2) {
            showCancelPay();
        } else if (result.getCode() == 2) {
            startTimeCounter();
        }
    }

    @Subscribe(priority = 2, threadMode = ThreadMode.POSTING)
    public void alipayResult(final PayResult result) {
        EventBus.getDefault().cancelEventDelivery(result);
        // A POSTING handler runs on whatever thread posted the event, so the button and dialog
        // work is moved onto the UI thread.
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                commitButton.setClickable(true);
                // Only a status of "6001" takes the cancel path; every other status starts the
                // countdown, leaving the outcome to the server report.
                if (TextUtils.equals("6001", result.getResultStatus())) {
                    showCancelPay();
                } else {
                    startTimeCounter();
                }

            }
        });
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // -1 is the value of Activity.RESULT_OK. Results with other codes, or with any request
        // code other than 10, are ignored and leave the commit button as it is.
        if (resultCode == -1) {
            switch (requestCode) {
                case 10:
                    commitButton.setClickable(true);
                    if (data != null) {
                        String str = data.getExtras().getString("pay_result");
                        // 处理交易结果
                        if ("success".equalsIgnoreCase(str)) {
                            startTimeCounter();
                        } else if ("fail".equalsIgnoreCase(str)) {
                            showSweetDialog(this, getString(R.string.hint_pay_fail));
                        } else if ("cancel".equalsIgnoreCase(str)) {
                            showCancelPay();
                        }
                    }
                    break;
            }
        }
    }

    private void startTimeCounter() {
        if (timeCount == null) {
            // With a 4000 ms total and a 1000 ms interval, onFinish fires about four seconds after
            // start; onTick does nothing.
            timeCount = new PayResultNoticeTimeCount(4000, 1000);
        }
        timeCount.start();
    }

    /**
     * Builds the header from a fixed greeting, the bill's year and month as formatted by
     * CommonUtils, and the paid label for state 1 or the pending label for any other state.
     */
    private String getTitleString(long timeMillions, int payState) {
        StringBuilder sb = new StringBuilder();
        sb.append("欢，您");
        sb.append(CommonUtils.formatYearMonthString(timeMillions));
        if (payState == 1) {
            sb.append("已付账单");
        } else {
            sb.append("待付账单");
        }
        return sb.toString();
    }

    /**
     * 支付后通知服务器的请求内容
     */
    private JSONObject requestPayResultToServer(String tradeNo, String payNo) {
        // With org.json, putting a null String value removes the key rather than failing, so a
        // missing order or payment number simply drops that field from the body.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OrderNo", tradeNo);
            contentObject.put("PayOrderNo", payNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responsePayResultToServer(String url, JSONObject body) {
        HiaYiParams mParams = new HiaYiParams();
        mParams.setUri(url);
        // String.valueOf turns a null body into the text "null" instead of throwing.
        mParams.setBodyContent(String.valueOf(body));
        // The action name in the header tells the server which operation this is: "PayNotice" here
        // and "AddPayOrder" for the order request.
        mParams.setRequestHeader(this, "PayNotice",
                MyApplication.getInstance().getAccount(), 1);

        HttpXUtils3Manager.postHttpRequest(mParams, new XUtils3Callback() {

            public void onSuccess(HiaYiResponse result) {
                if (result != null) {
                    if (result.getContent() != null) {
                        JSONObject object = result.getContent();
                        int requestCode = object.optInt("Status");
                        String msg = object.optString("Meg");
                        // Status 1 returns RESULT_OK with the launching intent and closes the
                        // screen; any other status shows the server's Meg text. A null response or
                        // content does nothing, and onFinished dismisses the loading dialog in
                        // every case.
                        if (requestCode == 1) {
                            setResult(RESULT_OK, getIntent());
                            EmployerBillDetailActivity.this.finish();
                        } else {
                            showSweetDialog(EmployerBillDetailActivity.this, msg);
                        }
                    }
                }
            }

            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(EmployerBillDetailActivity.this, message);
            }

            public void onFinished() {
                dismissDialog();
            }

        });
    }

    /**
     * Example: platform 1 sends only OrderNo and PayType "1". Platform 3 adds ProductAttribute
     * with orderName. Platform 2 adds that field too, plus the device IP and the app name. PayType
     * is sent as a string, not as a number.
     */
    private JSONObject requestOrderNumber(String orderNo, int payType, String name) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OrderNo", orderNo);
            contentObject.put("PayType", String.valueOf(payType));

            // 微信支付与银联支付需要商品描述
            if (payType == 2 || payType == 3) {
                contentObject.put("ProductAttribute", name);
            }

            if (payType == 2) {
                contentObject.put("SpbillCreateIP", CommonUtils.getHostIp());
                contentObject.put("AppName", "YOUR_WECHAT_APP_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseOrderNumberFromServer(String url, JSONObject body) {
        HiaYiParams mParams = new HiaYiParams();
        mParams.setUri(url);
        mParams.setBodyContent(String.valueOf(body));
        mParams.setRequestHeader(this, "AddPayOrder",
                MyApplication.getInstance().getAccount(), 1);

        HttpXUtils3Manager.postHttpRequest(mParams, new XUtils3Callback() {

            public void onSuccess(HiaYiResponse result) {
                if (result != null) {
                    if (result.getContent() != null) {
                        JSONObject object = result.getContent();
                        int requestCode = object.optInt("Status");
                        String msg = object.optString("Meg");
                        if (requestCode == 1) {
                            // The Content fields are copied onto the order. OrderNo and PayOrderNo
                            // are the pair the countdown later reports, and Total and TradingNo
                            // feed the Alipay call.
                            JSONObject contentObject = object.optJSONObject("Content");
                            order.setOrderNo(contentObject.optString("OrderNo"));
                            String payTotal = contentObject.optString("Total");
                            order.setPayment(payTotal);
                            String tradeNo = contentObject.optString("TradingNo");
                            order.setPlatformNo(tradeNo);
                            order.setResultNo(contentObject.optString("PayOrderNo"));
                            // Exactly one branch runs, chosen by platform at the moment the reply
                            // arrives. The WeChat branch passes the server's signed prepay fields
                            // through unchanged.
                            if (platform == 1) {
                                PayOrderUtil.callAlipaySDK(EmployerBillDetailActivity.this, orderName, Double.parseDouble(payTotal), tradeNo);
                            }
                            if (platform == 2) {
                                commitButton.setClickable(true);
                                PayOrderUtil.startWeyChatPay(api, contentObject.optString("partnerid"), contentObject.optString("prepayid"),
                                        contentObject.optString("noncestr"), contentObject.optString("timestamp"), contentObject.optString("package"), contentObject.optString("sign"));
                            }
                            if (platform == 3) {
                                // The UnionPay branch needs only BankTradingNo from the reply; the
                                // two null arguments and "00" are passed as they stand.
                                PayOrderUtil.startUnionPay(EmployerBillDetailActivity.this, null, null, contentObject.optString("BankTradingNo"), "00");
                            }
                        } else {
                            commitButton.setClickable(true);
                            showSweetDialog(EmployerBillDetailActivity.this, msg);
                        }
                    }
                }
            }

            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(EmployerBillDetailActivity.this, message);
            }

            // Runs after success or error, so the button is always re-enabled and the loading
            // dialog shown on commit is dismissed once the request ends.
            public void onFinished() {
                dismissDialog();
                commitButton.setClickable(true);
            }

        });
    }

    /**
     * Sizes the line to the frame's measured width and height so it spans the fee it is drawn
     * over.
     */
    private SlashLine getSlashLine(int width, int height) {
        SlashLine slashView = new SlashLine(EmployerBillDetailActivity.this, width, height);
        slashView.invalidate();
        return slashView;
    }

    /**
     * Empty overrides of the base activity's request callbacks; both requests on this screen pass
     * their own anonymous callbacks, so they do not reach these methods.
     */
    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {

    }

    /**
     * Delays the payment report by a fixed interval after a channel reports success; only onFinish
     * does any work.
     */
    private class PayResultNoticeTimeCount extends CountDownTimer {

        public PayResultNoticeTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The loading dialog appears when the timer is constructed and is dismissed by the
            // payment report's onFinished.
            showLoadingDialog(getResources().getString(R.string.hint_pay_confirm));
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Reads the order and payment numbers stored by the order response. If that response
            // never arrived, the order's own values from the intent are sent instead.
            responsePayResultToServer("https://api.example:8707/HYInterface/hy/Pay", requestPayResultToServer(order.getOrderNo(), order.getResultNo()));
        }
    }

    /**
     * Used when both first-order flags are 0; it strikes through the month and year fees, each
     * posted so the frame is already measured.
     */
    private void showRedLineThrough() {
        monthFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                monthFrameLayout.addView(getSlashLine(monthFrameLayout.getWidth(), monthFrameLayout.getHeight()));
            }
        });
        yearFrameLayout.post(new Runnable() {
            @Override
            public void run() {
                yearFrameLayout.addView(getSlashLine(yearFrameLayout.getWidth(), yearFrameLayout.getHeight()));
            }
        });
    }

    /**
     * 手机物理返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 回退页面
     */
    public void backActivity(View view) {
        finish();
    }

    /**
     * Informational only: the confirm button has no listener attached, so it just closes the
     * dialog.
     */
    private void showCancelPay() {
        new SweetAlertDialog(this).setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_cancel_pay))
                .setConfirmText(getString(R.string.button_confirm)).show();
    }

    /**
     * Concatenates the app name, the nanny's name, the bill month as returned by CommonUtils, and
     * the month and salary labels, with no separators between the parts.
     */
    private String employerBillOrderName(String nannyName, long monthMillions) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.app_name));
        sb.append(nannyName)
                .append(CommonUtils.getMonthByTimeMillions(monthMillions))
                .append(getString(R.string.month)).append(getString(R.string.profile_salary));
        return sb.toString();
    }
}
