/*
 * Shows the employer's monthly bills as a paged pull-to-refresh list and lets the employer pay
 * one. The list starts from a file cache and is then refreshed from the server ten rows at a time.
 * A Message posted on EventBus picks the bill and opens a payment-method picker. The server then
 * creates a pay order, and the Alipay, WeChat or UnionPay SDK is launched. When a result arrives,
 * either through onActivityResult or an EventBus event, a four-second timer posts a payment
 * notice, marks the row paid and opens the confirmation screen. billList, pageIndex,
 * selectPosition and order are shared by all these steps.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.Message;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.EmployerBillAdapter;
import cn.com.melvono.hiayi.cache.FileManager;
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
import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;
import com.tencent.mm.sdk.openapi.IWXAPI;
import com.tencent.mm.sdk.openapi.WXAPIFactory;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * filename : EmployerBillActivity
 * description : 雇主账单
 */
public class EmployerBillActivity extends BaseActivity {

    /**
     * The bill list is loaded from this endpoint; URL_AUNTIE serves the unfinished-contract check,
     * and URL_PAY serves both pay-order creation and the payment notice.
     */
    private static final String URL_ORDER = "https://www.server.example:8707/HYInterface/hy/Order";
    private static final String URL_AUNTIE = "https://www.server.example:8707/HYInterface/hy/Auntie";
    private static final String URL_PAY = "https://www.server.example:8707/HYInterface/hy/Pay";
    /**
     * Passed to WXAPIFactory when the IWXAPI is built, and sent as AppName in WeChat pay-order
     * requests.
     */
    private static final String WEY_CHAT_APP_ID = "YOUR_WECHAT_APP_ID";
    /**
     * The same key suffix is used to read and to write the cache, so a write replaces what the
     * next launch reads.
     */
    private static final String CACHE_POSTFIX_EMPLOYER_QUERY_BILL = ".EmQueryBillOrder";

