/*
 * Lets an employer review the fees for reserving a nanny, optionally apply a discount code, choose
 * one of four payment channels and pay. onCreate posts the nanny taken from the Intent to fetch a
 * fee breakdown. The commit button starts a two-step chain: one request creates the order, then a
 * second creates a payment order and launches the chosen channel. Results come back through
 * EventBus subscribers or onActivityResult, and each success path starts a 4-second countdown that
 * ends in a payment notice to the server. The shared state along this path is the static order,
 * the platform code and the verified code stored as a tag on merryCodeTextView.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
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
import cn.com.melvono.hiayi.vo.UserInfo;
import cn.com.melvono.hiayi.widget.EditDialog;
import cn.com.melvono.hiayi.widget.SlashLine;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Title: NannyReservePayActivity
 * @Package cn.com.melvono.hiayi.activity
 * @Description: 预约保姆生成订单
 */
public class NannyReservePayActivity extends BaseActivity implements View.OnClickListener {

    private LinearLayout linearLayout;
    private FrameLayout frameLayout1;
    private FrameLayout frameLayout2;
    private TextView merryCodeTextView;
    private TextView totalFeeTextView;
    private TextView salaryTextView;
    private TextView depositTextView;
    private TextView yearFeeTextView;
    private TextView monthFeeTextView;
    private TextView yearExplainTextView;
    private TextView monthExplainTextView;
    private TextView premiumTextView;
    private TextView awaitTextView;
    private TextView hintTextView;
    private CheckBox alipayCheckBox;
    private CheckBox wechatCheckBox;
    private CheckBox unionCheckBox;
    private CheckBox lakalaCheckBox;
    private TextView commitButton;

    /**
     * Nanny passed in under the "data" extra; when it is null no fee query runs, and the commit
     * button later builds its request from it.
     */
    private UserInfo nannyInfo;
    /**
     * Payment subject built by getOrderName; it is reused as the Alipay subject, as
     * ProductAttribute for channels 2 and 3, and as the LaKaLa order name.
     */
    private String orderName;
    /**
     * Running total for display only: it is set from the fee query's OrderTotal and lowered by
     * showTotalPay when a code is verified; it is never sent to the server.
     */
    private double totalPrice;
    /**
     * 1:支付宝支付, 2:微信支付, 3:联动支付, 4:拉卡拉支付
     */
    private int platform = 3;
    /**
     * WeChat API handle; the WeChat checkbox checks it for an installed, supporting app, and
     * startWeyChatPay uses it to send the pay request.
     */
    private IWXAPI api;
    /**
     * Static, so it is shared by every instance of this activity;
     * responseReserveNannyOrderFromServer fills it, responseOrderNumberFromServer adds payment
     * numbers, and the countdown and PayNotice read them.
     */
    private static Order order;

