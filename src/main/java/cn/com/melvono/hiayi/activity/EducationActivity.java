/*
 * Loads a list of training courses from the server into a pull-to-refresh list, showing a disk
 * cache first when one exists, and runs a payment flow for a course picked through an EventBus
 * message. The flow chains three posts: an order request, then a pay-order request, then Alipay,
 * WeChat or UnionPay through PayOrderUtil. SDK results come back through EventBus subscribers or
 * onActivityResult. A 4-second countdown then posts a pay notice, and on success the course is
 * marked paid in the list. The fields course, selectItem, orderName and order carry state between
 * these asynchronous steps, so each step relies on the one before it having set them.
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
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.CourseMessageAdapter;
import cn.com.melvono.hiayi.cache.FileManager;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.pay.PayOrderUtil;
import cn.com.melvono.hiayi.pay.PayResult;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Course;
import cn.com.melvono.hiayi.vo.Order;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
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

public class EducationActivity extends BaseActivity {

    /**
     * Created lazily by createDataBaseIfNull and used only to read the stored login row for the
     * order request.
     */
    private ProfileDBHelper dbHelper;
    private PullToRefreshListView mPullToRefreshListView;
    private TextView emptyTextView;
    /**
     * The adapter holds this same list instance, so it is cleared and refilled in place rather
     * than reassigned; onDestroy sets it to null, which the list callback checks to drop late
     * responses.
     */
    private List<Course> courseList;
    private CourseMessageAdapter courseMessageAdapter;
    /**
     * Replaced by each successful order response and completed by the pay response; the
     * countdown's onFinish reads its order numbers, so it must be set before any payment result
     * arrives.
     */
    private Order order;
    private IWXAPI api;
    /**
     * Built on first use and reused for later payments, so its constructor's loading dialog
     * appears only the first time.
     */
    private PayResultNoticeTimeCount timeCount;
    /**
     * List position taken from message.arg1; the pay notice callback replaces the entry at this
     * index.
     */
    private int selectItem;
    /**
     * Course taken from the pay message; the pay notice callback marks it paid.
     */
    private Course course;

    /**
     * Product name computed when the pay dialog opens and sent to the pay step as ProductAttribute
     * or to Alipay.
     */
    private String orderName;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_education);

        initView();

        // Runs before the adapter is built so that courseList is non-null and is the instance the
        // adapter will hold; with cached data the loading dialog is skipped.
        readCache();
        if (!isCacheData) {
            showLoadingDialog(getString(R.string.hint_loading));
        }

        // Registration lets showPayChooseDialog, weyChatPayResult and alipayResult receive events
        // on the main thread; onDestroy unregisters.
        EventBus.getDefault().register(this);
        api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");

        courseMessageAdapter = new CourseMessageAdapter(this, 0, courseList);
        mPullToRefreshListView.setAdapter(courseMessageAdapter);

        String url = "https://www.app-server.example:8707/HYInterface/hy/Product";
        JSONObject bodySerializable = requestEducationList();
        // The activity itself is the callback for this request, so the list response lands in this
        // class's onSuccess, onError and onFinished.
        responseEducationListFromServer(url, bodySerializable);

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read from the clicked view's adapter at the reported position rather
                // than by indexing courseList directly.
                Course course = (Course) parent.getAdapter().getItem(position);
                if (course != null) {
                    Intent intent = new Intent(EducationActivity.this, WebViewActivity.class);
                    intent.putExtra("data", getString(R.string.nav_title_course_detail));
                    intent.putExtra("data2", course.getUrl());
                    startActivity(intent);
                }
            }
        });
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_education);
    }

    private void readCache() {
        // Returns null when nothing is cached under the same ".TrainCourse" key that writeCache
        // uses.
        courseList = FileManager.getInstance().readListCache(".TrainCourse");
        if (courseList != null) {
            isCacheData = true;
        } else {
            courseList = new ArrayList<>();
        }
    }

    private void writeCache(List<Course> courseList) {
        FileManager.getInstance().writeCache(courseList, ".TrainCourse");
    }


    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_education));

        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        emptyTextView = (TextView) findViewById(R.id.hint_no_data);
        emptyTextView.setText(getResources().getString(R.string.hint_no_course));
    }

    private JSONObject requestEducationList() {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("Type", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseEducationListFromServer(String uri, JSONObject object) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(uri);
        // String.valueOf turns the JSONObject into its JSON text, which becomes the POST body.
        params.setBodyContent(String.valueOf(object));
        params.setRequestHeader(this, "TrainCourse", MyApplication.getInstance().getAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(params, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        // courseList is null once onDestroy has run, so a response arriving after the activity is
        // gone is ignored.
        if (courseList != null && result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            jsonObject.optString("Meg");

            // Only Status 1 refreshes the list; optInt gives 0 when the key is missing, which
            // takes the else branch.
            if (requestCode == 1) {
                courseList.clear();
                JSONArray contentArray = jsonObject.optJSONArray("Content");
                final int length = contentArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject contentObject = contentArray.optJSONObject(i);
                    Course course = new Course();
                    course.setId(contentObject.optString("PID"));
                    course.setCourseType(contentObject.optInt("Type"));
                    course.setName(contentObject.optString("CourseName"));
                    course.setBrief(contentObject.optString("ContenDetail"));
                    // AddTime arrives in seconds and is stored in milliseconds, for example 90
                    // becomes 90000.
                    course.setTimeMillions(contentObject.optLong("AddTime") * 1000L);
                    course.setPrice(contentObject.optString("Price"));
                    course.setPayResult(contentObject.optInt("IsSignUp"));
                    course.setUrl(contentObject.optString("DetailURL"));
                    courseList.add(course);
                }

                courseMessageAdapter.notifyDataSetChanged();
                // Saving the fresh list means the next launch can show it at once and skip the
                // loading dialog.
                writeCache(courseList);

            } else {
                // On a failed status the list is left untouched, so cached rows stay visible;
                // AdapterView shows the empty view only while the adapter has no items.
                mPullToRefreshListView.setEmptyView(emptyTextView);
            }
        }
    }


    @Override
    public void onError(HiaYiResponse mTResult, String message) {
    }

    @Override
    public void onFinished() {
        // Runs after both success and error, closing the loading dialog opened when there was no
        // cache.
        dismissDialog();
        CommonUtils.noMoreData(this, mPullToRefreshListView);
    }

    /**
     * 显示支付类型选择对话框
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void showPayChooseDialog(Message message) {
        // Only messages with what == 1 start a payment; obj must hold the Course and arg1 its list
        // position.
        if (message != null && message.what == 1) {
            course = (Course) message.obj;
            if (course != null) {
                orderName = setSelectCourseName(course.getName(), course.getCourseType());

                selectItem = message.arg1;
                String[] arr = getResources().getStringArray(R.array.pattern_payment);
                showPayTypeChooseDialog(arr,course.getId(),course.getCourseType());
            }
        }
    }

    /**
     * Builds the app name followed by either the credential-pay text (type 2) or the course name
     * plus a price suffix. For other types, a result of 16 or more characters is replaced by the
     * fixed pay_course_name2 string; for example, a 4-character app name, an 8-character course
     * name and a 4-character suffix give 16, so the fixed string is returned.
     */
    private String setSelectCourseName(String course, int courseType) {
        StringBuilder courseName = new StringBuilder();
        courseName.append(getString(R.string.app_name));
        if (courseType == 2) {
            courseName.append(getString(R.string.credential_pay_name));
        } else {
            courseName.append(course);
            courseName.append(getString(R.string.course_name_price));

            if (courseName.length() >= 16) {
                return getString(R.string.pay_course_name2);
            }
        }
        return courseName.toString();
    }

    /**
     * Maps the picked option to a pay type: arr[1] gives 1 (Alipay), arr[2] gives 2 (WeChat), and
     * any other option, including arr[0], stays 3 (UnionPay). The array therefore needs at least
     * three entries.
     */
    private void showPayTypeChooseDialog(final String[] arr, final String id, final int type) {
        OptionPicker picker = new OptionPicker(this, arr);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener() {
            @Override
            public void onOptionPicked(String option) {
                int payType = 3;
                if (TextUtils.equals(option, arr[1])) {
                    payType = 1;
                }
                if (TextUtils.equals(option, arr[2])) {
                    payType = 2;
                }
                // The install prompt appears when WeChat is not installed or its API is not
                // supported; otherwise the order request goes ahead.
                if (payType == 2 && (!api.isWXAppInstalled() || !api.isWXAppSupportAPI())){
                    showWeChatInstall();
                } else {
                    showLoadingDialog(getString(R.string.hint_commit));
                    String url = "https://www.app-server.example:8707/HYInterface/hy/Order";
                    // The course type, not the pay type, is passed here; it only picks the id key
                    // in the order body.
                    JSONObject object = requestNannyCourseOrderNo(id, type);
                    responseNannyCourseFromServer(url, object, payType);
                }
            }
        });
        picker.show();
    }

    private void showWeChatInstall() {
        Resources resources = getResources();
        new SweetAlertDialog(this, 3)
                .setTitleText(resources.getString(R.string.hint))
                .setContentText(resources.getString(R.string.hint_install_weychat))
                .setConfirmText(resources.getString(R.string.button_confirm))
                .show();
    }

    /**
     * Type 1 sends the id as CourseID and every other type as GcseID, together with the phone and
     * name of the stored login row.
     */
    private JSONObject requestNannyCourseOrderNo(String courseId, int type) {
        UserInfo userInfo = getUserInfoFromDataBase();
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put(type == 1 ? "CourseID" : "GcseID", courseId);
            contentObject.put("MobileNo", userInfo.getPhone());
            contentObject.put("UserName", userInfo.getName());
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    private UserInfo getUserInfoFromDataBase() {
        createDataBaseIfNull();
        // Reads login row 0 from the profile database.
        return dbHelper.getLoginInfo(0);
    }

    private void createDataBaseIfNull() {
        if (dbHelper == null) {
            dbHelper = new ProfileDBHelper(this, 0);
        }
    }

    /**
     * First step of the payment chain. A Status 1 reply creates a new Order and immediately posts
     * the pay request with the same payType and the orderName field; any other status shows the
     * server's Meg text.
     */
    public void responseNannyCourseFromServer(String uri, JSONObject object, final int payType) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(uri);
        params.setBodyContent(String.valueOf(object));
        params.setRequestHeader(this, "OrderAuntie", MyApplication.getInstance().getAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    final String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        JSONObject contentObject = jsonObject.optJSONObject("Content");
                        // A fresh Order is created for each attempt, replacing the previous one
                        // read by the pay step and the countdown.
                        order = new Order();
                        String orderNo = contentObject.optString("OrderNo");
                        order.setOrderNo(orderNo);
                        order.setPayment(contentObject.optString("Total"));

                        String url = "https://www.app-server.example:8707/HYInterface/hy/Pay";
                        JSONObject body = requestOrderNumber(orderNo, payType, orderName);
                        responseOrderNumberFromServer(url, body, payType, orderName);

                    } else {
                        showSweetDialog(EducationActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
            }

            @Override
            public void onFinished() {
                // Closes the commit dialog even when the pay request is still running; the pay
                // request's own onFinished closes it again.
                dismissDialog();
            }
        });
    }

    /**
     * Builds the pay body: every type sends OrderNo and PayType as a string, types 2 and 3 add
     * ProductAttribute, and only type 2 adds the client IP and the WeChat app id. For example,
     * type 1 gives just {"OrderNo":…,"PayType":"1"}.
     */
    private JSONObject requestOrderNumber(String orderNo, int pattern, String productName) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OrderNo", orderNo);
            contentObject.put("PayType", String.valueOf(pattern));
            if (pattern == 2 || pattern == 3) {
                contentObject.put("ProductAttribute", productName);
            }
            if (pattern == 2) {
                contentObject.put("SpbillCreateIP", CommonUtils.getHostIp());
                contentObject.put("AppName", "YOUR_WECHAT_APP_ID");
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseOrderNumberFromServer(String uri, JSONObject object, final int payType, final String productName) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(uri);
        params.setBodyContent(String.valueOf(object));
        params.setRequestHeader(this, "AddPayOrder", MyApplication.getInstance().getAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    final String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        JSONObject contentObject = jsonObject.optJSONObject("Content");
                        // Overwrites the order with the pay step's values; ResultNo (PayOrderNo)
                        // is needed later by the pay notice request.
                        order.setOrderNo(contentObject.optString("OrderNo"));
                        final String payTotal = contentObject.optString("Total");
                        order.setPayment(payTotal);
                        final String tradeNo = contentObject.optString("TradingNo");
                        order.setPlatformNo(tradeNo);
                        order.setResultNo(contentObject.optString("PayOrderNo"));

                        if (payType == 1) {
                            // Total is parsed as a double for the Alipay amount, and the TradingNo
                            // is passed as the trade number.
                            PayOrderUtil.callAlipaySDK(EducationActivity.this, productName, Double.parseDouble(payTotal), tradeNo);
                        }

                        if (payType == 2) {
                            // The WeChat fields are passed as received from the pay response; the
                            // outcome arrives later as a Result event handled by weyChatPayResult.
                            PayOrderUtil.startWeyChatPay(api,
                                    contentObject.optString("partnerid"),
                                    contentObject.optString("prepayid"),
                                    contentObject.optString("noncestr"),
                                    contentObject.optString("timestamp"),
                                    contentObject.optString("package"),
                                    contentObject.optString("sign"));
                        }

                        if (payType == 3) {
                            // UnionPay is started with the BankTradingNo; onActivityResult handles
                            // request code 10 with a pay_result extra.
                            PayOrderUtil.startUnionPay(EducationActivity.this,null,null,contentObject.optString("BankTradingNo"),"00");
                        }
                    } else {
                        showSweetDialog(EducationActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(EducationActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weyChatPayResult(Result result) {
        if (result != null) {
            if (result.getCode() == -2) {
                showCancelPay();
            } else if (result.getCode() == 2) {
                startTimeCounter();
            }
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alipayResult(PayResult payResult) {
        if (payResult != null) {
            String resultStatus = payResult.getResultStatus();
            if (TextUtils.equals("6001", resultStatus)) {
                showCancelPay();// 支付取消
            } else {
                startTimeCounter();
            }
        }
    }

    /**
     * The first call builds the timer, which shows the confirm dialog; later calls only restart
     * it.
     */
    private void startTimeCounter() {
        if (timeCount == null) {
            timeCount = new PayResultNoticeTimeCount(4000L, 1000L);
        }
        timeCount.start();
    }



    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only RESULT_OK is examined, and only request code 10 is handled; a pay_result other than
        // success, fail or cancel does nothing.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 10:
                    if (data != null) {
                        String str = data.getExtras().getString("pay_result");
                        if ("success".equalsIgnoreCase(str)) {
                            // 结果result_data为成功时，去商户后台查询一下再展示成功
                            startTimeCounter();
                        } else if ("fail".equalsIgnoreCase(str)) {
                            showSweetDialog(this, getString(R.string.hint_pay_fail));
                        } else if ("cancel".equalsIgnoreCase(str)) {
                            showCancelPay();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Body for the pay notice, identifying the payment by both the order number and the pay-order
     * number kept from the pay step.
     */
    private JSONObject requestPayResultToServer(String orderNo, String resultNo) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OrderNo", orderNo);
            contentObject.put("PayOrderNo", resultNo);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Last step of the chain. Status 1 sets the selected course's pay result to 1 and writes it
     * back at selectItem, so the adapter redraws that row as paid; any other status shows the
     * server's Meg text.
     */
    public void responsePayResultToServer(String uri, JSONObject object) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(uri);
        params.setBodyContent(String.valueOf(object));
        params.setRequestHeader(this, "PayNotice", MyApplication.getInstance().getAccount(), 0);

        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    final String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        course.setPayResult(1);
                        // The index is the one captured when the pay dialog opened; a list refresh
                        // since then would change which entry sits at that position.
                        courseList.set(selectItem, course);
                        courseMessageAdapter.notifyDataSetChanged();
                    } else {
                        showSweetDialog(EducationActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(EducationActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }


    @Override
    public void onDestroy() {
        super.onDestroy();
        // Clearing and nulling the list makes the list callback's null check drop responses that
        // arrive later.
        if (courseList != null) {
            courseList.clear();
            courseList = null;
        }

        if (timeCount != null) {
            // Cancelling stops a pending onFinish from posting a pay notice after the activity is
            // destroyed.
            timeCount.cancel();
        }

        EventBus.getDefault().unregister(this);
    }

    private void showCancelPay() {
        new SweetAlertDialog(this)
                .setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_cancel_pay))
                .setConfirmText(getString(R.string.button_confirm))
                .show();
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler; it just closes the screen.
     */
    public void backActivity(View view) {
        finish();
    }

    /**
     * Waits 4000 ms after a payment result, with 1000 ms ticks that do nothing, and then posts the
     * pay notice built from the current order.
     */
    private class PayResultNoticeTimeCount extends CountDownTimer {

        /**
         * @param millisInFuture    The number of millis in the future from the call to {@link #start()}
         *                          until the countdown is done and {@link #onFinish()} is called.
         * @param countDownInterval The interval along the way to receive
         *                          {@link #onTick(long)} callbacks.
         */
        public PayResultNoticeTimeCount(long millisInFuture, long countDownInterval) {
            super(millisInFuture, countDownInterval);
            // Shown once, when the timer is constructed; responsePayResultToServer's onFinished
            // closes it.
            showLoadingDialog(getResources().getString(R.string.hint_pay_confirm));
        }

        @Override
        public void onTick(long millisUntilFinished) {

        }

        @Override
        public void onFinish() {
            String url = "https://www.app-server.example:8707/HYInterface/hy/Pay";
            // Relies on order having been set by the order and pay steps; the pay notice URL is
            // the same endpoint as the pay request, told apart by the PayNotice header.
            JSONObject body = requestPayResultToServer(order.getOrderNo(), order.getResultNo());
            responsePayResultToServer(url, body);
        }
    }
}
