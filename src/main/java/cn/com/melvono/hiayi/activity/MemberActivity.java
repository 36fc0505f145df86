/*
 * Sells a membership. It shows an info page in a WebView and a pay button that opens a
 * payment-type picker, or the login screen when the user is not logged in. A chosen type triggers
 * this chain of requests: the "member" request creates an order; its OrderNo is sent in an
 * "AddPayOrder" request; that reply supplies the data to launch the Alipay or WeChat SDK. Payment
 * results come back over EventBus, which is registered in onCreate and unregistered in onDestroy.
 * Any result other than cancel starts a 4-second countdown that posts "PayNotice". A successful
 * notice marks the local record as a member for one day and finishes the activity with RESULT_OK.
 * The order, api and timeCount fields carry state between these steps.
 */
package cn.com.melvono.hiayi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.webkit.WebView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.pay.PayOrderUtil;
import cn.com.melvono.hiayi.pay.PayResult;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Order;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONObject;

public class MemberActivity extends BaseActivity {
    private WebView webView;
    private TextView commitTextView;
    /**
     * Created lazily by openUserDataBase for user type 1; every database access in this class goes
     * through that method first.
     */
    private ProfileDBHelper dbHelper;
    /**
     * Created only in isWeyChatCanPay. WeChat payment (type 2) is reached only after that check,
     * so the later startWeyChatPay call receives an initialised instance.
     */
    private IWXAPI api;
    /**
     * Built on first use and restarted for later payment results instead of being recreated.
     */
    private PayResultNoticeTimeCount timeCount;
    /**
     * Filled in step by step by the member reply and then the pay reply; the countdown reads
     * OrderNo and ResultNo from it for the final notice.
     */
    private Order order = new Order();
    private String url = "https://static.homecare.example/huiyuan.html";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_member);
        initView();
        webView.loadUrl(url);
        // Must happen before any payment result can be posted, and is paired with unregister in
        // onDestroy.
        EventBus.getDefault().register(this);
        commitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if(getLoginState()){
                    showPayTypeChooseDialog(getResources().getStringArray(R.array.pattern_payment2));
                }else{
                    Intent intent = new Intent(MemberActivity.this, NewLoginActivity.class);
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_member);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Hides the pay button only for an unexpired membership (flag 1 and end time not yet
        // passed). Nothing here makes it visible again, so once hidden it stays hidden for this
        // activity.
        if(getLoginState()){
            UserInfo userInfo = getUserInfoFromDataBase();
            if(userInfo != null){
                if(userInfo.getMember() == 1){
                    long memberEndTimeMillion = userInfo.getMemberEndTimemillions();
                    long currentTimeMillions = System.currentTimeMillis();
                    if(memberEndTimeMillion >= currentTimeMillions){
                        commitTextView.setVisibility(View.GONE);
                    }
                }
            }
        }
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

    public void backActivity(View view){
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_member));
        webView = (WebView)findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        commitTextView = (TextView) findViewById(R.id.payTextView);
    }

    /**
     * Membership data always comes from the type 1 login record.
     */
    private UserInfo getUserInfoFromDataBase(){
        openUserDataBase();
        return dbHelper.getLoginInfo(1);
    }

    /**
     * Sets the member flag and an end time one day ahead: 24 * 60 * 60 * 1000 = 86,400,000 ms
     * after now. It expects a type 1 login record to exist.
     */
    private void updateUserInfo(int member){
        openUserDataBase();
        UserInfo userInfo = dbHelper.getLoginInfo(1);
        userInfo.setMember(member);
        userInfo.setMemberEndTimemillions(System.currentTimeMillis() + 24 * 60 * 60 * 1000);
        dbHelper.updateUserInfo(userInfo);
    }

    private void openUserDataBase(){
        if(dbHelper == null){
            dbHelper = new ProfileDBHelper(MemberActivity.this,1);
        }
    }

    /**
     * The first picker entry maps to payType 1 and the second to 2, matching the Alipay and WeChat
     * branches in responseOrderNumberFromServer. Any other entry leaves 0, which is sent to the
     * server but launches no SDK.
     */
    private void showPayTypeChooseDialog(final String[] arr){
        OptionPicker picker = new OptionPicker(this, arr);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                int payType = 0;
                if(TextUtils.equals(option, arr[0])){
                    payType = 1;
                }
                if(TextUtils.equals(option, arr[1])){
                    payType = 2;
                }

                // WeChat without a usable app only shows the install hint, and no order is
                // created.
                if(payType == 2 && !isWeyChatCanPay()){
                    showWeChatInstall();
                }else{
                    // This loading dialog is dismissed from the request's onFinished.
                    showLoadingDialog(getString(R.string.hint_commit));
                    responseBuyMemberFromServer("https://www.homecare.example:8707/HYInterface/member", payType);
                }
            }
        });
        picker.show();
    }

    /**
     * True only when the WeChat app is installed and reports API support.
     */
    private boolean isWeyChatCanPay(){
        if(api == null){
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        return (api.isWXAppInstalled() && api.isWXAppSupportAPI());
    }

    private void showWeChatInstall(){
        Resources resources = getResources();
        new SweetAlertDialog(this, 3)
                .setTitleText(resources.getString(R.string.hint))
                .setContentText(resources.getString(R.string.hint_install_weychat))
                .setConfirmText(resources.getString(R.string.button_confirm))
                .show();
    }

    /**
     * Sends an empty "{}" body under the "member" operation. On Status 1 it stores OrderNo and
     * Total, then chains straight into the pay-order request with the same payType.
     */
    public void responseBuyMemberFromServer(String url, final int payType) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(new JSONObject()));
        hiaYiParams.setRequestHeader(this, "member",
                MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        JSONObject contentObject = jsonObject.optJSONObject("Content");
                        if (contentObject != null) {
                            order.setOrderNo(contentObject.optString("OrderNo"));
                            order.setTotal(contentObject.optString("Total"));
                            responseOrderNumberFromServer("https://www.homecare.example:8707/HYInterface/hy/Pay",
                                    requestOrderNumber(contentObject.optString("OrderNo"),payType),payType);
                        }
                    } else {
                        showSweetDialog(MemberActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                // Only logged here; no dialog is shown for a failure of this first step.
                Log.e("MemberActivity", message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Example: payType 1 gives {"OrderNo":no,"PayType":"1"}. PayType 2 adds the product name, the
     * device IP and the app id that WeChat payment needs. PayType is always sent as a string.
     */
    private JSONObject requestOrderNumber(String orderNo, int payType) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OrderNo",orderNo);
            contentObject.put("PayType", String.valueOf(payType));
            if (payType == 2) {
                contentObject.put("ProductAttribute", getString(R.string.member_order_name));
                contentObject.put("SpbillCreateIP", CommonUtils.getHostIp());
                contentObject.put("AppName", "YOUR_WECHAT_APP_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * platform is the payType chosen in the picker. The reply's OrderNo, Total, TradingNo and
     * PayOrderNo are saved into order before an SDK is launched, so the later PayNotice can
     * reference them.
     */
    public void responseOrderNumberFromServer(String url, JSONObject body, final int platform) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "AddPayOrder",
                MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        JSONObject contentObject = jsonObject.optJSONObject("Content");
                        order.setOrderNo(contentObject.optString("OrderNo"));
                        String payTotal = contentObject.optString("Total");
                        order.setPayment(payTotal);
                        String tradeNo = contentObject.optString("TradingNo");
                        order.setPlatformNo(tradeNo);
                        order.setResultNo(contentObject.optString("PayOrderNo"));
                        if (platform == 1) {
                            // Alipay takes the amount as a double parsed from the reply's "Total",
                            // plus TradingNo as its trade number.
                            PayOrderUtil.callAlipaySDK(MemberActivity.this,
                                    getString(R.string.member_order_name), Double.parseDouble(payTotal),tradeNo);
                        }
                        if (platform == 2) {
                            // Every WeChat request field comes straight from the server reply,
                            // which signs it.
                            PayOrderUtil.startWeyChatPay(api, contentObject.optString("partnerid"),
                                    contentObject.optString("prepayid"), contentObject.optString("noncestr"),
                                    contentObject.optString("timestamp"), contentObject.optString("package"),
                                    contentObject.optString("sign"));
                        }

                    } else {
                        showSweetDialog(MemberActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(MemberActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Receives WeChat results on the main thread. Code -2 shows the cancel dialog, code 2 starts
     * the confirmation countdown, and any other code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weyChatPayResult(Result result){
        if(result != null){
            if(result.getCode() == -2){
                showCancelPay();
            }else if(result.getCode() == 2){
                startTimeCount();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alipayResult(PayResult result){
        if(result != null){
            // 6001: payment cancelled by the user
            if(TextUtils.equals("6001",result.getResultStatus())){
                showCancelPay();
            }else{
                startTimeCount();
            }
        }
    }

    /**
     * The timer runs 4000 ms with 1000 ms ticks. The loading dialog is shown only in its
     * constructor, so restarts of the existing timer show no new dialog.
     */
    private void startTimeCount(){
        if (timeCount == null) {
            timeCount = new PayResultNoticeTimeCount(4000, 1000);
        }
        timeCount.start();
    }

    private void showCancelPay(){
        new SweetAlertDialog(this)
                .setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_cancel_pay))
                .setConfirmText(getString(R.string.button_confirm))
                .show();
    }

    /**
     * The first argument is sent under the "OrderNo" key, and the second under "PayOrderNo".
     */
    private JSONObject requestPayResultToServer(String tradeNo, String payNo){
        JSONObject contentObject = null;
        try{
            contentObject = new JSONObject();
            contentObject.put("OrderNo", tradeNo);
            contentObject.put("PayOrderNo", payNo);
        }catch (Exception e){
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Confirms the payment with the server under "PayNotice". Only on Status 1, and only after the
     * user taps the success dialog, is the local record updated and the activity finished with
     * RESULT_OK and extra "data"=1.
     */
    public void responsePayResultToServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "PayNotice",
                MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        showSweetDialog(MemberActivity.this, "欢，恭喜您会员购买成功", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                sweetAlertDialog.dismiss();
                                // The local record is updated before finish, so it already holds
                                // the one-day membership when this screen closes.
                                updateUserInfo(1);
                                setResult(Activity.RESULT_OK, new Intent().putExtra("data", 1));
                                finish();
                            }
                        });
                    } else {
                        showSweetDialog(MemberActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(MemberActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Left empty because every request in this class supplies its own anonymous callback.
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
     * Waits a fixed delay after the SDK reports, then asks the server whether the payment went
     * through; ticks are ignored and only onFinish acts.
     */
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
            if(order != null){
                // The same Pay endpoint used to create the order, here sent the OrderNo and
                // PayOrderNo saved from the pay reply.
                responsePayResultToServer("https://www.homecare.example:8707/HYInterface/hy/Pay",
                        requestPayResultToServer(order.getOrderNo(),order.getResultNo()));
            }
        }
    }
}
