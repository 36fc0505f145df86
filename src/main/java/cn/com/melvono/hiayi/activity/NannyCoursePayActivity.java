/*
 * Runs the payment screen for one course, with optional credentials added to the price. The course
 * price, id and name come from the launching intent, and the credential list is loaded from the
 * server into an adapter. Ticking credentials recomputes the total. One of five payment checkboxes
 * sets the shared `platform` code. Submitting chains several posts: create the order, get a pay
 * order number, then launch the payment SDK or screen for that platform. A payment result, whether
 * from onActivityResult or an EventBus event, starts a short countdown. The countdown then posts a
 * pay notice built from `noticeServerObject`, then updates the training registration, and finally
 * finishes the screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.CredentialAdapter;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.pay.PayOrderUtil;
import cn.com.melvono.hiayi.pay.PayResult;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Credential;
import cn.com.melvono.hiayi.vo.Order;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;
import cn.com.melvono.hiayi.widget.ExpandListView;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.common.util.ConvertUtils;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class NannyCoursePayActivity extends BaseActivity implements View.OnClickListener {

    /**
     * These five boxes act as one radio group: onClick unchecks the other four and forces the
     * clicked one checked, so exactly one reflects `platform`.
     */
    private CheckBox wechatCheckBox, alipayCheckBox, unionCheckBox, lakalaCheckBox, bankCheckBox;
    private TextView commitButton, totalPriceTextView;
    /**
     * Re-read from the local database on every submit, so a login made after onCreate is picked
     * up.
     */
    private UserInfo userInfo;
    /**
     * Base price from the "data" extra; `total` is always this plus `credentialTotal`.
     */
    private double coursePrice;
    private double total;

    /**
     * Created lazily by isWeyChatInstall and reused by the WeChat pay call, so the WeChat branch
     * relies on that check having run first.
     */
    private IWXAPI api;
    /**
     * Payment type sent as PayType; 3 is the branch that starts UnionPay, and it stays the default
     * when no box is clicked.
     */
    private int platform = 3;
    /**
     * Holds OrderNo and PayOrderNo from the last pay order response; the countdown posts it as the
     * pay notice body, and it stays null until such a response arrives.
     */
    private JSONObject noticeServerObject = null;
    private String courseId, courseName;
    /**
     * Created once by startTimeCount and reused; cancelled in onDestroy.
     */
    private PayResultNoticeTimeCount timeCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_course_pay);

        // initView must run before showTotalPay below, because it assigns `totalPriceTextView` and
        // creates the credential list that the education request fills.
        initView();
        // Registration is needed for the Result and PayResult events handled below; onDestroy
        // unregisters it.
        EventBus.getDefault().register(this);
        Intent nannyCoursePayIntent = getIntent();
        // Missing extra gives 0, so the first total shown equals the course price alone, since
        // `credentialTotal` is still 0.
        coursePrice = nannyCoursePayIntent.getDoubleExtra("data", 0);
        showTotalPay();
        courseId = nannyCoursePayIntent.getStringExtra("data2");
        courseName = nannyCoursePayIntent.getExtras().getString("data4");

        String url = "https://www.service.example:8707/HYInterface/hy/Product";
        // Fetches the selectable credentials; the response appends to `credentialList` and
        // refreshes the adapter.
        responseEducationInfoFromServer(url, requestEducationInfo());
    }

    @Override
    protected void onResume() {
        super.onResume();

        //恢复时判断一下是否完成订单了
        commitButton.setEnabled(true);
        // Runs on every resume, including the return from a payment app or screen. If the server
        // reports Status 1, the registration update runs, which can end in the success dialog
        // without the countdown.
        String url = "https://www.service.example:8707/HYInterface/QueryOrder";
        responseQueryOrderFromServer(url);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Without cancel, a running timer could still fire onFinish and post the pay notice after
        // the screen is gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_training_pay);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_training_pay));

        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        // Every payment box and the commit button share this activity's onClick, which branches on
        // view id.
        alipayCheckBox = (CheckBox) findViewById(R.id.alipayCheckBox);
        alipayCheckBox.setOnClickListener(this);

        wechatCheckBox = (CheckBox) findViewById(R.id.wechatCheckBox);
        wechatCheckBox.setOnClickListener(this);

        unionCheckBox = (CheckBox) findViewById(R.id.unionCheckBox);
        unionCheckBox.setOnClickListener(this);

        lakalaCheckBox = (CheckBox) findViewById(R.id.lakalaCheckBox);
        lakalaCheckBox.setOnClickListener(this);

        bankCheckBox = (CheckBox) findViewById(R.id.bankCheckBox);
        bankCheckBox.setOnClickListener(this);

        // The list object is shared with the adapter, so later additions only need
        // notifyDataSetChanged.
        credentialList = new ArrayList<Credential>();
        credentialAdapter = new CredentialAdapter(this, 0, credentialList);
        credentialListView = (ExpandListView) findViewById(R.id.credentialListView);
        credentialListView.setAdapter(credentialAdapter);
        credentialListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The adapter's row holds a ViewHolder tag. Toggling its checkbox and copying the
                // state into the model keeps getCredential and checkSelectCredential, which read
                // the model, in sync with the screen.
                CredentialAdapter.ViewHolder holder = (CredentialAdapter.ViewHolder) view.getTag();
                holder.checkBox.toggle();
                credentialAdapter.getItem(position).setChecked(holder.checkBox.isChecked());
                checkSelectCredential();
            }
        });

        totalPriceTextView = (TextView) findViewById(R.id.totalTextView);

        commitButton = (TextView) findViewById(R.id.nextButton);
        commitButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                // If no login record exists, nothing is sent and no message is shown.
                userInfo = getUserInfoFromDataBase();
                if (userInfo != null) {
                    showLoadingDialog(getResources().getString(R.string.hint_commit));

                    // Blocks repeat taps while the order request runs; the onFinished callbacks of
                    // the order and pay order requests enable it again.
                    commitButton.setEnabled(false);
                    String url = "https://www.service.example:8707/HYInterface/hy/Order";
                    // ParentID comes from the "data3" extra. getCredential returns null when
                    // nothing is ticked, and putOpt then leaves GcseID out of the body.
                    responseOrderFromServer(url, requestCourseOrder(userInfo.getName(), userInfo.getPhone(), courseId,
                            getCredential(), getIntent().getStringExtra("data3")));
                }
                break;

            // A CheckBox toggles itself before this listener runs, so the final setChecked(true)
            // keeps a second tap on the selected box from clearing it.
            case R.id.unionCheckBox:
                platform = 3;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if (alipayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
                if (lakalaCheckBox.isChecked()) {
                    lakalaCheckBox.setChecked(false);
                }
                if (bankCheckBox.isChecked()) {
                    bankCheckBox.setChecked(false);
                }
                unionCheckBox.setChecked(true);
                break;

            case R.id.alipayCheckBox:
                //platform=1为支付宝支付
                platform = 1;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if (unionCheckBox.isChecked()) {
                    unionCheckBox.setChecked(false);
                }
                if (lakalaCheckBox.isChecked()) {
                    lakalaCheckBox.setChecked(false);
                }
                if (bankCheckBox.isChecked()) {
                    bankCheckBox.setChecked(false);
                }
                alipayCheckBox.setChecked(true);
                break;

            case R.id.wechatCheckBox:
                // When WeChat is unavailable, the box is unchecked again and `platform` keeps its
                // previous value.
                if (isWeyChatInstall()) {
                    //platform=2为微信支付
                    platform = 2;
                    if (alipayCheckBox.isChecked()) {
                        alipayCheckBox.setChecked(false);
                    }
                    if (unionCheckBox.isChecked()) {
                        unionCheckBox.setChecked(false);
                    }
                    if (lakalaCheckBox.isChecked()) {
                        lakalaCheckBox.setChecked(false);
                    }
                    if (bankCheckBox.isChecked()) {
                        bankCheckBox.setChecked(false);
                    }
                    wechatCheckBox.setChecked(true);
                } else {
                    wechatCheckBox.setChecked(false);
                    showSweetDialog(NannyCoursePayActivity.this, getResources().getString(R.string.hint_install_weychat));
                }
                break;

            case R.id.lakalaCheckBox:
                //platform=4为拉卡拉支付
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
                if (bankCheckBox.isChecked()) {
                    bankCheckBox.setChecked(false);
                }
                lakalaCheckBox.setChecked(true);
                break;

            case R.id.bankCheckBox:
                //platform=5为银行转账
                platform = 5;
                if (wechatCheckBox.isChecked()) {
                    wechatCheckBox.setChecked(false);
                }
                if (alipayCheckBox.isChecked()) {
                    alipayCheckBox.setChecked(false);
                }
                if (unionCheckBox.isChecked()) {
                    unionCheckBox.setChecked(false);
                }
                if (lakalaCheckBox.isChecked()) {
                    lakalaCheckBox.setChecked(false);
                }
                bankCheckBox.setChecked(true);
                break;

            default:
                break;
        }
    }

    /**
     * Builds the WeChat API object on first use. The result requires both the app to be installed
     * and its API to be supported.
     */
    private boolean isWeyChatInstall() {
        if (api == null) {
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        return api.isWXAppInstalled() && api.isWXAppSupportAPI();
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only request code 10 with RESULT_OK is handled. The "pay_result" extra chooses among
        // starting the countdown, a failure dialog or a cancel dialog; any other value does
        // nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (data != null) {
                        String result = data.getExtras().getString("pay_result");
                        if ("success".equalsIgnoreCase(result)) {
                            //支付成功
                            startTimeCount();
                        } else if ("fail".equalsIgnoreCase(result)) {
                            //支付失败
                            showSweetDialog(NannyCoursePayActivity.this, getString(R.string.hint_pay_fail));
                        } else if ("cancel".equalsIgnoreCase(result)) {
                            //用户取消
                            showCancelPay();
                        }
                    }
                    break;

                default:
                    break;
            }
        }
    }

    private UserInfo getUserInfoFromDataBase() {
        ProfileDBHelper profileDBHelper = new ProfileDBHelper(this, 0);
        return profileDBHelper.getLoginInfo(0);
    }

    /**
     * Checks the order state with an empty JSON body and an empty action name. Status 1 leads
     * straight to the training registration update, and errors are only logged.
     */
    private void responseQueryOrderFromServer(String uri) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(uri);
        hiaYiParams.setBodyContent(String.valueOf(new JSONObject()));
        hiaYiParams.setRequestHeader(this, "", MyApplication.getInstance().getNannyAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null) {
                    if (result.getContent() != null) {
                        JSONObject jsonObject = result.getContent();
                        //请求服务器状态
                        int requestCode = jsonObject.optInt("Status");
                        String msg = jsonObject.optString("Meg");
                        //请求成功
                        if (requestCode == 1) {
                            //服务器注册成功,通知到服务器
                            String url = "https://www.service.example:8707/HYInterface/hy/Auntie";
                            responseDataFromServer(url, requestTrainingState());
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                // No dialog here, because this check runs silently on each resume.
                Log.e(getLocalClassName(), message);
            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * putOpt skips null values, so a missing name, phone, course id or credential list leaves that
     * key out instead of sending null; StagesType is always "0".
     */
    private JSONObject requestCourseOrder(String userName, String mobile, String courseID, String gcseID, String parentID) {
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.putOpt("UserName", userName);
            object.putOpt("OrderName", courseName);
            object.putOpt("MobileNo", mobile);
            object.putOpt("CourseID", courseID);
            object.putOpt("GcseID", gcseID);
            object.putOpt("ParentID", parentID);
            object.putOpt("StagesType", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * First step of checkout. With Status 1 it reads Content.OrderNo and requests a pay order
     * number for the current `platform`. Otherwise it shows the server's Meg text.
     */
    public void responseOrderFromServer(String uri, JSONObject obj) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(uri);
        hiaYiParams.setBodyContent(String.valueOf(obj));
        hiaYiParams.setRequestHeader(this, "OrderAuntieCourse", MyApplication.getInstance().getNannyAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null) {
                    if (result.getContent() != null) {

                        JSONObject jsonObject = result.getContent();
                        //服务器状态
                        int requestCode = jsonObject.optInt("Status");
                        String msg = jsonObject.optString("Meg");
                        // On success the loading dialog stays open, and
                        // responsePayOrderNumberFromServer's onFinished closes it.
                        if (requestCode == 1) {
                            JSONObject contentObject = jsonObject.optJSONObject("Content");
                            String orderNo = contentObject.optString("OrderNo");
                            //向服务器请求支付订单号
                            String url = "https://www.service.example:8707/HYInterface/hy/Pay";
                            responsePayOrderNumberFromServer(url, requestPayOrderNumber(orderNo, platform, courseName));
                        } else {
                            // On failure the dialog is closed here, since no later request will do
                            // it.
                            dismissDialog();
                            showSweetDialog(NannyCoursePayActivity.this, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                dismissDialog();
                showSweetDialog(NannyCoursePayActivity.this, message);
            }

            @Override
            public void onFinished() {
                // Runs after success as well, so the button is usable again while the pay order
                // request is still pending.
                commitButton.setEnabled(true);
            }
        });


    }

    /**
     * PayType is sent as a string. Only types 2 and 3 add ProductAttribute (the course name), and
     * only type 2 adds the device IP and AppName for WeChat.
     */
    private JSONObject requestPayOrderNumber(String OrderNo, int PayType, String ProductAttribute) {
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("OrderNo", OrderNo);
            object.put("PayType", String.valueOf(PayType));
            if (PayType == 2 || PayType == 3) {
                object.put("ProductAttribute", ProductAttribute);
            }
            if (PayType == 2) {
                object.put("SpbillCreateIP", CommonUtils.getHostIp());
                object.put("AppName", "YOUR_WECHAT_APP_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Second step of checkout. With Status 1 it saves OrderNo/PayOrderNo for the later pay notice,
     * then dispatches on `platform` to Alipay, WeChat, UnionPay or the LaKaLa screen using fields
     * from Content.
     */
    public void responsePayOrderNumberFromServer(String uri, JSONObject obj) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(uri);
        hiaYiParams.setBodyContent(String.valueOf(obj));
        hiaYiParams.setRequestHeader(this, "AddPayOrder", MyApplication.getInstance().getNannyAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null) {
                    if (result.getContent() != null) {

                        JSONObject jsonObject = result.getContent();
                        //服务器状态
                        int requestCode = jsonObject.optInt("Status");
                        String msg = jsonObject.optString("Meg");
                        if (requestCode == 1) {
                            JSONObject contentObject = jsonObject.optJSONObject("Content");
                            String orderNo = contentObject.optString("OrderNo");
                            String payOrderNo = contentObject.optString("PayOrderNo");
                            // Saved before the SDK launch, so the countdown that follows a payment
                            // result has the order numbers to report.
                            setNoticeServerObject(orderNo, payOrderNo);

                            if (platform == 1) {
                                //调用支付宝
                                String bills = contentObject.optString("TradingNo");
                                // This local `total` hides the field. Alipay is charged the
                                // server's Total, not the amount shown on screen.
                                double total = contentObject.optDouble("Total");
                                PayOrderUtil.callAlipaySDK(NannyCoursePayActivity.this, courseName, total, bills);
                            }

                            if (platform == 2) {
                                //微信支付
                                String partnerid = contentObject.optString("partnerid");
                                String prepayid = contentObject.optString("prepayid");
                                String noncestr = contentObject.optString("noncestr");
                                String timestamp = contentObject.optString("timestamp");
                                String packageValue = contentObject.optString("package");
                                String sign = contentObject.optString("sign");

                                // `api` is non-null here because platform 2 can only be chosen
                                // after isWeyChatInstall created it.
                                PayOrderUtil.startWeyChatPay(api, partnerid, prepayid, noncestr, timestamp, packageValue, sign);
                            }

                            if (platform == 3) {
                                //银联支付
                                String tn = contentObject.optString("BankTradingNo");
                                // BankTradingNo is passed as the UnionPay transaction number.
                                PayOrderUtil.startUnionPay(NannyCoursePayActivity.this, null, null, tn, "00");
                            }

                            if (platform == 4) {
                                // LaKaLa payment runs in its own screen. The Order carries the
                                // server Total in its payee field and PayOrderNo as the bill
                                // number.
                                Intent intent = new Intent(NannyCoursePayActivity.this, LaKaLaActivity.class);
                                Order order = new Order();
                                order.setOrderName(courseName);
                                order.setOrderNo(contentObject.optString("OrderNo"));
                                order.setPayee(contentObject.optString("Total"));
                                order.setBillOrderNo(contentObject.optString("PayOrderNo"));
                                intent.putExtra("data", order);
                                //订单类型，0：课程订单
                                intent.putExtra("data2", 0);
                                startActivity(intent);
                            }

                        } else {
                            showSweetDialog(NannyCoursePayActivity.this, msg);
                        }

                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(NannyCoursePayActivity.this, message);
            }

            @Override
            public void onFinished() {
                // Closes the loading dialog opened on submit, whatever the response.
                commitButton.setEnabled(true);
                dismissDialog();
            }
        });

    }

    /**
     * Rebuilt on each pay order response, so the notice always reports the most recent order; a
     * putOpt failure is only printed.
     */
    private void setNoticeServerObject(String orderNo, String payOrderNo) {
        try {
            noticeServerObject = new JSONObject();
            noticeServerObject.putOpt("OrderNo", orderNo);
            noticeServerObject.putOpt("PayOrderNo", payOrderNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * EventBus hands every Result to both Result subscribers here. Code 6, which this screen
     * itself posts after a successful registration, finishes it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResultOK(Result result) {
        if (result != null) {
            if (result.getCode() == 6) {
                finish();
            }
        }
    }

    //微信支付结果码
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weyChatPayResult(Result result) {
        // Code -2 shows the cancel dialog and 2 starts the confirmation countdown; other codes are
        // ignored.
        if (result != null) {
            if (result.getCode() == -2) {
                //用户取消
                showCancelPay();
            } else if (result.getCode() == 2) {
                //支付成功
                startTimeCount();
            }
        }
    }

    /**
     * Only status "6001" is treated as a cancel. Every other Alipay status starts the countdown,
     * so the server's answer to the pay notice decides the outcome.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alipayResult(PayResult payResult) {
        if (payResult != null) {
            if (TextUtils.equals("6001", payResult.getResultStatus())) {
                //用户取消
                showCancelPay();
            } else {
                //通知服务器确认支付结果
                startTimeCount();
            }
        }
    }

    /**
     * The timer runs 4000 ms (3*1000 + 1*1000) with 1000 ms ticks. The loading dialog is shown
     * only in the constructor, so on later calls start() restarts the same timer without showing
     * it again.
     */
    private void startTimeCount() {
        if (timeCount == null) {
            timeCount = new PayResultNoticeTimeCount(3 * 1000 + 1 * 1000, 1000);
        }
        timeCount.start();
    }

    /**
     * Information dialog only; the order is left as it is and the user can submit again.
     */
    private void showCancelPay() {
        new SweetAlertDialog(NannyCoursePayActivity.this)
                .setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_cancel_pay))
                .setConfirmText(getString(R.string.button_confirm))
                .show();
    }

    /**
     * Delays the pay notice by the timer length after a payment result; nothing happens per tick.
     */
    private class PayResultNoticeTimeCount extends CountDownTimer {

        public PayResultNoticeTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);

            // Opened here and closed by responsePayResultToServer's onFinished once the notice
            // completes.
            showLoadingDialog(getResources().getString(R.string.hint_pay_confirm));
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        /**
         * Sends the saved order numbers; if no pay order response arrived, String.valueOf(null)
         * makes the body the text "null".
         */
        @Override
        public void onFinish() {
            String url = "https://www.service.example:8707/HYInterface/hy/Pay";
            responsePayResultToServer(url, noticeServerObject);
        }
    }

    /**
     * Reports the payment with action "PayNotice". Status 1 moves on to the registration update,
     * anything else shows Meg.
     */
    public void responsePayResultToServer(String uri, JSONObject obj) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(uri);
        hiaYiParams.setBodyContent(String.valueOf(obj));
        hiaYiParams.setRequestHeader(this, "PayNotice", MyApplication.getInstance().getNannyAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null) {
                    if (result.getContent() != null) {
                        JSONObject jsonObject = result.getContent();
                        //服务器状态
                        int requestCode = jsonObject.optInt("Status");
                        String msg = jsonObject.optString("Meg");
                        if (requestCode == 1) {
                            //服务器状态更新成功
                            String url = "https://www.service.example:8707/HYInterface/hy/Auntie";
                            responseDataFromServer(url, requestTrainingState());
                        } else {
                            showSweetDialog(NannyCoursePayActivity.this, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(NannyCoursePayActivity.this, message);
            }

            @Override
            public void onFinished() {
                // Closes the confirmation dialog opened by the countdown, on success or error.
                dismissDialog();
            }
        });

    }

    /**
     * Body for the registration update; WorkflowName is the only field.
     */
    private JSONObject requestTrainingState() {
        JSONObject object = null;

        try {
            object = new JSONObject();
            object.put("WorkflowName", "TrainingRegistration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }

    /**
     * Final step with action "UpAuntie". On Status 1 it shows the success dialog, and confirming
     * it posts Result(6), sets the user type to 1 and closes this screen.
     */
    public void responseDataFromServer(String uri, JSONObject obj) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(uri);
        hiaYiParams.setBodyContent(String.valueOf(obj));
        hiaYiParams.setRequestHeader(this, "UpAuntie", MyApplication.getInstance().getNannyAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    //服务器状态
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // The post happens before finish so other subscribers, and this screen's
                        // own payResultOK, receive the code while it is still registered.
                        showSweetDialog(NannyCoursePayActivity.this, "课程报名成功", new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                //6代表支付成功
                                EventBus.getDefault().post(new Result(6));
                                MyApplication.getInstance().setUserType(1);
                                finish();
                            }
                        });
                    } else {
                        //报名失败，服务器提示
                        showSweetDialog(NannyCoursePayActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(NannyCoursePayActivity.this, message);
            }

            @Override
            public void onFinished() {
            }
        });
    }


    /**
     * Body for the credential list request; Type is always "2".
     */
    private JSONObject requestEducationInfo() {
        JSONObject object = null;
        try {
            object = new JSONObject();
            object.put("Type", "2");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return object;
    }


    /**
     * Built in initView; the item click listener and the price and id helpers read checked state
     * through the adapter.
     */
    private ExpandListView credentialListView;
    private CredentialAdapter credentialAdapter;
    //资质证书
    private List<Credential> credentialList;

    /**
     * Loads credentials once from onCreate. Each element of Content becomes an unchecked
     * Credential appended to the shared list. Errors and non-1 statuses leave the list empty
     * without a message.
     */
    private void responseEducationInfoFromServer(String uri, JSONObject obj) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(uri);
        hiaYiParams.setBodyContent(String.valueOf(obj));
        hiaYiParams.setRequestHeader(this, "TrainCourse", MyApplication.getInstance().getNannyAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    //请求服务器状态
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    //请求成功
                    if (requestCode == 1) {
                        // Top-level ImgUrl is a prefix; each item's ImgUrl is appended to it.
                        String imageUrl = jsonObject.optString("ImgUrl");
                        JSONArray contentArray = jsonObject.optJSONArray("Content");
                        if (contentArray != null && contentArray.length() > 0) {
                            int length = contentArray.length();
                            for (int i = 0; i < length; i++) {
                                JSONObject object = contentArray.optJSONObject(i);
                                Credential credential = new Credential();
                                credential.setId(object.optString("PID"));
                                credential.setName(object.optString("CourseName"));
                                credential.setBrief(object.optString("ContentDetail"));
                                credential.setPrice(object.optString("Price"));
                                String imageDetailUrl = object.optString("ImgUrl");
                                // Items without their own image keep the Credential's default
                                // image URL rather than the bare prefix.
                                if (!TextUtils.isEmpty(imageDetailUrl)) {
                                    credential.setImageUrl(imageUrl + imageDetailUrl);
                                }
                                credential.setChecked(false);
                                credentialList.add(credential);
                            }
                            // One refresh after the whole loop instead of one per item.
                            credentialAdapter.notifyDataSetChanged();
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
            }

            @Override
            public void onFinished() {

            }
        });


    }

    /**
     * Returns the ids of checked credentials joined with commas, or null when none are checked.
     * The HashSet drops duplicate ids and does not keep list order.
     */
    private String getCredential() {
        Set<String> credentialSet = new HashSet<String>();
        int adapterCount = credentialAdapter.getCount();
        Credential credential;
        for (int i = 0; i < adapterCount; i++) {
            credential = credentialAdapter.getItem(i);
            if (credential.isChecked()) {
                credentialSet.add(credential.getId());
            }
        }

        int size = credentialSet.size();
        String result = null;
        // Null rather than an empty string, so putOpt leaves GcseID out of the order body.
        if (size > 0) {
            result = TextUtils.join(",", credentialSet);
        }

        return result;
    }


    private double credentialTotal;

    private double calculateTotalPrice(boolean isParentWrite, boolean isParentApplied, double tempCoursePrice) {
        double result;
        if (isParentWrite && isParentApplied) {
            //都填写过，打五折
            result = tempCoursePrice / 2;
        } else if (isParentWrite | isParentApplied) {
            //只填写过一个，则符合条件的打五折
            if (tempCoursePrice < 0) {
                result = tempCoursePrice / 2;
            } else {
                result = tempCoursePrice;
            }
        } else {
            //都没有填写，则符合条件的全部加上
            if (tempCoursePrice < 0) {
                result = tempCoursePrice;
            } else {
                result = 0.0d;
            }
        }
        return result;
    }

    //选择的证书钱数统计，第一个全价，其余的打五折
    private void checkSelectCredential() {
        // Recomputes the credential sum from zero each time. The first checked item in list order
        // counts at full price and each later one at half. For example, checked prices 200, 100
        // and 80 give 200 + 50 + 40 = 290, and the total becomes coursePrice + 290.
        credentialTotal = 0.0d;
        int adapterCount = credentialAdapter.getCount();
        Credential credential;

        // Keys carry the row index, so no two rows overwrite each other and LinkedHashMap keeps
        // list order, which decides which item is "first".
        Map<String, String> priceMap = new LinkedHashMap<String, String>();
        for (int i = 0; i < adapterCount; i++) {
            credential = credentialAdapter.getItem(i);
            if (credential.isChecked()) {
                // Prices are kept as strings and converted in the loop below.
                priceMap.put("price" + i, credential.getPrice());
            }
        }

        int mapSize = priceMap.size();
        // Passing 0 still calls showTotalPay, so clearing every box drops the total back to
        // coursePrice.
        if (mapSize == 0) {
            showCredentialPrice(0);
        } else {
            Double price;
            int i = 0;
            for (Map.Entry<String, String> priceEntry : priceMap.entrySet()) {
                price = ConvertUtils.toDouble(priceEntry.getValue());
                // Only the first entry keeps full price; i counts entries, not row positions.
                if (i > 0) {
                    price = price / 2;
                }
                showCredentialPrice(price);
                i++;
            }
        }
    }

    /**
     * Adds one credential's share and redraws the total; called once per checked item, so the
     * label is repainted several times during one recompute.
     */
    private void showCredentialPrice(double crePrice) {
        credentialTotal += crePrice;
        showTotalPay();
    }

    /**
     * Called from onCreate and after every credential change, so both fields must be current
     * before it runs.
     */
    private void showTotalPay() {
        clearTotalPrice();
        // Assigned directly, so the clear just above has no effect on the result.
        total = credentialTotal + coursePrice;

        SpannableStringBuilder style = showSelectPrice();
        totalPriceTextView.setText(style);
    }

    /**
     * Formats the total to two decimals and appends the currency string; the orange span covers
     * the number only. Its end is the builder length minus the suffix length.
     */
    private SpannableStringBuilder showSelectPrice() {
        String yuan = getString(R.string.yuan);
        SpannableStringBuilder style = new SpannableStringBuilder();
        style.append(StringUtils.getTwoDecimal(BigDecimal.valueOf(total))).append(yuan);

        style.setSpan(new ForegroundColorSpan(Color.rgb(0xff, 0xa9, 0x39)), 0, style.length() - yuan.length(),
                Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return style;
    }

    private void clearTotalPrice() {
        total = 0;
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
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {

    }
}
