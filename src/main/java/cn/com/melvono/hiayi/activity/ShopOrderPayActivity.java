/*
 * Shows one shop order passed in the launching intent and lets the user pay it through one of four
 * channels, then confirms the payment with the server. getSelectData fills the views and fields
 * from the Order, the check boxes set platform, and the commit button posts an AddPayOrder request
 * whose success handler stores the order and pay order numbers and hands off to the chosen
 * channel. Channel results arrive through EventBus subscribers or onActivityResult, and a success
 * starts a four-second timer whose end posts a PayNotice request with the stored numbers. The
 * activity itself is the callback for that second request, and its success dialog broadcasts a
 * Result and closes the screen. EventBus registration in onCreate is undone in onDestroy, which
 * also cancels the timer.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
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

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

/**
 * 商城订单支付界面
 */

public class ShopOrderPayActivity extends BaseActivity implements View.OnClickListener {
    private TextView nameTextView;
    private TextView phoneTextView;
    private TextView addressTextView;

    private TextView orderNoTextView;
    private TextView timeTextView;

    private ImageView shopImageView;
    private TextView shopNameTextView;
    private TextView flagTextView;
    private TextView priceTextView;
    private TextView countTextView;

    private TextView totalPayedTextView;
    private TextView totalTextView;

    private CheckBox wechatCheckBox;
    private CheckBox alipayCheckBox;
    private CheckBox unionCheckBox;
    private CheckBox lakalaCheckBox;

    private TextView commitButton;

    /**
     * Order id copied from the intent. While it is empty, checkSelectData refuses to submit, so a
     * screen opened without an Order never sends a payment request.
     */
    private String pid;
    private String addressId;
    private int buyCount;

    /**
     * Unit price string from the Order. It stays null without an Order, and a null or empty value
     * leaves the total view unset.
     */
    private String price = null;
    private String productName = "好货购买";

    /**
     * Selected pay channel, sent as PayType: 1 for the alipay box, 2 for wechat, 3 for union and 4
     * for lakala. Starting at 4 means the lakala channel is used if the user taps no box.
     */
    private int platform = 4;
    private String orderNo;
    /**
     * Body of the later PayNotice request, built by setNoticeServerObject only after AddPayOrder
     * returns Status 1. While it is null, the timer finishes without notifying the server.
     */
    private JSONObject noticeServerObject = null;