    /**
     * Shows the loading dialog in its constructor rather than in start(), so a timer that is
     * reused and restarted does not show it again. Ticks are ignored; only onFinish does work.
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
            // Depends on the BillOrderNo and ResultNo that the AddPayOrder reply wrote into order,
            // so the timer must only be started after that reply.
            responsePayResultToServer(URL_PAY, requestPayResultToServer(order.getBillOrderNo(), order
                    .getResultNo()));
        }
    }

    /**
     * This single instance is given to the adapter, so every change is made in place (clear, add,
     * set) and followed by notifyDataSetChanged.
     */
    private List<Order> billList;
    private EmployerBillAdapter billAdapter;
    private PullToRefreshListView mPullToRefreshListView;
    // 记录选中位置
    private int selectPosition;
    private IWXAPI api;
    /**
     * One-based page number of the last request. It is raised before a load-more request and
     * lowered again when that request fails.
     */
    private int pageIndex;
    /**
     * Holds the server's "Total". Pull-up compares it with the number of loaded rows to decide
     * whether another page exists.
     */
    private int pageCount;
    private TextView emptyTextView;
    private PayResultNoticeTimeCount timeCount;
    /**
     * The bill chosen in the pay dialog; the AddPayOrder reply later adds pay-order numbers and
     * the amount to it.
     */
    private Order order;
    // 月账单名称
    private String orderName = null;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_bill_list);
        // Starting at page 1 makes the first reply clear any cached rows instead of appending to
        // them.
        pageIndex = 1;

        initView();

        // Registered before any pay event can be posted and unregistered in onDestroy; without it
        // the pay-choice and pay-result handlers would never run.
        EventBus.getDefault().register(this);
        // 通过WXAPIFactory工厂，获取IWXAPI的实例
        api = WXAPIFactory.createWXAPI(EmployerBillActivity.this, WEY_CHAT_APP_ID);
        // 读取本地数据缓存
        readCache();

        billAdapter = new EmployerBillAdapter(EmployerBillActivity.this, 0, billList);
        mPullToRefreshListView.setAdapter(billAdapter);

        // 查询雇主订单列表(已聘/月账单)
        responseEmployedNannyOrderListFromServer(URL_ORDER, requestEmployedNannyOrderList(pageIndex));

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // A pull-down always restarts at page 1, so onSuccess discards the old rows.
                pageIndex = 1;
                responseEmployedNannyOrderListFromServer(URL_ORDER, requestEmployedNannyOrderList(pageIndex));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // For example, with Total 25 and 20 rows loaded, page 3 is requested; with 30 rows
                // loaded, the no-more-data hint is shown instead.
                if (billList.size() < pageCount) {
                    ++pageIndex;
                    responseEmployedNannyOrderListFromServer(URL_ORDER, requestEmployedNannyOrderList
                            (pageIndex));
                } else {
                    // 没有更多数据了
                    CommonUtils.noMoreData(EmployerBillActivity.this, mPullToRefreshListView);
                }
            }
        });
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_employer_order);
    }

    private void readCache() {
        // 读取之前用户缓存的订单信息
        billList = FileManager.getInstance().readListCache(CACHE_POSTFIX_EMPLOYER_QUERY_BILL);
        // A missing cache gives an empty list; a cached one also sets the inherited isCacheData
        // flag.
        if (billList != null) {
            isCacheData = true;
        } else {
            billList = new ArrayList<>();
        }
    }

    private void writeCache(List<Order> billList) {
        FileManager.getInstance().writeCache(billList, CACHE_POSTFIX_EMPLOYER_QUERY_BILL);
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_title_employer_order));

        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);

        emptyTextView = (TextView) findViewById(R.id.hint_no_data);
        emptyTextView.setText(getResources().getString(R.string.hint_empty_order_list));
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK results are handled; cancelled screens change nothing.
        if (RESULT_OK == resultCode) {
            switch (requestCode) {
                // Request 1 returns the paid row's index in "data2". That row is marked paid, then
                // the server is asked about unfinished appointments.
                case 1:
                    if (data != null) {
                        selectPosition = data.getIntExtra("data2", 0);
                        updateListItemPayState();
                        // 检查是否有未完成的预约
                        responseCheckIsCompleteServiceProfileFromServer();
                    }
                    break;
                // Request 10 carries a "pay_result" text. "success" starts a new 4000 ms timer
                // with 1000 ms ticks, so the notice is posted about four seconds later. "fail" and
                // "cancel" show dialogs, and any other value does nothing.
                case 10:
                    if (data != null) {
                        // 支付结果
                        String result = data.getExtras().getString("pay_result");
                        if ("success".equalsIgnoreCase(result)) {
                            timeCount = new PayResultNoticeTimeCount(4000, 1000);
                            timeCount.start();
                        } else if ("fail".equalsIgnoreCase(result)) {
                            showSweetDialog(EmployerBillActivity.this, getString(R.string.hint_pay_fail));
                        } else if ("cancel".equalsIgnoreCase(result)) {
                            showCancelPay();
                        }
                    }
                    break;
            }
        }
    }

    /**
     * Posts QueryNoContractDetail without a body. A reply with status 1 and a non-empty Content
     * opens the confirmation screen for the first item's OrderNo. Otherwise, a positive Total with
     * an incomplete user profile opens the profile screen with "data" true. Errors are ignored.
     */
    public void responseCheckIsCompleteServiceProfileFromServer() {
        HiaYiParams mParams = new HiaYiParams();
        mParams.setUri(URL_AUNTIE);
        mParams.setRequestHeader(EmployerBillActivity.this, "QueryNoContractDetail", MyApplication.getInstance().getAccount(), 1);

        HttpXUtils3Manager.postHttpRequest(mParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result == null || result.getContent() == null)
                    return;

                JSONObject outerObj = result.getContent();
                int status = outerObj.optInt("Status");
                outerObj.optString("Meg");
                Intent mIntent = new Intent();

                if (status == 1) {
                    JSONArray jsonArray = outerObj.optJSONArray("Content");
                    if (jsonArray != null && jsonArray.length() > 0) {
                        JSONObject item = jsonArray.optJSONObject(0);
                        mIntent.setClass(EmployerBillActivity.this, EmployerConfirmActivity.class);
                        mIntent.putExtra("data", item.optString("OrderNo"));
                        startActivity(mIntent);
                        // Returning here skips the profile check, so at most one screen is opened
                        // per reply.
                        return;
                    }
                }

                int total = outerObj.optInt("Total");
                UserInfo user = MyApplication.getInstance().getUser_2();
                // 查询是否完善资料
                if (total > 0 && !user.isProfile()) {
                    mIntent.setClass(EmployerBillActivity.this, EmployerProfileActivity.class);
                    mIntent.putExtra("data", true);
                    startActivity(mIntent);
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String ex) {
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 微信支付回调处理
     *
     * @param result 微信支付结果
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void weyChatPayResult(final Result result) {
        // POSTING delivery runs on the poster's thread, so the dialog and the timer are moved to
        // the UI thread. Code -2 shows the cancel dialog, code 2 starts the notice timer, and
        // every other code does nothing.
        if (result != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (result.getCode() == -2) {
                        showCancelPay();
                    } else if (result.getCode() == 2) {
                        startTimeCounter();
                    }
                }
            });
        }
    }

    /**
     * 支付宝回调处理
     *
     * @param result 支付宝支付结果
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void alipayResult(final PayResult result) {
        if (result != null) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Only status "6001" is treated as a cancel; every other Alipay status starts
                    // the notice timer.
                    if (TextUtils.equals("6001", result.getResultStatus())) {
                        showCancelPay();
                    } else {
                        startTimeCounter();
                    }
                }
            });
        }
    }

    // 开启计时器间隔发起后台处理结果
    private void startTimeCounter() {
        // A single timer is kept and reused; calling start() again on it restarts the four-second
        // countdown.
        if (timeCount == null) {
            timeCount = new PayResultNoticeTimeCount(4000, 1000);
        }
        timeCount.start();
    }

    // 显示支付取消弹框
    private void showCancelPay() {
        new SweetAlertDialog(EmployerBillActivity.this)
                .setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_cancel_pay))
                .setConfirmText(getString(R.string.button_confirm))
                .show();
    }

    /**
     * MAIN delivery lets the picker be shown directly. Only messages with what == 1 are handled;
     * arg1 is the row index and obj must be an Order.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPayChooseDialog(Message result) {
        if (result != null && result.what == 1) {
            selectPosition = result.arg1;
            order = (Order) result.obj;
            // The bill name is built once here and later sent as ProductAttribute and given to the
            // Alipay SDK.
            orderName = nannyMonthBillName(CommonUtils.getMonthByTimeMillions(order.getBillTimeMillions()), order.getNannyName());
            payChooseDialog(getResources().getStringArray(R.array.pattern_payment), order.getBillOrderNo());
        }
    }

    /**
     * Concatenates the app name, the nanny label, the nanny's name, the month number, the month
     * label and the salary label with no separators, so month 3 places "3" directly after the
     * name.
     */
    private String nannyMonthBillName(int month, String nannyName) {
        StringBuilder sb = new StringBuilder();
        sb.append(getString(R.string.app_name));
        sb.append(getString(R.string.analytics_title_nanny)).append(nannyName).append(month);
        sb.append(getString(R.string.month)).append(getString(R.string.profile_salary));
        return sb.toString();
    }

    /**
     * 查询雇主订单列表(已聘/月账单)
     *
     * @param pageIndex 页索引
     */
    private JSONObject requestEmployedNannyOrderList(int pageIndex) {
        // PageSize is fixed at 10, and both values are sent as strings. If put throws, null is
        // returned.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("PageIndex", String.valueOf(pageIndex));
            contentObject.put("PageSize", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 请求雇主查询支付月账单
     */
    public void responseEmployedNannyOrderListFromServer(String url, JSONObject outerObj) {
        HiaYiParams mParams = new HiaYiParams();
        mParams.setUri(url);
        // String.valueOf turns a null body object into the text "null".
        mParams.setBodyContent(String.valueOf(outerObj));
        mParams.setRequestHeader(EmployerBillActivity.this, "EmQueryBillOrder", MyApplication.getInstance().getAccount(), 1);

        // The activity itself is the callback, so the reply lands in onSuccess, onError and
        // onFinished below.
        HttpXUtils3Manager.postHttpRequest(mParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result == null || result.getContent() == null)
            return;
        JSONObject outerObj = result.getContent();

        int status = outerObj.optInt("Status");
        outerObj.optString("Meg");

        if (status == 1) {
            // Page 1 replaces the list and later pages append to it; this is why pageIndex must be
            // reset before a refresh.
            if (pageIndex == 1) {
                billList.clear();
            }
            pageCount = outerObj.optInt("Total");
            JSONArray jsonArray = outerObj.optJSONArray("Content");
            // A missing Content array is treated as zero rows.
            int size = jsonArray == null ? 0 : jsonArray.length();
            for (int i = 0; i < size; i++) {
                JSONObject childObj = jsonArray.optJSONObject(i);
                // Each row becomes an Order; missing text fields become empty strings and missing
                // numbers 0. Server times are in seconds and are multiplied by 1000, so 5 becomes
                // 5000 ms.
                Order order = new Order();
                order.setId(childObj.optString("PID"));
                // 订单编号
                order.setOrderNo(childObj.optString("OrderNo"));
                // 账单编号
                order.setBillOrderNo(childObj.optString("BillOrderNo"));
                // 雇主姓名
                order.setEmployer(childObj.optString("EmName"));
                // 阿姨姓名
                order.setNannyName(childObj.optString("AuName"));
                // 账单时间(毫秒)
                order.setBillTimeMillions(childObj.optLong("MonthWages") * 1000);
                // 服务开始日期(毫秒)
                order.setServiceStartTimeMillions(childObj.optLong("AddTime") * 1000);
                // 应支付时间(毫秒)
                order.setPayOrderTimeMillions(childObj.optLong("PayTime") * 1000);
                // 基础工资
                order.setSalary(childObj.optString("PaySalary"));
                // 管理费月基准价
                order.setMonthFee(childObj.optString("MonthFee"));
                // 管理费年基准价
                order.setYearFee(childObj.optString("YearFee"));
                // 保险
                order.setPremium(childObj.optString("Insurance"));
                // 保证金
                order.setDeposit(childObj.optString("Deposit"));
                // 上月补偿金额
                order.setAwaitPayment(childObj.optString("CompensateTotal"));
                // 本月支付金额
                order.setPayment(childObj.optString("Total"));
                // 订单状态(支付/补偿金)
                order.setOrderState(childObj.optInt("PayStatus"));
                // 是否为首单
                order.setIsFirstOrder(childObj.optInt("IsFristOrder"));
                // 是否为首月账单
                order.setIsFirstMonth(childObj.optInt("IsFristMonth"));
                billList.add(order);
            }
            // The cache is written with every page loaded so far, not just the newest page.
            billAdapter.notifyDataSetChanged();
            // 写入本地数据缓存
            writeCache(billList);
        } else {
            // Any status other than 1 undoes the page increment, so the next pull-up asks for the
            // same page, and shows the empty-list hint.
            if (pageIndex > 1) {
                --pageIndex;
            }
            mPullToRefreshListView.setEmptyView(emptyTextView);
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String ex) {
        // A failed request also undoes the page increment; page 1 is never lowered.
        if (pageIndex > 1) {
            --pageIndex;
        }
    }

    /**
     * Runs after both success and error, so the refresh indicator is always reset and any loading
     * dialog is closed.
     */
    @Override
    public void onFinished() {
        // 没有更多数据了
        CommonUtils.noMoreData(this, mPullToRefreshListView);
        dismissDialog();
    }

    /**
     * Maps the picked text back to a pay type: arr[1] gives 1, arr[2] gives 2, and any other
     * entry, such as arr[0], keeps 3. The order request is only sent after a pick.
     */
    private void payChooseDialog(final String[] arr, final String billOrderNo) {
        final OptionPicker mPicker = new OptionPicker(this, arr);
        mPicker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                // 1: 支付宝, 2: 微信, 3: 银联
                int payType = 3;
                if (TextUtils.equals(option, arr[1])) {
                    payType = 1;
                }
                if (TextUtils.equals(option, arr[2])) {
                    payType = 2;
                }
                // The install prompt appears when WeChat is not installed or not supporting the
                // API. The order goes ahead only when both hold.
                if (payType == 2 && (!api.isWXAppInstalled() || !api.isWXAppSupportAPI())) {
                    showWeChatInstall();
                } else {
                    // 请求生成支付订单号
                    responseOrderNumberFromServer(URL_PAY, requestOrderNumber(billOrderNo, payType, orderName),
                            payType, orderName);
                }
            }
        });
        // Nothing is sent until an option is picked; closing the picker leaves the bill unchanged.
        mPicker.show();
    }

    // 显示微信客户端未安装
    private void showWeChatInstall() {
        Resources res = getResources();
        new SweetAlertDialog(EmployerBillActivity.this, 3)
                .setTitleText(res.getString(R.string.hint))
                .setContentText(res.getString(R.string.hint_install_weychat))
                .setConfirmText(res.getString(R.string.button_confirm))
                .show();
    }

    /**
     * 请求生成账单号
     *
     * @param formNo  订单号(账单号)
     * @param payType 支付类型(支付宝/微信/银联)
     * @param proAtr  商品名称
     */
    private JSONObject requestOrderNumber(String formNo, int payType, String proAtr) {
        // Fields depend on the pay type. Type 1 sends only OrderNo and PayType "1", type 3 adds
        // ProductAttribute, and type 2 also adds the device IP and the WeChat app id.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OrderNo", formNo);
            // 支付类型
            contentObject.put("PayType", String.valueOf(payType));
            if (payType == 2 || payType == 3) {
                contentObject.put("ProductAttribute", proAtr);
            }
            if (payType == 2) {
                contentObject.put("SpbillCreateIP", CommonUtils.getHostIp());
                contentObject.put("AppName", WEY_CHAT_APP_ID);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 请求生成支付订单并调起支付
     */
    public void responseOrderNumberFromServer(String url, JSONObject outerObj, final int platform, final String orderName) {
        // Posts AddPayOrder. With status 1, it copies the new numbers and amount into order and
        // then launches the SDK matching the platform; any other status shows the server's
        // message.
        HiaYiParams mParams = new HiaYiParams();
        mParams.setUri(url);
        mParams.setBodyContent(String.valueOf(outerObj));
        mParams.setRequestHeader(EmployerBillActivity.this, "AddPayOrder", MyApplication.getInstance().getAccount(), 1);

        HttpXUtils3Manager.postHttpRequest(mParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result == null || result.getContent() == null)
                    return;
                JSONObject outerObj = result.getContent();

                int status = outerObj.optInt("Status");
                String msg = outerObj.optString("Meg");
                if (status == 1) {
                    JSONObject contentObj = outerObj.optJSONObject("Content");
                    // Overwrites the bill number with the server's value, and the later payment
                    // notice sends this value.
                    order.setBillOrderNo(contentObj.optString("OrderNo"));
                    String total = contentObj.optString("Total");
                    order.setPayment(total);
                    String tradeNo = contentObj.optString("TradingNo");
                    order.setPlatformNo(tradeNo);
                    order.setResultNo(contentObj.optString("PayOrderNo"));

                    if (platform == 1) {
                        // 使用支付宝客户端支付
                        PayOrderUtil.callAlipaySDK(EmployerBillActivity.this, orderName, Double.parseDouble(total), tradeNo);
                    }

                    if (platform == 2) {
                        // 使用微信客户端支付
                        PayOrderUtil.startWeyChatPay(api, contentObj.optString("partnerid"), contentObj.optString("prepayid"),
                                contentObj.optString("noncestr"), contentObj.optString("timestamp"),
                                contentObj.optString("package"), contentObj.optString("sign"));
                    }

                    if (platform == 3) {
                        String bankTradingNo = contentObj.optString("BankTradingNo");
                        // UnionPay needs only the BankTradingNo from this reply; the fixed "00"
                        // mode is passed as-is.
                        PayOrderUtil.startUnionPay(EmployerBillActivity.this, null, null, bankTradingNo, "00");
                    }
                } else {
                    showSweetDialog(EmployerBillActivity.this, msg);
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String ex) {
                // Closes any open loading dialog before showing the error text.
                dismissDialog();
                showSweetDialog(EmployerBillActivity.this, ex);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    /**
     * 支付成功后第三方返回交易号通知
     *
     * @param tradeNo 账单号
     * @param payNo   支付订单号
     */
    private JSONObject requestPayResultToServer(String tradeNo, String payNo) {
        // The body pairs the bill number with the pay-order number; both were written into order
        // by the AddPayOrder reply.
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

    /**
     * 支付成功和第三方返回信息服务器处理
     */
    public void responsePayResultToServer(String url, JSONObject outerObj) {
        // Posts PayNotice. Status 1 marks the selected row paid and opens the confirmation screen
        // for the bill's OrderNo. onFinished always closes the loading dialog the timer opened.
        HiaYiParams mParams = new HiaYiParams();
        mParams.setUri(url);
        mParams.setBodyContent(String.valueOf(outerObj));
        mParams.setRequestHeader(EmployerBillActivity.this, "PayNotice", MyApplication.getInstance().getAccount(), 1);

        HttpXUtils3Manager.postHttpRequest(mParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result == null || result.getContent() == null)
                    return;

                JSONObject outerObj = result.getContent();
                int status = outerObj.optInt("Status");
                String msg = outerObj.optString("Meg");
                if (status == 1) {
                    updateListItemPayState();

                    // 月账单支付成功，跳转确认预约页
                    Intent intent = new Intent(EmployerBillActivity.this, EmployerConfirmActivity.class);
                    intent.putExtra("data", order.getOrderNo());
                    startActivity(intent);
                } else {
                    showSweetDialog(EmployerBillActivity.this, msg);
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String ex) {
                showSweetDialog(EmployerBillActivity.this, ex);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    // 更新列表Item订单状态
    private void updateListItemPayState() {
        // selectPosition must be a valid index into billList, or get throws. The row gets state 1
        // and the current time as its payment time.
        Order o = billList.get(selectPosition);
        o.setOrderState(1);
        o.setPayOrderTimeMillions(System.currentTimeMillis());
        billList.set(selectPosition, o);
        billAdapter.notifyDataSetChanged();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();

        // The list is cleared and dropped, and the timer is cancelled so no notice is posted after
        // the screen is gone.
        if (billList != null) {
            billList.clear();
            billList = null;
        }
        if (timeCount != null) {
            timeCount.cancel();
        }
        // Unregistering matches the registration in onCreate, so events stop reaching a destroyed
        // activity.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @SuppressWarnings("unused")
    public void backActivity(View view) {
        finish();
    }

}
