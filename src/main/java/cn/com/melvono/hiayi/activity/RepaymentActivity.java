/*
 * Pays a repayment: the user enters an amount and remark, picks one of four payment channels, and
 * an AddPayOrder request creates the order. The returned numbers are kept in order and handed to
 * Alipay, WeChat, UnionPay or the LaKaLa screen. Channel results come back through EventBus
 * subscribers or onActivityResult, and a success starts a 4-second PayResultNoticeTimeCount. When
 * it finishes, a PayNotice request sends the stored order numbers, and a Status 1 reply returns
 * RESULT_OK and closes the screen. A notice is sent only if order was set by an earlier
 * AddPayOrder success.
 */
package cn.com.melvono.hiayi.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.pay.PayOrderUtil;
import cn.com.melvono.hiayi.pay.PayResult;
import cn.com.melvono.hiayi.vo.Order;
import cn.com.melvono.hiayi.vo.Result;

import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class RepaymentActivity extends BaseActivity implements View.OnClickListener{
    private CheckBox alipayCheckBox, wechatCheckBox,unionCheckBox, lakalaCheckBox;
    /**
     * 微信API
     */
    private IWXAPI api;
    /**
     * Created once and reused, so the confirm loading dialog in its constructor appears only on
     * the first payment confirmation.
     */
    private PayResultNoticeTimeCount timeCount;
    /**
     * Channel sent as PayType: onClick sets 1 for Alipay, 2 for WeChat, 3 for UnionPay and 4 for
     * LaKaLa. Starting at 4 means the LaKaLa path is taken if no box is tapped.
     */
    private int platform = 4;
    /**
     * Set on each AddPayOrder success; its two numbers are what the timer's PayNotice sends back.
     */
    private Order order;
    private EditText priceEditText;
    private EditText remarkEditText;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_repayment);
        initView();
        api = WXAPIFactory.createWXAPI(this,"YOUR_WECHAT_APP_ID");
        // Only attaches the commit listener; no order is created until the button is tapped.
        submitRepayment();
        // Registration lets alipayResult and weyChatPayResult receive posted results; it is undone
        // in onDestroy.
        EventBus.getDefault().register(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_repayment);
    }

    @Override
    protected void onResume() {
        super.onResume();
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
        // Unregistering here stops events reaching a destroyed activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_repayment));

        priceEditText = (EditText)findViewById(R.id.priceEditText);
        remarkEditText = (EditText)findViewById(R.id.remarkEditText);

        alipayCheckBox = (CheckBox) findViewById(R.id.alipayCheckBox);
        alipayCheckBox.setOnClickListener(this);
        wechatCheckBox = (CheckBox) findViewById(R.id.wechatCheckBox);
        wechatCheckBox.setOnClickListener(this);
        unionCheckBox = (CheckBox) findViewById(R.id.unionCheckBox);
        unionCheckBox.setOnClickListener(this);
        lakalaCheckBox = (CheckBox) findViewById(R.id.lakalaCheckBox);
        lakalaCheckBox.setOnClickListener(this);
    }

    private void submitRepayment(){
        findViewById(R.id.commitTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String price = String.valueOf(priceEditText.getText()).trim();
                String remark = String.valueOf(remarkEditText.getText()).trim();
                responseOrderNumberFromServer(requestOrderNumber(price, remark));
            }
        });
    }

    private JSONObject requestOrderNumber(String price, String remark) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // Total is the trimmed text as typed and PayType the current platform as a string; a
            // put failure returns null, sent as "null".
            contentObject.put("Total", price);
            contentObject.put("Remarks", remark);
            contentObject.put("PayType", String.valueOf(platform));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Creates the pay order, then pays it through the chosen platform; the result comes back to
     * alipayResult, weyChatPayResult or onActivityResult, and LaKaLa reports it itself.
     */
    public void responseOrderNumberFromServer(JSONObject body) {
        // Dismissed in onFinished once the request ends.
        showLoadingDialog(getString(R.string.hint_commit));
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://www.service.example:8707/HYInterface/hy/Pay");
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The header user type is fixed at 1 for both requests on this screen.
        hiaYiParams.setRequestHeader(this, "AddPayOrder", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    if (jsonObject.optInt("Status") == 1) {
                        JSONObject contentObject = jsonObject.optJSONObject("Content");
                        // BillOrderNo takes OrderNo and ResultNo takes PayOrderNo;
                        // requestPayResultToServer sends them back under the same two keys.
                        order = new Order();
                        order.setBillOrderNo(contentObject.optString("OrderNo"));
                        order.setResultNo(contentObject.optString("PayOrderNo"));
                        String orderName = getString(R.string.nav_title_repayment);
                        // The four checks are separate ifs, but platform holds one value, so only
                        // one channel starts.
                        if (platform == 1) {
                            PayOrderUtil.callAlipaySDK(RepaymentActivity.this, orderName, contentObject.optDouble("Total"), contentObject.optString("TradingNo"));
                        }
                        if (platform == 2) {
                            PayOrderUtil.startWeyChatPay(api, contentObject.optString("partnerid"), contentObject.optString("prepayid"),
                                    contentObject.optString("noncestr"), contentObject.optString("timestamp"), contentObject.optString("package"), contentObject.optString("sign"));
                        }
                        if (platform == 3) {
                            PayOrderUtil.startUnionPay(RepaymentActivity.this, null, null, contentObject.optString("BankTradingNo"), "00");
                        }
                        if (platform == 4) {
                            Order lakalaOrder = new Order();
                            lakalaOrder.setOrderName(orderName);
                            lakalaOrder.setOrderNo(contentObject.optString("OrderNo"));
                            // The LaKaLa order maps fields differently from order: Total goes into
                            // Payee and PayOrderNo into BillOrderNo. It is started without a
                            // result, so no confirmation timer runs from here.
                            lakalaOrder.setPayee(contentObject.optString("Total"));
                            lakalaOrder.setBillOrderNo(contentObject.optString("PayOrderNo"));
                            Intent intent = new Intent(RepaymentActivity.this, LaKaLaActivity.class);
                            intent.putExtra("data", lakalaOrder);
                            intent.putExtra("data2", 1);
                            startActivity(intent);
                        }
                    } else {
                        showSweetDialog(RepaymentActivity.this, jsonObject.optString("Meg"));
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                // An empty error message falls back to hint_pay_fail so the dialog is never blank.
                showSweetDialog(RepaymentActivity.this, TextUtils.isEmpty(message) ? getString(R.string.hint_pay_fail) : message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alipayResult(PayResult result) {
        // Only this status shows the cancel hint; every other status starts confirmation, leaving
        // the outcome to the server's PayNotice reply.
        if (TextUtils.equals("6001", result.getResultStatus())) {
            showSweetDialog(this, getString(R.string.hint_cancel_pay));
        } else {
            startTimeCount();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weyChatPayResult(Result result) {
        // Code -2 shows the cancel hint and 2 starts confirmation; any other code is ignored.
        if (result.getCode() == -2) {
            showSweetDialog(this, getString(R.string.hint_cancel_pay));
        } else if (result.getCode() == 2) {
            startTimeCount();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with an OK result and data is handled. An unknown pay_result value
        // does nothing.
        if (resultCode == RESULT_OK && requestCode == 10 && data != null) {
            String payResult = data.getStringExtra("pay_result");
            if ("success".equalsIgnoreCase(payResult)) {
                startTimeCount();
            } else if ("fail".equalsIgnoreCase(payResult)) {
                showSweetDialog(this, getString(R.string.hint_pay_fail));
            } else if ("cancel".equalsIgnoreCase(payResult)) {
                showSweetDialog(this, getString(R.string.hint_cancel_pay));
            }
        }
    }

    private void startTimeCount() {
        if (timeCount == null) {
            // Arguments are 4000 and 1000 in milliseconds, so onFinish runs about four seconds
            // after start. onTick does nothing.
            timeCount = new PayResultNoticeTimeCount(4000, 1000);
        }
        timeCount.start();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    public void backActivity(View view){
        finish();
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            // The boxes act as one choice. A click toggles a CheckBox before this listener runs,
            // so each branch clears the other three and forces its own box on, which also
            // re-checks a box tapped a second time.
            case R.id.unionCheckBox:
                platform = 3;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if(alipayCheckBox.isChecked()){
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
                if(unionCheckBox.isChecked()){
                    unionCheckBox.setChecked(false);
                }
                if(lakalaCheckBox.isChecked()){
                    lakalaCheckBox.setChecked(false);
                }
                alipayCheckBox.setChecked(true);
                break;
            case R.id.wechatCheckBox:
                // WeChat is only selected when the app is installed and supports the API;
                // otherwise platform and the other boxes stay as they were.
                if(api!=null&&api.isWXAppInstalled()&& api.isWXAppSupportAPI()){
                    platform = 2;
                    if (alipayCheckBox.isChecked()) {
                        alipayCheckBox.setChecked(false);
                    }
                    if(unionCheckBox.isChecked()){
                        unionCheckBox.setChecked(false);
                    }
                    if(lakalaCheckBox.isChecked()){
                        lakalaCheckBox.setChecked(false);
                    }
                    wechatCheckBox.setChecked(true);
                }else{
                    showSweetDialog(RepaymentActivity.this,getResources().getString(R.string.hint_install_weychat));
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
                if(unionCheckBox.isChecked()){
                    unionCheckBox.setChecked(false);
                }
                lakalaCheckBox.setChecked(true);
                break;
        }
    }
    /**
     * Keys match the AddPayOrder reply fields stored in order.
     */
    private JSONObject requestPayResultToServer(String tradeNo,String payNo){
        JSONObject contentObject=null;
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
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "PayNotice", MyApplication.getInstance().getAccount(),1);
        // The activity itself is the callback, so the reply reaches onSuccess, onError and
        // onFinished below.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams,this);
    }
    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if(requestCode == 1){
                // RESULT_OK tells the calling screen the repayment was confirmed.
                setResult(Activity.RESULT_OK);
                finish();
            }else{
                showSweetDialog(RepaymentActivity.this,msg);
            }
        }
    }
    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(RepaymentActivity.this, message);
    }

    @Override
    public void onFinished() {
        // Closes the confirm dialog shown when the timer was created.
        dismissDialog();
    }
    private class PayResultNoticeTimeCount extends CountDownTimer {

        public PayResultNoticeTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            showLoadingDialog(getResources().getString(R.string.hint_pay_confirm));
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Without an order from AddPayOrder no notice is sent, and the confirm dialog stays
            // open.
            if(order!=null){
                responsePayResultToServer("https://www.service.example:8707/HYInterface/hy/Pay",requestPayResultToServer(order.getBillOrderNo(),order.getResultNo()));
            }
        }

    }
}
