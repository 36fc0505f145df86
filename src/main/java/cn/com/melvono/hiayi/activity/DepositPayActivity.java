/*
 * Lets a nanny pay a deposit through Alipay, WeChat Pay or UnionPay, then reports the payment and
 * updates the nanny's workflow on the server. On create it registers with EventBus and fetches the
 * deposit amount to display. The commit button then chains two POSTs: one creates a deposit order,
 * and one creates a pay order for the selected platform, whose reply is handed to the matching SDK
 * in PayOrderUtil. SDK outcomes arrive through the two EventBus subscribers or onActivityResult,
 * and a success starts a four-second countdown whose end sends the PayNotice request with the
 * order numbers saved in noticeServerObject. The activity itself is the callback for that request;
 * a success there triggers the UpAuntie update, whose success sets the user's deposit flag and
 * opens NannyContractActivity.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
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
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 功能：支付阿姨保证金页面
 */
public class DepositPayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Kept mutually exclusive by onClick, which unchecks the other two whenever one of them is
     * chosen.
     */
    private CheckBox alipayCheckBox, wechatCheckBox, unionCheckBox;
    private TextView commitButton;
    private IWXAPI api;
    private final String orderName = "示例家政阿姨到岗保证金";
    /**
     * Selected payment channel, sent as PayType and used to pick the SDK: 1 Alipay, 2 WeChat, 3
     * UnionPay; starts at 3 and only changes in onClick.
     */
    private int platform = 3;
    /**
     * Holds the latest countdown started by a successful payment result so onDestroy can cancel
     * it; each new success replaces the reference.
     */
    private PayResultNoticeTimeCount timeCount;
    /**
     * Order and pay-order numbers from the AddPayOrder reply, kept until the countdown ends and
     * then posted as the PayNotice body; null until a pay order has succeeded.
     */
    private JSONObject noticeServerObject = null;
    private TextView depositTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_deposit_pay);
        // The same IWXAPI instance is used in onClick to check that WeChat is installed and later
        // to launch WeChat Pay.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        // Registration must happen before any payment starts, because the WeChat and Alipay
        // results are delivered as EventBus events to the @Subscribe methods; onDestroy
        // unregisters.
        EventBus.getDefault().register(this);
        initView();
        // Queries deposit type 0; the reply fills depositTextView.
        responseDepositFromServer("https://www.service.example:8707/HYInterface/hy/Product", requestDeposit(0));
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
        // timeCount stays null unless a payment result has started a countdown.
        if (timeCount != null) {
            timeCount.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_deposit_pay);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_deposit_pay));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        // Every clickable view routes to onClick on this activity, which dispatches by view id.
        alipayCheckBox = (CheckBox) findViewById(R.id.alipayCheckBox);
        alipayCheckBox.setOnClickListener(this);
        wechatCheckBox = (CheckBox) findViewById(R.id.wechatCheckBox);
        wechatCheckBox.setOnClickListener(this);
        unionCheckBox = (CheckBox) findViewById(R.id.unionCheckBox);
        unionCheckBox.setOnClickListener(this);
        depositTextView= (TextView) findViewById(R.id.depositTextView);
        findViewById(R.id.contractTextView).setOnClickListener(this);
        commitButton = (TextView) findViewById(R.id.commitButton);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // A click on a CheckBox has already toggled it before this runs, so each branch sets the
        // chosen box back to checked, and a second click on the same box keeps it selected like a
        // radio button.
        switch (v.getId()) {
            case R.id.wechatCheckBox:
                // WeChat is selectable only when the app is installed and supports the API;
                // otherwise the box is unchecked, a hint is shown and platform keeps its previous
                // value.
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
            case R.id.unionCheckBox:
                platform = 3;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if (alipayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
                unionCheckBox.setChecked(true);
                break;
            case R.id.contractTextView:
                // Opens the deposit contract in WebViewActivity, passing the title as data and the
                // page address as data2.
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("data", getResources().getString(R.string.nav_contract_nanny_deposit));
                intent.putExtra("data2", "https://www.service.example:8707/HYInterface/Deposit");
                startActivity(intent);
                break;
            case R.id.commitButton:
                UserInfo userInfo = MyApplication.getInstance().getUser_2();
                // Without a cached user the click does nothing and no dialog is shown.
                if (userInfo != null) {
                    showLoadingDialog(getResources().getString(R.string.hint_commit));
                    // The button stays disabled, and the loading dialog open, until the order
                    // chain ends (see payOrderRequested), so a second click cannot start a
                    // parallel chain.
                    commitButton.setClickable(false);
                    responseDepositOrderFromServer("https://www.service.example:8707/HYInterface/hy/Order", requestDepositOrder(userInfo.getName(), userInfo.getPhone()));
                }
                break;
            default:
                break;
        }
    }

    /**
     * Builds {"Type": "<type>"} with the type written as a string; requestDeposit(0) gives
     * {"Type":"0"}.
     */
    private JSONObject requestDeposit(int type) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("Type", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 查询产品服务
     */
    public void responseDepositFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "QueryDeposit", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null) {
                    if (result.getContent() != null) {
                        JSONObject jsonObject = result.getContent();
                        // As in every reply handler in this class, Status 1 counts as success and
                        // any other status shows the server's Meg text in a dialog.
                        int requestCode = jsonObject.optInt("Status");
                        String msg = jsonObject.optString("Meg");
                        if (requestCode == 1) {
                            // Only the first element of the Content array is read, and its Total
                            // is shown only when its Type is 0, the type requested in onCreate;
                            // the text is formatted through StringUtils.getTwoDecimal.
                            JSONObject contentObject = jsonObject.optJSONArray("Content").optJSONObject(0);
                            if (contentObject.optInt("Type") == 0) {
                                depositTextView.setText(StringUtils.getTwoDecimal(contentObject.optString("Total")));
                            }
                        } else {
                            showSweetDialog(DepositPayActivity.this, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse response, String message) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Body for AddDepositOrder, built from the cached user's name and phone passed in by onClick.
     */
    private JSONObject requestDepositOrder(String name, String phone) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("UserName", name);
            contentObject.put("MobileNo", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 创建保证金订单
     */
    public void responseDepositOrderFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "AddDepositOrder", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            // Set when onSuccess chains the pay-order request; onFinished then leaves the dialog
            // and the disabled button alone so they span both requests, and the pay-order
            // callback's own onFinished clears them.
            private boolean payOrderRequested;

            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null) {
                    if (result.getContent() != null) {
                        JSONObject jsonObject = result.getContent();
                        int requestCode = jsonObject.optInt("Status");
                        String msg = jsonObject.optString("Meg");
                        if (requestCode == 1) {
                            payOrderRequested = true;
                            // On success the server's Meg text is passed as depositNo and sent as
                            // OrderNo of the pay-order request, together with the current platform
                            // and orderName.
                            responseOrderNumberFromServer("https://www.service.example:8707/HYInterface/hy/Pay", requestOrderNumber(msg, platform, orderName));
                        } else {
                            showSweetDialog(DepositPayActivity.this, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse response, String message) {
                showSweetDialog(DepositPayActivity.this, message);
            }

            @Override
            public void onFinished() {
                // When the deposit order failed or errored, no second request runs, so the button
                // and dialog have to be restored here.
                if (!payOrderRequested) {
                    commitButton.setClickable(true);
                    dismissDialog();
                }
            }
        });
    }

    /**
     * The fields depend on payType. 1 sends only OrderNo and PayType, and 3 adds ProductAttribute.
     * 2 adds ProductAttribute, the device IP from CommonUtils.getHostIp and AppName. For example,
     * payType 2 yields five keys and payType 1 yields two.
     */
    private JSONObject requestOrderNumber(String depositNo, int payType, String name) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OrderNo", depositNo);
            contentObject.put("PayType", String.valueOf(payType));
            if (payType == 2 || payType == 3) {
                contentObject.put("ProductAttribute", name);
            }
            if(payType == 2){
                contentObject.put("SpbillCreateIP", CommonUtils.getHostIp());
                contentObject.put("AppName", "YOUR_WECHAT_APP_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 提交订单
     */
    public void responseOrderNumberFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "AddPayOrder", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null) {
                    if (result.getContent() != null) {
                        JSONObject jsonObject = result.getContent();
                        int requestCode = jsonObject.optInt("Status");
                        String msg = jsonObject.optString("Meg");
                        if (requestCode == 1) {
                            JSONObject contentObject = jsonObject.optJSONObject("Content");
                            // The order numbers are saved before any SDK is launched, because the
                            // payment outcome returns later through a separate path and the
                            // countdown posts whatever is stored here.
                            setNoticeServerObject(contentObject.optString("OrderNo"), contentObject.optString("PayOrderNo"));
                            // One branch runs, chosen by platform at the time the reply arrives;
                            // each SDK takes different fields from Content, such as Total and
                            // TradingNo for Alipay or the prepay fields for WeChat.
                            if (platform == 1) {
                                PayOrderUtil.callAlipaySDK(DepositPayActivity.this, orderName, contentObject.optDouble("Total"), contentObject.optString("TradingNo"));
                            }
                            if (platform == 2) {
                                commitButton.setClickable(true);
                                PayOrderUtil.startWeyChatPay(api, contentObject.optString("partnerid"), contentObject.optString("prepayid"), contentObject.optString("noncestr"), contentObject.optString("timestamp"), contentObject.optString("package"), contentObject.optString("sign"));
                            }
                            if (platform == 3) {
                                PayOrderUtil.startUnionPay(DepositPayActivity.this, null, null, contentObject.optString("BankTradingNo"), "00");
                            }
                        } else {
                            showSweetDialog(DepositPayActivity.this, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse response, String message) {
                showSweetDialog(DepositPayActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
                // Runs after success or error, so the button is usable again once the SDK has been
                // handed the order, even before the payment outcome is known.
                commitButton.setClickable(true);
            }
        });
    }

    /**
     * 微信支付异步回调通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weyChatPayResult(Result result) {
        // Re-enabling here and in the other result paths lets the user try again after a cancel or
        // a failure.
        commitButton.setClickable(true);
        if (result != null) {
            // Code -2 shows the cancel dialog and code 2 starts the countdown; any other code only
            // re-enables the button.
            if (result.getCode() == -2) {
                showCancelPay();
            } else if (result.getCode() == 2) {
                timeCount = new PayResultNoticeTimeCount(4000, 1000);
                timeCount.start();
            }
        }
    }

    /**
     * 支付宝异步回调通知
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alipayResult(PayResult result) {
        commitButton.setClickable(true);
        if (result != null) {
            String resultStatus = result.getResultStatus();
            // Status 6001 shows the cancel dialog; statuses 9000, 8000 and 6004 all start the
            // countdown that notifies the server; any other status shows the payment-failed hint.
            if (TextUtils.equals("6001", resultStatus)) {
                showCancelPay();
            } else if (TextUtils.equals("9000", resultStatus) || TextUtils.equals("8000", resultStatus)
                    || TextUtils.equals("6004", resultStatus)) {
                timeCount = new PayResultNoticeTimeCount(4000, 1000);
                timeCount.start();
            } else {
                showSweetDialog(DepositPayActivity.this, getString(R.string.hint_pay_fail));
            }
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK with request code 10 is handled, and the outcome is read from the
        // pay_result extra, compared case-insensitively; other values of that extra only re-enable
        // the button.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 10:
                    commitButton.setClickable(true);
                    if (data != null) {
                        String str = data.getExtras().getString("pay_result");
                        if ("success".equalsIgnoreCase(str)) {
                            // Same success path as the EventBus handlers: a new countdown replaces
                            // timeCount.
                            timeCount = new PayResultNoticeTimeCount(4000, 1000);
                            timeCount.start();
                        } else if ("fail".equalsIgnoreCase(str)) {
                            showSweetDialog(DepositPayActivity.this, getString(R.string.hint_pay_fail));
                        } else if ("cancel".equalsIgnoreCase(str)) {
                            showCancelPay();
                        }
                    }
                    break;
            }
        }
    }

    private void showCancelPay(){
        new SweetAlertDialog(DepositPayActivity.this).setTitleText(getString(R.string.hint)).
                setContentText(getString(R.string.hint_cancel_pay)).setConfirmText(getString(R.string.button_confirm)).show();
    }

    /**
     * 支付结果请求参数信息
     */
    private void setNoticeServerObject(String tradeNo, String payNo) {
        try {
            // The only caller passes optString results, which are empty strings rather than null
            // for missing keys, so putOpt stores both keys every time.
            noticeServerObject = new JSONObject();
            noticeServerObject.putOpt("OrderNo", tradeNo);
            noticeServerObject.putOpt("PayOrderNo", payNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 支付结果通知服务器
     */
    public void responsePayResultToServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "PayNotice", MyApplication.getInstance().getAccount(), 0);
        // Passes the activity itself as the callback, so the reply is handled by this class's
        // onSuccess, onError and onFinished instead of an anonymous callback.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null) {
            if (result.getContent() != null) {
                JSONObject jsonObject = result.getContent();
                int requestCode = jsonObject.optInt("Status");
                String msg = jsonObject.optString("Meg");
                if(requestCode == 1){
                    // A successful notice is followed by the UpAuntie update; the page moves on
                    // only after that second request also succeeds.
                    responseNannyDepositFromServer(requestNannyDepositState());
                }else {
                    showSweetDialog(this, msg);
                }
            }
        }
    }

    @Override
    public void onError(HiaYiResponse response, String message) {
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {
        // Closes the loading dialog that the countdown constructor opened.
        dismissDialog();
    }

    /**
     * Fixed body naming the workflow steps to update; it carries no per-user fields, and the
     * account goes in the request header as in every request here.
     */
    private JSONObject requestNannyDepositState(){
        JSONObject contentObject=null;
        try{
            contentObject = new JSONObject();
            contentObject.put("WorkflowName", "Deposits,Network");
        }catch (Exception e){
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseNannyDepositFromServer(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://www.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(DepositPayActivity.this, "UpAuntie", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null) {
                    if (result.getContent() != null) {
                        JSONObject jsonObject = result.getContent();
                        int requestCode = jsonObject.optInt("Status");
                        String msg = jsonObject.optString("Meg");
                        if(requestCode == 1){
                            // Marks the cached user from MyApplication as having a deposit, then
                            // replaces this page with NannyContractActivity; finish keeps it off
                            // the back stack.
                            MyApplication.getInstance().getUser_2().setDeposit(true);
                            Intent intent = new Intent(DepositPayActivity.this, NannyContractActivity.class);
                            startActivity(intent);
                            finish();
                        }else {
                            showSweetDialog(DepositPayActivity.this, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse response, String message) {

            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * 异步通知时间，延长4S
     */
    private class PayResultNoticeTimeCount extends CountDownTimer {

        /**
         * Showing the loading dialog in the constructor covers the whole wait; the first argument
         * is the total delay, 4000 ms from every caller, and the second is the tick interval,
         * whose ticks do nothing.
         */
        public PayResultNoticeTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            showLoadingDialog(getResources().getString(R.string.hint_pay_confirm));
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Fires once after the delay and sends the order numbers saved by
            // setNoticeServerObject to the pay URL under the PayNotice header.
            responsePayResultToServer("https://www.service.example:8707/HYInterface/hy/Pay", noticeServerObject);

        }
    }
}