    /**
     * Created lazily by startTimeCount and reused for every later success. onDestroy cancels it so
     * a pending onFinish does not fire after the screen is gone.
     */
    private PayResultNoticeTimeCount timeCount;
    /**
     * WeChat API handle created by isWeyChatCanPay when the wechat box is tapped. Platform 2 is
     * only set after that call succeeds, so the handle is non-null when startWeyChatPay receives
     * it.
     */
    private IWXAPI api;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_order_pay);
        initView();
        getSelectData();
        // Registered after the views and data are ready so the subscribers below can use them. A
        // Result event is delivered to both payResultOK and weyChatPayResult, since both take that
        // type.
        EventBus.getDefault().register(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_shop_pay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // The button is disabled on submit, so re-enabling it on every return lets the user submit
        // again after coming back from a payment app or the LaKaLa screen, even if no result
        // callback re-enabled it.
        commitButton.setEnabled(true);
    }

    @Override
    protected void onPause() {
        super.onPause();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        if (timeCount != null) {
            timeCount.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    /**
     * 收到支付成功的通知后关闭界面
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResultOK(Result result) {
        // Only code 6 closes the screen. The code 1 Result this activity posts itself after a
        // confirmed payment also arrives here and is ignored, as it is in weyChatPayResult.
        if (result != null) {
            if (result.getCode() == 6) {
                finish();
            }
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_shop_pay));

        nameTextView = (TextView) findViewById(R.id.nameTextView);
        phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);

        commitButton = (TextView) findViewById(R.id.commitTextView);
        commitButton.setOnClickListener(this);

        orderNoTextView = (TextView) findViewById(R.id.orderNoTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);

        shopImageView = (ImageView) findViewById(R.id.shopImageView);
        shopNameTextView = (TextView) findViewById(R.id.shopNameTextView);
        flagTextView = (TextView) findViewById(R.id.flagTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
        countTextView = (TextView) findViewById(R.id.countTextView);

        totalPayedTextView = (TextView) findViewById(R.id.titlePayedTextView);
        totalTextView = (TextView) findViewById(R.id.totalTextView);

        alipayCheckBox = (CheckBox) findViewById(R.id.alipayCheckBox);
        alipayCheckBox.setOnClickListener(this);

        wechatCheckBox = (CheckBox) findViewById(R.id.wechatCheckBox);
        wechatCheckBox.setOnClickListener(this);

        unionCheckBox = (CheckBox) findViewById(R.id.unionCheckBox);
        unionCheckBox.setOnClickListener(this);

        lakalaCheckBox = (CheckBox) findViewById(R.id.lakalaCheckBox);
        lakalaCheckBox.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            // Submit runs only when an order id exists. The button stays disabled until the
            // request reports an error or a non-1 status, or until the activity resumes, so
            // repeated taps do not send duplicate requests while one is in flight.
            case R.id.commitTextView:
                if (checkSelectData()) {
                    showLoadingDialog(getString(R.string.hint_commit));
                    commitButton.setEnabled(false);

                    responsePayOrderNumberFromServer("https://pay.shop.example:8707/Interface/Pay", requestPayOrderNumber(orderNo, platform, productName));
                }
                break;
            // Each channel case sets platform and clears the other three boxes, so the four check
            // boxes act as one radio group and the checked box matches the value just stored.
            case R.id.unionCheckBox:
                platform = 3;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if (alipayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
                if(lakalaCheckBox.isChecked()){
                    lakalaCheckBox.setChecked(false);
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
                if(lakalaCheckBox.isChecked()){
                    lakalaCheckBox.setChecked(false);
                }
                alipayCheckBox.setChecked(true);
                break;
            case R.id.wechatCheckBox:
                // The wechat channel is accepted only when the WeChat app is installed and
                // supports the API. Otherwise the tap's own check is undone, platform keeps its
                // previous value and a hint to install WeChat is shown.
                if (isWeyChatCanPay()) {
                    platform = 2;
                    if (alipayCheckBox.isChecked()) {
                        alipayCheckBox.setChecked(false);
                    }
                    if (unionCheckBox.isChecked()) {
                        unionCheckBox.setChecked(false);
                    }
                    if(lakalaCheckBox.isChecked()){
                        lakalaCheckBox.setChecked(false);
                    }
                    wechatCheckBox.setChecked(true);
                } else {
                    wechatCheckBox.setChecked(false);
                    showSweetDialog(this, getResources().getString(R.string.hint_install_weychat));
                }
                break;
            case R.id.lakalaCheckBox:
                platform = 4;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if (alipayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
                if (unionCheckBox.isChecked()) {
                    unionCheckBox.setChecked(false);
                }
                lakalaCheckBox.setChecked(true);
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK is handled: the button is re-enabled, then success
        // starts the confirmation timer and fail and cancel only show dialogs. A missing intent or
        // any other pay_result value changes nothing further.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    commitButton.setEnabled(true);
                    if (data != null) {
                        String payResult = data.getExtras().getString("pay_result");
                        if ("success".equalsIgnoreCase(payResult)) {
                            startTimeCount();
                        } else if ("fail".equalsIgnoreCase(payResult)) {
                            showSweetDialog(this, getString(R.string.hint_pay_fail));
                        } else if ("cancel".equalsIgnoreCase(payResult)) {
                            showCancelPay();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * 判断微信是否能够支付
     */
    private boolean isWeyChatCanPay() {
        // The API object is built once and cached in api, which the wechat branch of the pay order
        // callback later passes to startWeyChatPay.
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        boolean isPaySupported = api.isWXAppInstalled() && api.isWXAppSupportAPI();
        return isPaySupported;
    }

    /**
     * 检查是否有选中的商品
     */
    private boolean checkSelectData() {
        // Only the product id is checked. The payment channel always has a value because platform
        // starts at 4.
        if (TextUtils.isEmpty(pid)) {
            return false;
        }
        return true;
    }

    private void getSelectData() {
        int isShowPayPlatform = 0;
        // Without a serializable Order under "data", no field or view is filled, pid stays null
        // and submit does nothing.
        if (getIntent() != null && getIntent().getSerializableExtra("data") != null) {
            Order order = (Order) getIntent().getSerializableExtra("data");

            pid = order.getId();
            addressId = order.getAddressId();
            buyCount = order.getCount();
            price = order.getPrice();
            productName = order.getOrderName();
            orderNo = order.getOrderNo();

            shopNameTextView.setText(productName);
            orderNoTextView.setText(StringUtils.setContentSpannableQuotationString(getString(R.string.lakala_order_pay_no), order.getOrderNo()));
            orderNoTextView.setVisibility(View.VISIBLE);

            timeTextView.setText(CommonUtils.formatDateTimeSeconds(order.getPayOrderTimeMillions()));

            if (order.getGoodImage() != null && order.getGoodImage().size() > 0) {
                ImageLoader.getInstance().displayImage(order.getGoodImage().get(0), shopImageView);
            }

            priceTextView.setText(StringUtils.showMoneyTagTwoDecimal(order.getPrice()));
            countTextView.setText("x" + buyCount);

            totalPayedTextView.setText(String.format(getString(R.string.employer_order_count_brief), buyCount));

            flagTextView.setVisibility(View.VISIBLE);
            // The total is unit price times count, computed in double and wrapped in a BigDecimal.
            // For example, price 12.50 and count 3 give 37.5, which showMoneyTagTwoDecimal then
            // formats. A non-numeric price string makes parseDouble throw.
            if (!TextUtils.isEmpty(price)) {
                Double priceValue = Double.parseDouble(price);
                totalTextView.setText(StringUtils.showMoneyTagTwoDecimal(new BigDecimal(priceValue * buyCount)));
            }

            showAddressData(order.getConsignee(), order.getPhone(), order.getAddress());

            // isShowPayPlatform holds a View visibility value, where 0 is VISIBLE and 8 is GONE.
            // An order whose pay state is 1 therefore hides both the channel picker and the submit
            // button, and any other state shows them.
            if (order.getPayState() == 1) { // 已经付款
                isShowPayPlatform = 8;
            }
            findViewById(R.id.payPlatformLayout).setVisibility(isShowPayPlatform);
            findViewById(R.id.commitTextView).setVisibility(isShowPayPlatform);
        }
    }

    private void showAddressData(String name, String phone, String address) {
        nameTextView.setText(StringUtils.setContentSpannableQuotationString(getString(R.string.title_receive), name));
        phoneTextView.setText(phone);
        addressTextView.setText(StringUtils.setContentSpannableQuotationString(getString(R.string.title_receive_address), address));
    }

    /**
     * 生成向服务器请求支付订单的数据
     */
    private JSONObject requestPayOrderNumber(String orderNo, int payType, String name) {
        // PayType is sent as a string. The product attribute is added for channels 2 and 3, and
        // channel 2 also gets the device IP and the app id; channels 1 and 4 send only OrderNo and
        // PayType. If a put fails, the partly filled object is still returned.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OrderNo", orderNo);
            contentObject.put("PayType", String.valueOf(payType));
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

    /**
     * Posts AddPayOrder with the current account. The anonymous callback reads platform when the
     * server answers, not when submit was tapped, and routes the reply to that channel.
     */
    public void responsePayOrderNumberFromServer(String uri, JSONObject bodyObject) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(uri);
        params.setBodyContent(String.valueOf(bodyObject));
        params.setRequestHeader(this, "AddPayOrder", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int status = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");

                    // Status 1 means the pay order was created; any other status shows the
                    // server's "Meg" text and enables the button again, as onError does with the
                    // error; onFinished still closes the loading dialog.
                    if (status == 1) { // 请求成功
                        JSONObject contentObject = jsonObject.optJSONObject("Content");
                        // The returned numbers are saved before the channel starts, so whichever
                        // channel later reports success, the timer's PayNotice request has a body
                        // to send.
                        setNoticeServerObject(contentObject.optString("OrderNo"), contentObject.optString("PayOrderNo"));
                        if (platform == 1) {
                            PayOrderUtil.callAlipaySDK(ShopOrderPayActivity.this, productName, contentObject.optDouble("Total"), contentObject.optString("TradingNo"));
                        }
                        if (platform == 2) {
                            PayOrderUtil.startWeyChatPay(api, contentObject.optString("partnerid"), contentObject.optString("prepayid"),
                                    contentObject.optString("noncestr"), contentObject.optString("timestamp"), contentObject.optString("package"),
                                    contentObject.optString("sign"));
                        }
                        if (platform == 3) {
                            // Union pay receives the bank trading number and the fixed string
                            // "00". Its two null arguments are passed as they are.
                            PayOrderUtil.startUnionPay(ShopOrderPayActivity.this, null, null, contentObject.optString("BankTradingNo"), "00");
                        }
                        // The LaKaLa channel opens another screen with a fresh Order holding the
                        // name, both numbers and the Total string as payee, and sets data2 to 1.
                        // Nothing here waits for that screen; this activity only reacts later
                        // through events or onResume.
                        if (platform == 4) {
                            Intent intent = new Intent(ShopOrderPayActivity.this, LaKaLaActivity.class);
                            Order order=new Order();
                            order.setOrderName(productName);
                            order.setOrderNo(contentObject.optString("OrderNo"));
                            order.setPayee(contentObject.optString("Total"));
                            order.setBillOrderNo(contentObject.optString("PayOrderNo"));
                            intent.putExtra("data",order);
                            intent.putExtra("data2",1);
                            startActivity(intent);
                        }
                    } else {
                        commitButton.setEnabled(true);
                        showSweetDialog(ShopOrderPayActivity.this, msg);
                    }
                }
            }

            // Request failures re-enable submit so the user can retry, and show the error text.
            @Override
            public void onError(HiaYiResponse result, String errorMessage) {
                commitButton.setEnabled(true);
                showSweetDialog(ShopOrderPayActivity.this, errorMessage);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * 设置通知服务器支付结果的数据
     */
    private void setNoticeServerObject(String tradeNo, String payNo) {
        // A fresh object replaces any earlier one, so after a second successful AddPayOrder the
        // notice uses the newest numbers. putOpt skips a null value instead of storing it.
        try {
            noticeServerObject = new JSONObject();
            noticeServerObject.putOpt("OrderNo", tradeNo);
            noticeServerObject.putOpt("PayOrderNo", payNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 微信支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weyChatPayResult(Result result) {
        // Only codes -2 and 2 are acted on: -2 shows the cancel dialog and 2 starts the
        // confirmation timer. Codes 1 and 6, which are handled elsewhere, pass through without
        // effect here.
        if (result != null) {
            if (result.getCode() == -2) { // 支付取消
                showCancelPay();
            } else if (result.getCode() == 2) {
                startTimeCount();
            }
        }
    }

    /**
     * 支付宝支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alipayResult(PayResult event) {
        if (event != null) {
            // Every status other than "6001" counts as success here and starts the timer, so the
            // server's PayNotice reply decides whether the purchase is reported as done.
            if (TextUtils.equals("6001", event.getResultStatus())) {// 支付取消
                showCancelPay();
            } else {
                startTimeCount();
            }
        }
    }

    /**
     * 延时后向服务器通知支付结果
     */
    private class PayResultNoticeTimeCount extends CountDownTimer {

        /**
         * The loading dialog is shown when the timer object is built. Because startTimeCount
         * reuses the object, later restarts do not show the dialog again from here.
         */
        public PayResultNoticeTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            showLoadingDialog(getResources().getString(R.string.hint_pay_confirm));
        }

        /**
         * Ticks every second are ignored; only the end of the 4000 ms countdown matters.
         */
        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // The notice goes to the same URL as the pay order request. The two requests differ
            // only in the header action, PayNotice versus AddPayOrder, and in their bodies.
            if (noticeServerObject != null) {
                responsePayResultToServer("https://pay.shop.example:8707/Interface/Pay", noticeServerObject);
            }
        }
    }

    private void startTimeCount() {
        // The same timer is reused for every success report, and each call to start begins the
        // 4000 ms countdown with 1000 ms ticks.
        if (timeCount == null) {
            timeCount = new PayResultNoticeTimeCount(4000, 1000);
        }
        timeCount.start();
    }

    private void showCancelPay() {
        new SweetAlertDialog(this).setTitleText(getString(R.string.hint)).setContentText(getString(R.string.hint_cancel_pay))
                .setConfirmText(getString(R.string.button_confirm)).show();
    }

    /**
     * 支付完成，向服务器通知支付结果
     */
    public void responsePayResultToServer(String uri, JSONObject bodyObject) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(uri);
        params.setBodyContent(String.valueOf(bodyObject));
        params.setRequestHeader(this, "PayNotice", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(params, this);
    }

    /**
     * 通知服务器支付结果的回调
     */
    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int status = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            // Status 1 means the server confirmed the payment. Confirming the dialog posts a
            // Result with code 1 and the order number, sets RESULT_OK for the caller and closes
            // the screen. Other statuses show the Meg text and leave the screen open.
            if (status == 1) {
                showSweetDialog(this, getString(R.string.hint_buy_success), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        Result result = new Result();
                        result.setCode(1);
                        result.setData(orderNo);
                        EventBus.getDefault().post(result);
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } else {
                showSweetDialog(this, msg);
            }

        }
    }

    @Override
    public void onError(HiaYiResponse result, String errorMessage) {
        // Errors only show the message. Nothing re-sends the notice, and the submit button's state
        // is not touched here.
        showSweetDialog(this, errorMessage);
    }

    @Override
    public void onFinished() {
        // Closes the loading dialog, the one the timer's constructor opened, once the PayNotice
        // request ends either way.
        dismissDialog();
    }
}