    /**
     * Kept in a field so onDestroy can cancel a pending countdown and stop the notice request from
     * firing after the page is gone.
     */
    private PayResultNoticeTimeCount timeCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_reserve_pay);
        // Views must be bound before the fee response arrives, because its callback writes
        // straight into these fields.
        initView();
        // Registration lets the WeChat and Alipay result subscribers below receive events; it is
        // undone in onDestroy.
        EventBus.getDefault().register(this);

        nannyInfo = getIntent().getParcelableExtra("data");
        if (nannyInfo != null) {
            // Computed once here, so a later change to the nanny's name does not affect the
            // subject used for payment.
            orderName = getOrderName(nannyInfo.getName());
            // The same getSearchJSONParams body is sent again on commit with a different header,
            // which asks for order creation instead of a fee quote.
            responseReserveNannyFeeFromServer("https://api.example:8707/HYInterface/hy/Order", getSearchJSONParams(nannyInfo));
        }

        // Created even when no nanny was passed, because the WeChat checkbox handler uses api
        // without a null check.
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Re-enables submitting after the user comes back from a payment app or the LaKaLa page,
        // since a successful pay-order request never re-enables the button itself.
        commitButton.setEnabled(true);
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Unregistering here, not in onStop, keeps the result subscribers active while a payment
        // app covers this page.
        EventBus.getDefault().unregister(this);
        // The timer exists only after a payment result has started it.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_charge_detail);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_charge_detail));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        frameLayout1 = (FrameLayout) findViewById(R.id.frameLayout1);
        frameLayout2 = (FrameLayout) findViewById(R.id.frameLayout2);
        merryCodeTextView = (TextView) findViewById(R.id.merryCodeTextView);
        merryCodeTextView.setOnClickListener(this);
        totalFeeTextView = (TextView) findViewById(R.id.totalTextView);
        salaryTextView = (TextView) findViewById(R.id.salaryTextView);
        depositTextView = (TextView) findViewById(R.id.depositTextView);
        yearFeeTextView = (TextView) findViewById(R.id.yearFeeTextView);
        yearExplainTextView = (TextView) findViewById(R.id.yearExplainTextView);
        monthFeeTextView = (TextView) findViewById(R.id.monthFeeTextView);
        monthExplainTextView = (TextView) findViewById(R.id.monthExplainTextView);
        premiumTextView = (TextView) findViewById(R.id.premiumTextView);
        awaitTextView = (TextView) findViewById(R.id.awaitTextView);
        hintTextView = (TextView) findViewById(R.id.hintTextView);
        // Must follow the findViewById for hintTextView, because the span setup writes into that
        // view.
        setClickableSpanForTextView();

        alipayCheckBox = (CheckBox) findViewById(R.id.alipayCheckBox);
        alipayCheckBox.setOnClickListener(this);
        wechatCheckBox = (CheckBox) findViewById(R.id.wechatCheckBox);
        wechatCheckBox.setOnClickListener(this);
        unionCheckBox = (CheckBox) findViewById(R.id.unionCheckBox);
        unionCheckBox.setOnClickListener(this);
        lakalaCheckBox = (CheckBox) findViewById(R.id.lakalaCheckBox);
        lakalaCheckBox.setOnClickListener(this);

        commitButton = (TextView) findViewById(R.id.commitTextView);
        commitButton.setOnClickListener(this);
        findViewById(R.id.depositContractTextView).setOnClickListener(this);
        findViewById(R.id.insuranceTextView).setOnClickListener(this);

        // For an indirect employer the code entry is hidden; INVISIBLE keeps its space in the
        // layout, and onClick checks the same flag again before opening the dialog.
        UserInfo employerInfo = MyApplication.getInstance().getUser_2();
        if (employerInfo != null) {
            if (employerInfo.getIndirect() == 1) {//间接雇主,隐藏'使用默认Merrycode'
                merryCodeTextView.setVisibility(View.INVISIBLE);
            }
        }
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.commitTextView://提交点
                showLoadingDialog(getResources().getString(R.string.hint_commit));
                // Disabled to block a second submission while the order and pay-order requests are
                // in flight; failure paths and onResume turn it back on.
                commitButton.setEnabled(false);
                // The loading dialog shown just above stays open across both requests on the
                // success path and is closed only in the pay-order request's onFinished.
                responseReserveNannyOrderFromServer("https://api.example:8707/HYInterface/hy/Order", getSearchJSONParams(nannyInfo));
                break;
            case R.id.merryCodeTextView://美嘢美嘢Code点击
                UserInfo user = MyApplication.getInstance().getUser_2();
                if (user != null) {
                    // getIndirect() == 0 is required, so an indirect employer cannot open the
                    // dialog even if the view were reachable.
                    if (user.getIndirect() == 0) {//直接雇主
                        showEditMerryCodeDialog(user.getBindMerryCode());
                    }
                }
                break;
            // Opens the deposit contract page in WebViewActivity, passing the title in "data" and
            // the page address in "data2".
            case R.id.depositContractTextView:
                Intent intent1 = new Intent(NannyReservePayActivity.this, WebViewActivity.class);
                intent1.putExtra("data", getResources().getString(R.string.nav_title_nanny_await_contract));
                intent1.putExtra("data2", "https://api.example:8707/HYInterface/AuCom");
                startActivity(intent1);
                break;
            case R.id.insuranceTextView:
                Intent intent2 = new Intent(NannyReservePayActivity.this, WebViewActivity.class);
                intent2.putExtra("data", getResources().getString(R.string.nav_title_employer_contract));
                intent2.putExtra("data2", "https://api.example:8707/HYInterface/EmInsur");
                startActivity(intent2);
                break;
            // A CheckBox toggles its own state before this listener runs, so each payment case
            // unchecks the other three and then forces its own box back on; clicking the checked
            // box again therefore never leaves no channel selected.
            case R.id.unionCheckBox://选择联动支付
                // 3 is also the field's default, so the union channel is used when the user never
                // touches the boxes.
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
                unionCheckBox.setChecked(true);
                break;
            case R.id.alipayCheckBox://选择支付宝点击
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
                alipayCheckBox.setChecked(true);
                break;
            case R.id.wechatCheckBox://选择微信点击
                // platform is changed only when WeChat can take the request; otherwise the
                // previous channel stays selected.
                if (api.isWXAppInstalled() && api.isWXAppSupportAPI()) {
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
                    wechatCheckBox.setChecked(true);
                } else {
                    // Undoes the automatic toggle the click just made, because the WeChat channel
                    // was not accepted.
                    wechatCheckBox.setChecked(false);
                    showSweetDialog(this, getResources().getString(R.string.hint_install_weychat));
                }
                break;
            case R.id.lakalaCheckBox://选择拉卡拉点击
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
                break;
        }
    }

    /**
     * 优惠减免
     */
    private void setDerateFee(int money, String number) {
        // Disabling the view stops further clicks, so a second code cannot be verified and the 200
        // discount cannot be applied twice.
        merryCodeTextView.setEnabled(false);
        merryCodeTextView.setText(getResources().getString(R.string.derate) + StringUtils.getTwoDecimal(money));
        // The server's message for the verified code is stored as a tag; the commit path reads it
        // back and sends it as MerryCode in the pay-order request.
        merryCodeTextView.setTag(R.id.tag_first, number);
        // Red text marks the line as a discount instead of a clickable code entry.
        merryCodeTextView.setTextColor(Color.RED);
    }

    /**
     * 修改美嘢美嘢码对话框
     */
    private void showEditMerryCodeDialog(String merryCode) {
        // setUserType(1) and the dialog's content are passed straight to EditDialog; the confirm
        // listener receives the edited text.
        new EditDialog(this).setContentText(merryCode)
                .setUserType(1)
                .setConfirmClickListener(new EditDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(final EditDialog sweetAlertDialog, String content) {
                        CommonUtils.hideSoftInputShow(NannyReservePayActivity.this);
                        // An empty entry is rejected locally with a hint, so no verification
                        // request is sent for it.
                        if (TextUtils.isEmpty(content)) {
                            showSweetDialog(NannyReservePayActivity.this, getString(R.string.hint_merry_code_is_null));
                        } else {
                            // The dialog is handed on so the request's onFinished can close it
                            // once the server answers.
                            responseCheckMerryCodeFromServer("https://api.example:8707/HYInterface/hy/Pay", requestCheckMerryCode(content), sweetAlertDialog);
                        }
                    }
                }).show();
    }

    /**
     * 请求服务端校验美嘢美嘢码
     */
    private JSONObject requestCheckMerryCode(String merryCode) {
        // Returns null only if building the object throws; String.valueOf then sends the text
        // "null" as the body.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("MerryCode", merryCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 查询美嘢美嘢码
     */
    public void responseCheckMerryCodeFromServer(String url, JSONObject jsonObject, final EditDialog sweetAlertDialog) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(jsonObject));
        // The header string differs for each request in this class; here it labels the code
        // verification.
        hiaYiParams.setRequestHeader(this, "PayMerryCodeVerify", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse mTResult) {
                // A null response or content does nothing at all, so the edit dialog is closed by
                // onFinished without any message.
                if (mTResult != null && mTResult.getContent() != null) {
                    JSONObject jsonObject = mTResult.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String meg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // Fixed reduction: a displayed total of 1500.0 becomes 1300.0; the server
                        // does not send the amount back here.
                        showTotalPay(-200);//总价格减免-200
                        setDerateFee(200, meg);
                    } else {
                        showSweetDialog(NannyReservePayActivity.this, meg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String errorMessage) {
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, so the edit dialog closes whatever the
                // result.
                if (sweetAlertDialog != null) {
                    sweetAlertDialog.dismiss();
                }
            }
        });
    }

    /**
     * 设置总支付金额
     */
    private void showTotalPay(double payment) {
        // The sign of payment decides the direction: -200 lowers the total, a positive value would
        // raise it.
        totalPrice += payment;
        // Reformats through BigDecimal with getTwoDecimal, which differs from the
        // showMoneyTagTwoDecimal formatter used for the first display of the total.
        totalFeeTextView.setText(StringUtils.getTwoDecimal(new BigDecimal(totalPrice)));
    }

    /**
     * 把用户信息封装成JSONObject
     *
     * @param userInfo 用户信息对象
     * @return JSONObject 返回JSONObject对象
     */
    private JSONObject getSearchJSONParams(UserInfo userInfo) {
        // Used both for the fee quote and for order creation, so any key added here goes to both
        // requests.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // putOpt skips a null value, so a missing field is left out of the body instead of
            // being sent as null.
            contentObject.putOpt("AuntieID", userInfo.getAccount());
            contentObject.putOpt("CityName", userInfo.getWorkCity());
            contentObject.putOpt("MerryCode", userInfo.getBindMerryCode());
            // The month count is sent as a string, for example 6 becomes "6".
            contentObject.putOpt("MonthNumber", String.valueOf(userInfo.getWorkMonth()));
            contentObject.putOpt("OccupationName", userInfo.getOccupation());
            contentObject.putOpt("ProvinceNo", userInfo.getCityNO());
            // Dividing by 1000 turns a millisecond value into whole seconds, for example 123456789
            // becomes 123456.
            contentObject.putOpt("ReserveBeginTime", String.valueOf(userInfo.getWorkStartTime() / 1000));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 请求服务端预约保姆费用
     */
    public void responseReserveNannyFeeFromServer(String url, JSONObject searchObject) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(searchObject));
        // The header string here identifies the fee quote.
        hiaYiParams.setRequestHeader(this, "QueryOrderFee", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse mTResult) {
                if (mTResult != null && mTResult.getContent() != null) {
                    JSONObject jsonObject = mTResult.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String meg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // Only the first element of Content is read; any further entries are
                        // ignored.
                        JSONArray jsonArray = jsonObject.optJSONArray("Content");
                        JSONObject contentObject = jsonArray.optJSONObject(0);
                        if (contentObject != null) {
                            // The fee section is made visible only here, after a usable first
                            // entry has arrived.
                            linearLayout.setVisibility(View.VISIBLE);
                            // The numeric total is kept for later arithmetic in showTotalPay,
                            // while the text view shows the server's string formatted.
                            totalPrice = contentObject.optDouble("OrderTotal");
                            totalFeeTextView.setText(StringUtils.showMoneyTagTwoDecimal(contentObject.optString("OrderTotal")));
                            salaryTextView.setText(StringUtils.getTwoDecimal(contentObject.optString("PaySalary")));
                            depositTextView.setText(StringUtils.getTwoDecimal(contentObject.optString("Deposit")));

                            String yearFee = contentObject.optString("YearFee");
                            yearFeeTextView.setText(StringUtils.getTwoDecimal(yearFee));
                            String monthFee = contentObject.optString("MonthFee");
                            monthFeeTextView.setText(StringUtils.getTwoDecimal(monthFee));

                            premiumTextView.setText(StringUtils.getTwoDecimal(contentObject.optString("Premium")));
                            // The title string resource holds a format placeholder that receives
                            // the two-decimal CompensateTotal.
                            awaitTextView.setText(String.format(getResources()
                                    .getString(R.string.title_nanny_await_contract), StringUtils.getTwoDecimal(contentObject.optString("CompensateTotal"))));

                            // YearType 0 means the year and month fees are shown with an
                            // explanation and a drawn line over them.
                            int feeType = contentObject.optInt("YearType");
                            if (feeType == 0) {//当前的年费/月费
                                // The explanation appears only when the formatted fee is not
                                // "0.00", so a zero fee keeps its label empty.
                                if (!TextUtils.equals(StringUtils.getTwoDecimal(yearFee), "0.00")) {
                                    yearExplainTextView.setText(getResources().getString(R.string.hint_nanny_annul));
                                }
                                if (!TextUtils.equals(StringUtils.getTwoDecimal(monthFee), "0.00")) {
                                    monthExplainTextView.setText(getResources().getString(R.string.hint_nanny_annul));
                                }

                                //添加删除线
                                frameLayout1.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int width = frameLayout1.getWidth();
                                        int height = frameLayout1.getHeight();
                                        frameLayout1.addView(getSlashLine(width, height));
                                    }
                                });
                                frameLayout2.post(new Runnable() {
                                    @Override
                                    public void run() {
                                        int width = frameLayout2.getWidth();
                                        int height = frameLayout2.getHeight();
                                        frameLayout2.addView(getSlashLine(width, height));
                                    }
                                });
                            }
                        }
                    } else if (requestCode == 2) {
                        // Status 2 shows a dialog that, once confirmed, posts Result(6) and closes
                        // this page.
                        showHintDialog(meg);
                    } else {
                        showSweetDialog(NannyReservePayActivity.this, meg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String errorMessage) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 请求服务端生成预约保姆订单信息
     */
    public void responseReserveNannyOrderFromServer(String url, JSONObject searchObject) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(searchObject));
        // The same URL as the fee query; this header asks the server to create the order.
        hiaYiParams.setRequestHeader(this, "EmOrder", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse mTResult) {
                if (mTResult != null && mTResult.getContent() != null) {
                    JSONObject jsonObject = mTResult.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String meg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        JSONArray jsonArray = jsonObject.optJSONArray("Content");
                        // The first entry of Content holds the new order's numbers and amounts.
                        JSONObject contentObject = jsonArray.optJSONObject(0);
                        // A new Order replaces whatever a previous submit left in the static
                        // field.
                        order = new Order();
                        order.setOrderNo(contentObject.optString("OrderNo"));
                        order.setSalary(contentObject.optString("PaySalary"));
                        order.setDeposit(contentObject.optString("Deposit"));
                        order.setYearFee(contentObject.optString("YearFee"));
                        order.setMonthFee(contentObject.optString("MonthFee"));
                        order.setPremium(contentObject.optString("Premium"));
                        order.setIsYearFee(contentObject.optInt("YearType"));
                        order.setPayment(contentObject.optString("OrderTotal"));
                        order.setAwaitPayment(contentObject.optString("CompensateTotal"));
                        // BillOrderNo is sent in the pay-order request and, later, in the payment
                        // notice.
                        order.setBillOrderNo(contentObject.optString("BillOrderNo"));

                        // getTag returns null when no code was verified, and then no MerryCode is
                        // sent.
                        String derateNumber = (String) merryCodeTextView.getTag(R.id.tag_first);
                        // Chains straight into the pay-order request, so the loading dialog and
                        // the disabled button carry over to it.
                        responseOrderNumberFromServer("https://api.example:8707/HYInterface/hy/Pay", requestOrderNumber(order.getBillOrderNo(), platform, orderName, derateNumber));
                    } else if (requestCode == 2) {
                        // Status 2 does not re-enable the button, because the hint dialog it shows
                        // closes the page.
                        dismissDialog();
                        showHintDialog(meg);
                    } else {
                        dismissDialog();
                        commitButton.setEnabled(true);
                        showSweetDialog(NannyReservePayActivity.this, meg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String errorMessage) {
                // Re-enables submitting and closes the loading dialog on a transport error; no
                // message is shown.
                commitButton.setEnabled(true);
                dismissDialog();
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 显示提示弹框,确认后关闭页面
     */
    private void showHintDialog(String str) {
        Resources resources = getResources();
        SweetAlertDialog pDialog = new SweetAlertDialog(this);
        pDialog.setTitleText(resources.getString(R.string.hint));
        pDialog.setContentText(str);
        pDialog.setConfirmText(resources.getString(R.string.button_confirm));
        // Not cancelable, so the user can leave this dialog only through confirm, which closes the
        // page.
        pDialog.setCancelable(false);
        pDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                // Posted before finish; this activity's own weyChatPayResult subscriber also
                // receives it but ignores it, since 6 is neither -2 nor 2.
                EventBus.getDefault().post(new Result(6));
                finish();
            }
        });
        pDialog.show();
    }

    /**
     * 请求服务端生成支付订单
     */
    private JSONObject requestOrderNumber(String orderNum, int platform, String orderName, String merryCode) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OrderNo", orderNum);
            // putOpt omits the key when no code was verified.
            contentObject.putOpt("MerryCode", merryCode);
            // The channel is sent as a string, for example 4 becomes "4".
            contentObject.put("PayType", String.valueOf(platform));

            // Only WeChat (2) and union (3) receive the order name as ProductAttribute; Alipay and
            // LaKaLa do not.
            if(platform==2||platform==3){//ProductAttribute
                contentObject.put("ProductAttribute", orderName);
            }

            if (platform == 2) {//微信
                // WeChat also receives the device IP address from CommonUtils.getHostIp and the
                // app id that was used to create api.
                String ipAddress = CommonUtils.getHostIp();
                contentObject.put("SpbillCreateIP", ipAddress);
                contentObject.put("AppName", "YOUR_WECHAT_APP_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 生成支付订单号
     */
    public void responseOrderNumberFromServer(String url, JSONObject searchObject) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(searchObject));
        // The header here asks for a payment order on the channel chosen in PayType.
        hiaYiParams.setRequestHeader(this, "AddPayOrder", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse mTResult) {
                if (mTResult != null && mTResult.getContent() != null) {
                    JSONObject jsonObject = mTResult.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String meg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // Unlike the other responses, Content here is a single object, not an
                        // array.
                        JSONObject object = jsonObject.optJSONObject("Content");
                        String price = object.optString("Total");//需要支付的金额(payee)
                        // The amount to pay from the server replaces the order total stored
                        // earlier, so it can reflect the verified code.
                        order.setPayment(price);
                        String payNo = object.optString("TradingNo");//支付平台订单编号
                        order.setPlatformNo(payNo);
                        // PayOrderNo is stored as the result number and later sent as PayOrderNo
                        // in the payment notice.
                        order.setResultNo(object.optString("PayOrderNo"));
                        // platform is read when the response arrives, so this branch follows the
                        // channel selected at that moment.
                        if (platform == 1) {
                            PayOrderUtil.callAlipaySDK(NannyReservePayActivity.this, orderName, Double.parseDouble(price), payNo);
                        }
                        if (platform == 2) {
                            // Every field of the WeChat request comes from the server response;
                            // the client only passes them on.
                            PayOrderUtil.startWeyChatPay(api, object.optString("partnerid"), object.optString("prepayid"), object.optString("noncestr"), object.optString("timestamp"), object.optString("package"), object.optString("sign"));
                        }
                        if (platform == 3) {
                            //联动支付
                            PayOrderUtil.startUnionPay(NannyReservePayActivity.this, null, null, object.optString("BankTradingNo"), "00");
                        }
                        if (platform == 4) {
                            //拉卡拉
                            Intent intent = new Intent(NannyReservePayActivity.this, LaKaLaActivity.class);
                            // LaKaLa receives a new Order holding just the name, numbers and
                            // amount it needs, not the static order.
                            Order orderStart = new Order();
                            orderStart.setOrderName(orderName);
                            orderStart.setOrderNo(object.optString("OrderNo"));
                            orderStart.setPayee(object.optString("Total"));
                            orderStart.setBillOrderNo(object.optString("PayOrderNo"));
                            intent.putExtra("data", orderStart);
                            // The integer 1 is passed under "data2" to LaKaLaActivity.
                            intent.putExtra("data2", 1);
                            startActivity(intent);
                        }
                    } else {
                        // A failure status re-enables submitting and shows the server message;
                        // onFinished closes the loading dialog.
                        commitButton.setEnabled(true);
                        showSweetDialog(NannyReservePayActivity.this, meg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String errorMessage) {
                // A transport error shows the error text and allows another submit.
                commitButton.setEnabled(true);
                showSweetDialog(NannyReservePayActivity.this, errorMessage);
            }

            @Override
            public void onFinished() {
                // Closes the submit loading dialog on every outcome.
                dismissDialog();
            }
        });
    }

    /**
     * 支付结果通知的请求参数
     */
    private JSONObject requestPayResultToServer(String orderNum, String platformNo) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // BillOrderNo from the order-creation response is sent under this key.
            contentObject.put("OrderNo", orderNum);    //美嘢美嘢编号
            // The PayOrderNo from the pay-order response is sent here, not the payment channel's
            // trade number.
            contentObject.put("PayOrderNo", platformNo);    //付款编号
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 支付结果通知
     */
    public void responsePayResultToServer(String url, JSONObject searchObject) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(searchObject));
        // The header here marks the payment notice.
        hiaYiParams.setRequestHeader(this, "PayNotice", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse mTResult) {
                if (mTResult != null && mTResult.getContent() != null) {
                    JSONObject jsonObject = mTResult.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String meg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        //跳转页面
                        Intent intent = new Intent(NannyReservePayActivity.this, EmployerConfirmActivity.class);
                        intent.putExtra("data", order.getOrderNo());
                        startActivity(intent);
                        finish();
                        EventBus.getDefault().post(new Result(6));
                    } else {
                        // A failure keeps the user on this page with the server message; the timer
                        // is not restarted.
                        showSweetDialog(NannyReservePayActivity.this, meg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String errorMessage) {
                showSweetDialog(NannyReservePayActivity.this, errorMessage);
            }

            @Override
            public void onFinished() {
                // Closes the confirmation loading dialog that the countdown's constructor opened.
                dismissDialog();
            }
        });
    }

    /**
     * 微信支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weyChatPayResult(Result result) {
        if (result != null) {
            // -2 is handled as a cancel; 2 starts the countdown; any other code, such as the 6
            // this class posts itself, is ignored.
            if (result.getCode() == -2) {
                showCancelPay();
            } else if (result.getCode() == 2) {
                // A new timer replaces the field, so onDestroy cancels only the most recent one.
                timeCount = new PayResultNoticeTimeCount(4000, 1000);
                timeCount.start();
            }
        }
    }

    /**
     * 阿里支付结果回调
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alipayResult(PayResult result) {
        if (result != null) {
            // Only "6001" counts as a cancel; every other status, including failure, still goes on
            // to the server notice.
            if (TextUtils.equals("6001", result.getResultStatus())) {
                showCancelPay();
            } else {//成功,失败,处理中,网络繁忙等等
                timeCount = new PayResultNoticeTimeCount(4000, 1000);
                timeCount.start();
            }
        }
    }

    /**
     * 联动支付结果回调
     */
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Anything other than RESULT_OK is ignored, so no dialog or notice follows it.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                // Only request code 10 is handled; the "pay_result" extra decides between notice,
                // failure hint and cancel.
                case 10:
                    if (data == null) {
                        return;
                    }
                    String str = data.getExtras().getString("pay_result");
                    // equalsIgnoreCase matches "SUCCESS" as well; an unknown value falls through
                    // with no message.
                    if ("success".equalsIgnoreCase(str)) {
                        timeCount = new PayResultNoticeTimeCount(4000, 1000);
                        timeCount.start();
                    } else if ("fail".equalsIgnoreCase(str)) {
                        showSweetDialog(this, getString(R.string.hint_pay_fail));
                    } else if ("cancel".equalsIgnoreCase(str)) {
                        showCancelPay();
                    }
                    break;
            }
        }
    }

    /**
     * 给TextView中间加一划线
     */
    private SlashLine getSlashLine(int width, int height) {
        // The line is sized to the frame's measured width and height, which is why it is built
        // inside post.
        SlashLine slashLine = new SlashLine(this, width, height);
        slashLine.invalidate();
        return slashLine;
    }

    private void setClickableSpanForTextView() {
        // The text is strStart + strEnd + strContent; the two spans are placed by the lengths of
        // the first two parts.
        String strStart = getString(R.string.hint_employer_pay);
        String strEnd = getString(R.string.hint_employer_contract);
        String strContent = "示例公司示例公司示例公司";//替换内容
        StringBuffer stringBuffer = new StringBuffer();
        stringBuffer.append(strStart);
        stringBuffer.append(strEnd);
        stringBuffer.append(strContent);
        // Tapping the middle part opens the same insurance page as insuranceTextView.
        ClickableSpan clickableSpan = new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                Intent intent = new Intent(NannyReservePayActivity.this, WebViewActivity.class);
                intent.putExtra("data", getResources().getString(R.string.nav_title_employer_contract));
                intent.putExtra("data2", "https://api.example:8707/HYInterface/EmInsur");
                startActivity(intent);
            }

            /**
             * 去掉下划线
             */
            public void updateDrawState(TextPaint ds) {
                super.updateDrawState(ds);
                // The link is drawn in rgb(60, 146, 254) and without the default underline.
                ds.setColor(Color.rgb(60, 146, 254));
                ds.setUnderlineText(false);
            }
        };
        SpannableString sp = new SpannableString(stringBuffer);
        // For example, with a 10-character strStart and a 6-character strEnd the link covers
        // indexes 10 to 16, and the white text runs from 16 to the end.
        int start = strStart.length();
        int end = strStart.length() + strEnd.length();
        sp.setSpan(clickableSpan, start, end, Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//点击事件
        sp.setSpan(new ForegroundColorSpan(Color.WHITE), end, stringBuffer.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);//颜色

        hintTextView.setText(sp);
        // ClickableSpan receives taps only when a LinkMovementMethod is set on the view.
        hintTextView.setMovementMethod(LinkMovementMethod.getInstance());
        // setMovementMethod turns these flags on, so they are cleared after it; the order of these
        // calls matters.
        hintTextView.setFocusable(false);
        hintTextView.setClickable(false);
        hintTextView.setLongClickable(false);
    }

    /**
     * 显示取消支付的弹出框
     */
    private void showCancelPay() {
        // Shown for a cancel from any channel; it only informs and leaves the page and the
        // selected channel unchanged.
        new SweetAlertDialog(this).setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_cancel_pay))
                .setConfirmText(getString(R.string.button_confirm))
                .show();
    }

    /**
     * Left empty; each request in this class passes its own anonymous XUtils3Callback, so these
     * methods do not handle those responses.
     */
    @Override
    public void onSuccess(HiaYiResponse mTResult) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String errorMessage) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onBackPressed() {
        // Closes the page after the default back handling.
        super.onBackPressed();
        finish();
    }

    /**
     * Public with one View parameter, the signature Android needs for a handler named in a
     * layout's onClick attribute.
     */
    public void backActivity(View view) {
        finish();
    }

    /**
     * For example, the app name, then the nanny's name, then the reservation suffix, with no
     * separators added.
     */
    private String getOrderName(String name) {
        return getString(R.string.app_name) + name + getString(R.string.nanny_reserve_pay);
    }

    /**
     * Waits 4000 ms, with ticks every 1000 ms that do nothing, before sending the payment notice,
     * so the server has time to record the payment first.
     */
    private class PayResultNoticeTimeCount extends CountDownTimer {

        public PayResultNoticeTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // The loading dialog opens as soon as the timer is created, before start is called,
            // and stays open until the notice request finishes.
            showLoadingDialog(getResources().getString(R.string.hint_pay_confirm));
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            // Reads the static order filled by the two submit requests, so the notice always
            // concerns the latest order created on this page.
            responsePayResultToServer("https://api.example:8707/HYInterface/hy/Pay", requestPayResultToServer(order.getBillOrderNo(), order.getResultNo()));
        }
    }
}
