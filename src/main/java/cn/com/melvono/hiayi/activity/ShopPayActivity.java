/*
 * Drives checkout for a single product: it reads the chosen product from the launching intent,
 * loads the user's default delivery address, creates an order, requests payment data for the
 * selected channel, and reports the payment back to the server. A commit tap runs a chain: an
 * order-creation request stores orderNo and then starts the pay request, while a later tap with
 * orderNo already set goes straight to the pay request. Payment outcomes arrive as EventBus events
 * or as an activity result with request code 10. Any success starts a four-second countdown, whose
 * finish posts a notice built from noticeServerObject. The fields pid, addressId, orderNo,
 * platform and noticeServerObject are the state shared across these asynchronous callbacks, which
 * all update views on the main thread.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cn.com.melvono.hiayi.utils.XUtilsImagePresenter;
import cn.com.melvono.hiayi.vo.Address;
import cn.com.melvono.hiayi.vo.Order;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.Shop;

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
 * 商品订单处理页面
 */
public class ShopPayActivity extends BaseActivity implements View.OnClickListener{

    private RelativeLayout addressLayout;
    private LinearLayout hintLayout;
    private TextView commitButton;
    private TextView nameTextView, phoneTextView, addressTextView;
    private TextView orderNoTextView, timeTextView, shopNameTextView, flagTextView, priceTextView, countTextView, totalPayedTextView, totalTextView;
    private ImageView shopImageView;
    /**
     * Request code for the address editor; onActivityResult matches it to read back the picked
     * address.
     */
    private final int REQUEST_CODE_EDIT_ADDRESS = 1;
    private CheckBox alipayCheckBox, wechatCheckBox, unionCheckBox, lakalaCheckBox;
    private IWXAPI api;
    /**
     * Selected payment channel, sent as PayType and set to 1, 2, 3 or 4 by the check boxes in
     * onClick. It starts at 4, so committing without touching any check box takes the platform-4
     * branch.
     */
    private int platform = 4;
    /**
     * Created lazily by startTimeCount and reused; onDestroy cancels it so its onFinish cannot
     * post a notice after the activity is gone.
     */
    private PayResultNoticeTimeCount timeCount;
    private int buyCount;
    /**
     * pid, buyCount and price come from the intent in getSelectData, and addressId comes from the
     * address list or the editor. orderNo stays empty until order creation succeeds;
     * checkSelectData and onClick branch on which of these are set.
     */
    private String pid, addressId, orderNo, price = null;
    /**
     * Name sent in pay requests when the intent carries no product; getSelectData overwrites it
     * with the product's name.
     */
    private String productName = "好货购买";
    /**
     * Holds OrderNo and PayOrderNo from the last successful pay request. It stays null until then,
     * and the countdown's onFinish sends nothing while it is null.
     */
    private JSONObject noticeServerObject = null;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_shop_pay);

        // initView must run before getSelectData, which writes into the views that initView looks
        // up.
        initView();
        // Fills the product section; the address request that follows sends an empty body so the
        // server returns the user's address list.
        getSelectData();
        // 注册代码
        EventBus.getDefault().register(this);
        // 为了更新最新的地址信息
        responseAddressListFromServer("https://www.shop-api.example:8707/HYInterface/hy/Auntie", new JSONObject());
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_shop_pay);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // 防止无法点击屏幕上的控件
        commitButton.setEnabled(true);
        commitButton.setClickable(true);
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
        // 反注册代码
        EventBus.getDefault().unregister(this);
        // Null when no payment has succeeded, because startTimeCount is the only place that builds
        // the timer.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    // 收到结果码为6的事件时关闭页面
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResultOK(Result result) {
        // Both this method and weyChatPayResult subscribe to Result, so EventBus hands each posted
        // Result to both; only code 6 acts here.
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

    // 点击左上角返回键时调用
    public void backActivity(View view) {
        finish();
    }

    // 初始化控件
    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_shop_pay));
        // 用户收货地址信息
        nameTextView = (TextView) findViewById(R.id.nameTextView);
        phoneTextView = (TextView) findViewById(R.id.phoneTextView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        addressLayout = (RelativeLayout) findViewById(R.id.addressLayout);
        addressLayout.setOnClickListener(this);
        hintLayout = (LinearLayout) findViewById(R.id.hintLinearLayout);
        hintLayout.setOnClickListener(this);
        // 确认提交
        commitButton = (TextView) findViewById(R.id.commitTextView);
        commitButton.setOnClickListener(this);
        commitButton.setClickable(true);
        commitButton.setEnabled(true);
        // 订单信息
        orderNoTextView = (TextView) findViewById(R.id.orderNoTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        // 商品信息
        shopImageView = (ImageView) findViewById(R.id.shopImageView);
        shopNameTextView = (TextView) findViewById(R.id.shopNameTextView);
        flagTextView = (TextView) findViewById(R.id.flagTextView);
        priceTextView = (TextView) findViewById(R.id.priceTextView);
        countTextView = (TextView) findViewById(R.id.countTextView);
        totalPayedTextView = (TextView) findViewById(R.id.titlePayedTextView);
        totalTextView = (TextView) findViewById(R.id.totalTextView);
        // 支付方式勾选
        alipayCheckBox = (CheckBox) findViewById(R.id.alipayCheckBox);
        alipayCheckBox.setOnClickListener(this);
        wechatCheckBox = (CheckBox) findViewById(R.id.wechatCheckBox);
        wechatCheckBox.setOnClickListener(this);
        unionCheckBox = (CheckBox) findViewById(R.id.unionCheckBox);
        unionCheckBox.setOnClickListener(this);
        lakalaCheckBox = (CheckBox) findViewById(R.id.lakalaCheckBox);
        lakalaCheckBox.setOnClickListener(this);
    }

    // 添加按钮事件监听
    @Override
    public void onClick(View v) {
        // The intent is built up front but only the two address branches use it.
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.commitTextView:
                // The button is disabled before any request so a second tap cannot start a
                // parallel order; the failure handlers below and onResume turn it back on.
                showLoadingDialog(getString(R.string.hint_commit));
                commitButton.setEnabled(false);
                commitButton.setClickable(false);
                // 支付订单号为空时，就先创建订单，待创建成功后，再响应对应的支付选择
                if (checkSelectData()) {
                    responsePayOrderNumberFromServer("https://www.shop-api.example:8707/HYInterface/hy/Pay", requestPayOrderNumber(orderNo, platform, productName));
                } else if (!TextUtils.isEmpty(pid) && !TextUtils.isEmpty(addressId)) {
                    // With a product and an address but no order number yet, a new order is
                    // requested here, and its success handler chains straight into the pay request.
                    responseShopDetailOrderDataFromServer("https://www.shop-api.example:8707/HYInterface/placeUser", requestShopDetailOrderData(pid, buyCount, addressId));
                } else {
                    // Reached when no product came in the intent or no address is chosen. For a
                    // product without an address, checkSelectData has already shown the receiver
                    // hint; here the loading dialog and button are reset.
                    dismissDialog();
                    commitButton.setEnabled(true);
                    commitButton.setClickable(true);
                }
                break;
            case R.id.addressLayout:
                // 点击跳转到编辑地址界面
                intent.setClass(this, AddressActivity.class);
                // The chosen address comes back under REQUEST_CODE_EDIT_ADDRESS and is read in
                // onActivityResult.
                startActivityForResult(intent, REQUEST_CODE_EDIT_ADDRESS);
                break;
            case R.id.hintLinearLayout:
                // 点击跳转到编辑地址界面
                intent.setClass(this, AddressActivity.class);
                startActivityForResult(intent, REQUEST_CODE_EDIT_ADDRESS);
                break;
            case R.id.wechatCheckBox:
                // isWeChatCanPay also builds api, so platform 2 is only ever set once api exists;
                // the pay branch relies on that when it calls startWeyChatPay.
                if (isWeChatCanPay()) {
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
                    // The click has already toggled the box, so it is unchecked again when this
                    // channel cannot be used.
                    wechatCheckBox.setChecked(false);
                    showSweetDialog(this, getResources().getString(R.string.hint_install_weychat));
                }
                break;
            case R.id.alipayCheckBox:
                // Each payment case sets platform and unchecks the other three boxes, so after a
                // tap only the tapped box is checked and it matches platform. For example, tapping
                // unionCheckBox after alipayCheckBox gives platform 3 with only the union box
                // checked.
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
                unionCheckBox.setChecked(true);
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
                break;
        }
    }

    // 检测用户手机是否安装了微信，并且微信是否支持支付
    private boolean isWeChatCanPay() {
        if (api == null) {
            // Created once and cached in api for the later pay call.
            api = WXAPIFactory.createWXAPI(this, "YOUR_WECHAT_APP_ID");
        }
        // True only when the app is installed and reports support for its API.
        return api.isWXAppInstalled()
                && api.isWXAppSupportAPI();
    }

    // 处理地址选择结果及银联支付结果（success 为成功，fail 为失败，cancel 为取消）
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any result code other than RESULT_OK is ignored for both request codes.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_EDIT_ADDRESS:
                    // When the result carries no picked address, the address list is fetched from
                    // the server again instead.
                    if (data == null || data.getParcelableExtra("data") == null) {
                        responseAddressListFromServer("https://www.shop-api.example:8707/HYInterface/hy/Auntie", new JSONObject());
                        return;
                    }

                    showAddressDetailInfo(View.VISIBLE, View.GONE);

                    Address address = data.getParcelableExtra("data");
                    // The picked address replaces the default one, and this id is what the order
                    // request sends as AddressID.
                    addressId = address.getId();
                    showAddressData(address.getName(), address.getPhone(), address.getProvince(), address.getCity(), address.getCounty(), address.getAddress());
                    break;
                case 10:
                    // Request code 10 carries a pay_result string; the loading dialog is dismissed
                    // before that string is read.
                    dismissDialog();
                    if (data == null) {
                        return;
                    }

                    String str = data.getExtras().getString("pay_result");
                    if ("success".equalsIgnoreCase(str)) {
                        // Success only starts the delayed notice; the screen closes later, after
                        // the server confirms the notice.
                        startTimeCount();
                    } else if ("fail".equalsIgnoreCase(str)) {
                        showSweetDialog(this, getString(R.string.hint_pay_fail));
                    } else if ("cancel".equalsIgnoreCase(str)) {
                        showCancelPay();
                    }
                    break;
            }
        }
    }

    private void showAddressDetailInfo(int show, int other) {
        // Callers pass VISIBLE and GONE as a pair, so one of the address card and the add-address
        // hint shows and the other is hidden.
        addressLayout.setVisibility(show);
        hintLayout.setVisibility(other);
    }

    /**
     * Returns true only when pid, addressId and orderNo are all non-empty. If a product is set but
     * addressId is empty, it also shows the receiver hint; with no pid it returns false without
     * any prompt.
     */
    private boolean checkSelectData() {
        boolean flag = false;
        if (!TextUtils.isEmpty(pid)) {
            if (TextUtils.isEmpty(addressId)) {
                showSweetDialog(this, getString(R.string.hint_receive_info));
            } else {
                if (!TextUtils.isEmpty(orderNo)) {
                    flag = true;
                }
            }
        }
        return flag;
    }

    private void getSelectData() {
        // Without a Shop parcel under data, pid stays empty, and a commit tap then does nothing
        // but reset the button.
        if (getIntent() == null || getIntent().getParcelableExtra("data") == null) {
            return;
        }
        Shop shop = getIntent().getParcelableExtra("data");
        pid = shop.getId();
        buyCount = shop.getSelectCount();
        price = shop.getPrice();
        productName = shop.getName();
        // 显示订单生成时间
        timeTextView.setText(CommonUtils.formatDateTimeSeconds(System.currentTimeMillis()));
        // 显示所选商品信息
        if (shop.getImageUrl() != null && shop.getImageUrl().size() > 0) {
            XUtilsImagePresenter helper = new XUtilsImagePresenter();
            helper.onPresentImage(shopImageView, shop.getImageUrl().get(0));
        }
        shopNameTextView.setText(shop.getName());
        flagTextView.setVisibility(View.VISIBLE);
        priceTextView.setText(StringUtils.showMoneyTagTwoDecimal(shop.getPrice()));
        // Shows the count with an x prefix, e.g. x3 for buyCount 3.
        countTextView.setText("x" + buyCount);
        totalPayedTextView.setText(String.format(getString(R.string.employer_order_count_brief), buyCount));
        // Total is price times buyCount, e.g. price 12.5 and buyCount 3 give 37.5, formatted by
        // showMoneyTagTwoDecimal. With an empty price, the total label keeps its layout text.
        if (!TextUtils.isEmpty(price)) {
            Double priceNum = Double.parseDouble(price);
            BigDecimal totalPrice = new BigDecimal(priceNum * buyCount);
            totalTextView.setText(StringUtils.showMoneyTagTwoDecimal(totalPrice));
        }
    }

    // 该方法主要用来获取订单收货地址列表
    public void responseAddressListFromServer(String url, JSONObject bodyContent) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(url);
        params.setBodyContent(String.valueOf(bodyContent));
        // The header carries an action name and the current account; every request in this class
        // follows this pattern with a different action name.
        params.setRequestHeader(this, "QueryAdderss", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                // A null result or missing content ends silently and leaves the address views as
                // they were.
                if (result == null) return;
                JSONObject jsonObject = result.getContent();
                if (jsonObject == null) return;
                int apiStatus = jsonObject.optInt("Status");
                jsonObject.optString("Meg");
                if (apiStatus == 1) {
                    // 请求操作成功后
                    JSONArray contentList = jsonObject.optJSONArray("Content");
                    // An empty list means the user has no address. The hint is shown and addressId
                    // cleared, which stops commit from creating an order.
                    if (contentList == null || contentList.length() == 0) {
                        showAddressDetailInfo(View.GONE, View.VISIBLE);
                        addressId = null;
                        return;
                    }
                    // Only the first entry whose Status is 1 is used; if no entry has Status 1,
                    // addressId and the views keep their earlier values.
                    int size = contentList.length();
                    for (int i = 0; i < size; i++) {
                        JSONObject itemObject = contentList.optJSONObject(i);
                        //Status 为0代表无默认地址,为1时代表默认地址
                        if (itemObject.optInt("Status") == 1) {
                            // addressId is taken even when ReceiptPeople is empty, in which case
                            // the views are not updated.
                            addressId = itemObject.optString("PID");
                            // 只显示默认地址
                            if (!TextUtils.isEmpty(itemObject.optString("ReceiptPeople"))) {
                                showAddressDetailInfo(View.VISIBLE, View.GONE);
                                showAddressData(itemObject.optString("ReceiptPeople"),
                                        itemObject.optString("MobileNo"),
                                        itemObject.optString("Province"),
                                        itemObject.optString("City"),
                                        itemObject.optString("County"),
                                        itemObject.optString("Adderss"));
                            }
                            break;
                        }
                    }
                } else {
                    // Any Status other than 1 is handled like an empty list.
                    showAddressDetailInfo(View.GONE, View.VISIBLE);
                    addressId = null;
                }
            }

            @Override
            public void onError(HiaYiResponse errorResponse, String errorMsg) {
                // Network failures are only logged; addressId and the views keep their values.
                Log.e("ShopPayActivity", errorMsg);
            }

            @Override
            public void onFinished() {
            }
        });
    }

    private void showAddressData(String name, String phone, String province, String city, String country, String detailInfo) {
        nameTextView.setText(StringUtils.setContentSpannableQuotationString(getString(R.string.title_receive), name));
        phoneTextView.setText(phone);
        addressTextView.setText(StringUtils.setContentSpannableQuotationString(getString(R.string.title_receive_address), setAddressStr(province, city, country, detailInfo)));
    }

    private String setAddressStr(String province, String city, String country, String detailInfo) {
        // Joins the parts with no separator and drops city when it equals province. For province
        // P, city P, county C and detail D the result is PCD; with city Q it is PQCD.
        StringBuilder stringBuilder = new StringBuilder();
        stringBuilder.append(province);
        if (!TextUtils.equals(province, city)) {
            stringBuilder.append(city);
        }
        stringBuilder.append(country);
        stringBuilder.append(detailInfo);
        return stringBuilder.toString();
    }

    // 创建好货购买订单
    private JSONObject requestShopDetailOrderData(String pid, int number, String addressId) {
        // Number is sent as a string. An exception from put is caught and printed, and the partly
        // filled object is still returned.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("ProductID", pid);
            jsonObject.put("Number", String.valueOf(number));
            jsonObject.put("AddressID", addressId);
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return jsonObject;
    }

    // 发送好货购买订单数据请求
    public void responseShopDetailOrderDataFromServer(String url, JSONObject bodyContent) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(url);
        params.setBodyContent(String.valueOf(bodyContent));
        params.setRequestHeader(this, "PlaceProduc", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result == null) return;
                JSONObject jsonObject = result.getContent();
                if (jsonObject == null) return;

                // Status 1 means the order was created; Meg holds the server's message in either
                // case.
                int apiStatus = jsonObject.optInt("Status");
                String msg = jsonObject.optString("Meg");
                if (apiStatus == 1) {
                    // 请求操作成功后
                    JSONObject contentObject = jsonObject.optJSONObject("Content");
                    if (contentObject != null) {
                        // Storing orderNo here is what lets a later tap skip order creation
                        // through checkSelectData.
                        orderNo = contentObject.optString("OrderNo");
                        // 订单号显示
                        orderNoTextView.setText(String.format(getString(R.string.title_order_no), orderNo));
                        orderNoTextView.setVisibility(View.VISIBLE);
                        // 响应支付
                        responsePayOrderNumberFromServer("https://www.shop-api.example:8707/HYInterface/hy/Pay", requestPayOrderNumber(orderNo, platform, productName));
                    }
                } else {
                    // A refused order ends like a failed request, with the server's message shown
                    onError(result, msg);
                    showSweetDialog(ShopPayActivity.this, msg);
                }
            }

            @Override
            public void onError(HiaYiResponse errorResponse, String errorMsg) {
                // Restores the commit button and removes the loading dialog; onSuccess also calls
                // this directly for a refused order.
                commitButton.setEnabled(true);
                commitButton.setClickable(true);
                dismissDialog();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 请求相应的支付订单号
    private JSONObject requestPayOrderNumber(String orderNo, int platform, String productName) {
        // Builds the pay request. Platform 1 or 4 yields only OrderNo and PayType, e.g. PayType
        // "1"; platform 3 adds ProductAttribute; platform 2 adds ProductAttribute, the device IP
        // from getHostIp, and AppName.
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.put("OrderNo", orderNo);
            jsonObject.put("PayType", String.valueOf(platform));
            /**
             * 1：支付宝
             * 2：微信
             * 3：银联
             * 4：拉卡拉
             */
            if (platform == 2 || platform == 3) {
                jsonObject.put("ProductAttribute", productName);
            }
            if (platform == 2) {
                jsonObject.put("SpbillCreateIP", CommonUtils.getHostIp());
                jsonObject.put("AppName", "YOUR_WECHAT_APP_ID");
            }
        } catch (Exception exp) {
            exp.printStackTrace();
        }
        return jsonObject;
    }

    // 根据已创建好的订单获取相应的支付对应的数据
    public void responsePayOrderNumberFromServer(String url, JSONObject bodyContent) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(url);
        params.setBodyContent(String.valueOf(bodyContent));
        params.setRequestHeader(this, "AddPayOrder", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result == null) return;
                JSONObject jsonObject = result.getContent();
                if (jsonObject == null) return;
                int apiStatus = jsonObject.optInt("Status");
                String msg = jsonObject.optString("Meg");
                if (apiStatus == 1) {
                    // 请求操作成功后
                    JSONObject contentObject = jsonObject.optJSONObject("Content");
                    // 为了保存更新发送给服务端数据
                    setNoticeServerObject(contentObject.optString("OrderNo"), contentObject.optString("PayOrderNo"));
                    // The branch is chosen from the platform field as it stands when the response
                    // arrives, not from the PayType that was sent.
                    if (platform == 1) {
                        // 调用支付宝支付
                        PayOrderUtil.callAlipaySDK(ShopPayActivity.this, productName, contentObject.optDouble("Total"), contentObject.optString("TradingNo"));
                    }
                    if (platform == 2) {
                        // api is non-null here because platform 2 is only chosen after
                        // isWeChatCanPay has built it.
                        PayOrderUtil.startWeyChatPay(api,
                                contentObject.optString("partnerid"),
                                contentObject.optString("prepayid"),
                                contentObject.optString("noncestr"),
                                contentObject.optString("timestamp"),
                                contentObject.optString("package"),
                                contentObject.optString("sign"));
                    }
                    if (platform == 3) {
                        // 银联支付
                        PayOrderUtil.startUnionPay(ShopPayActivity.this, null, null, contentObject.optString("BankTradingNo"), "00");
                    }
                    if (platform == 4) {
                        // 拉卡拉支付
                        Intent intent = new Intent(ShopPayActivity.this, LaKaLaActivity.class);
                        Order order = new Order();
                        order.setOrderName(productName);
                        order.setOrderNo(contentObject.optString("OrderNo"));
                        // Total is passed as the payee string, and data2 is passed as 1 to the
                        // platform-4 screen.
                        order.setPayee(contentObject.optString("Total"));
                        order.setBillOrderNo(contentObject.optString("PayOrderNo"));
                        intent.putExtra("data", order);
                        intent.putExtra("data2", 1);
                        startActivity(intent);
                    }
                    // 跳转支付的时候就取消活动点击
                    addressLayout.setClickable(false);
                    hintLayout.setClickable(false);
                } else {
                    // On success the button stays disabled until onResume; here it is re-enabled
                    // so the user can retry after the server's message.
                    commitButton.setEnabled(true);
                    commitButton.setClickable(true);
                    showSweetDialog(ShopPayActivity.this, msg);
                }
            }

            @Override
            public void onError(HiaYiResponse errorResponse, String errorMsg) {
                commitButton.setEnabled(true);
                commitButton.setClickable(true);
                showSweetDialog(ShopPayActivity.this, errorMsg);
            }

            @Override
            public void onFinished() {
                // Dismisses the loading dialog after either outcome of the pay request.
                dismissDialog();
            }
        });
    }

    private void setNoticeServerObject(String orderNo, String payOrderNo) {
        try {
            // A new object replaces the previous one each time, so the notice carries the numbers
            // from the latest pay response.
            noticeServerObject = new JSONObject();
            noticeServerObject.putOpt("OrderNo", orderNo);// 订单号
            noticeServerObject.putOpt("PayOrderNo", payOrderNo);// 支付订单号
        } catch (Exception exp) {
            exp.printStackTrace();
        }
    }

    ///////////////////////////////////////// 微信支付信息返回 ////////////////////////////////////////////////////////////

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void weyChatPayResult(Result result) {
        dismissDialog();
        if (result != null) {
            // -2 为用户取消支付，2 为支付成功
            if (result.getCode() == -2) {
                showCancelPay();
            } else if (result.getCode() == 2) {
                startTimeCount();
            }
        }
    }

    // 支付宝支付回调
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void alipayResult(PayResult result) {
        // Statuses 9000 and 8000 both start the confirmation countdown, 6001 shows the cancel
        // prompt, and every other status shows the failure hint.
        dismissDialog();
        if (result != null) {
            String resultStatus = result.getResultStatus();
            if (TextUtils.equals("9000", resultStatus) || TextUtils.equals("8000", resultStatus)) {
                startTimeCount();
            } else if (TextUtils.equals("6001", resultStatus)) {
                showCancelPay();
            } else {
                showSweetDialog(this, getString(R.string.hint_pay_fail));
            }
        }
    }

    // 为了延迟向服务器发送支付结果通知
    private void startTimeCount() {
        // The timer is built once and restarted on later successes; since its constructor shows
        // the loading dialog, only the first start shows it.
        if (timeCount == null) {
            // Counts down 4000 ms in 1000 ms ticks; onTick is empty, so only onFinish has an
            // effect.
            timeCount = new PayResultNoticeTimeCount(4 * 1000, 1000);
        }
        timeCount.start();
    }

    /**
     * Countdown that sends the pay notice when it ends; its constructor also shows the
     * payment-confirmation loading dialog.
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
            // 向服务器发送支付结果确认通知
            if (noticeServerObject != null) {
                // The body is the OrderNo and PayOrderNo pair saved by setNoticeServerObject.
                responsePayResultToServer("https://www.shop-api.example:8707/HYInterface/hy/Pay", noticeServerObject);
            }
        }
    }

    // 显示取消支付的提示框
    private void showCancelPay() {
        new SweetAlertDialog(this)
                .setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_cancel_pay))
                .setConfirmText(getString(R.string.button_confirm))
                .show();
    }

    // 根据支付结果通知服务器，以防遗漏信息
    public void responsePayResultToServer(String url, JSONObject bodyContent) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(url);
        params.setBodyContent(String.valueOf(bodyContent));
        params.setRequestHeader(this, "PayNotice", MyApplication.getInstance().getAccount(), 1);
        // The activity itself is passed as the callback, so its own onSuccess, onError and
        // onFinished below handle this response.
        HttpXUtils3Manager.postHttpRequest(params, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        // Status 1 confirms the purchase: confirming the dialog returns RESULT_OK to the caller
        // and closes the screen. Any other status shows Meg.
        if (result == null) return;
        JSONObject jsonObject = result.getContent();
        if (jsonObject == null) return;
        int apiStatus = jsonObject.optInt("Status");
        String msg = jsonObject.optString("Meg");
        if (apiStatus == 1) {
            showSweetDialog(this, getString(R.string.hint_buy_success), new SweetAlertDialog.OnSweetClickListener() {
                @Override
                public void onClick(SweetAlertDialog sweetAlertDialog) {
                    sweetAlertDialog.dismiss();
                    setResult(RESULT_OK);
                    finish();
                }
            });
        } else {
            showSweetDialog(this, msg);
        }
    }

    @Override
    public void onError(HiaYiResponse errorResponse, String errorMsg) {
        showSweetDialog(this, errorMsg);
    }

    @Override
    public void onFinished() {
        // Dismisses the loading dialog left open by the countdown once the notice request
        // finishes.
        dismissDialog();
    }
}
