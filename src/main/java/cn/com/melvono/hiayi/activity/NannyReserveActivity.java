/*
 * Booking form for a service type that the starting Intent chooses. The string extra "data" gives
 * the title, and the integer extra "data2" picks the header image, web page and address hint; type
 * 8 also swaps the remark field for a description field. The user picks an area from a
 * province/city/county picker fed by the bundled city.json, which is parsed on a background thread
 * at start-up. The user then requests an SMS code, which starts a countdown on the send button,
 * and submits an "AddSubscribeOrder" request. Submission passes validation only when the entered
 * code equals the message returned by the last successful SMS request. Each request supplies its
 * own anonymous callback, so the activity's own callback overrides stay empty.
 */
package cn.com.melvono.hiayi.activity;

import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.EnumOccupation;
import cn.com.melvono.hiayi.utils.RequestUtil;
import cn.com.melvono.hiayi.utils.TimeCount;

import com.alibaba.fastjson.JSON;
import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.common.AppConfig;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;

import java.util.ArrayList;

import org.json.JSONObject;

public class NannyReserveActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Read from the "data2" extra with default 0. Zero matches no case in showViewByNannyType, so
     * the layout keeps its defaults.
     */
    private int occupationType;
    /**
     * Also returned as the analytics name; for the MORESERVICE type, reserveOccupation overwrites
     * it with the description text, so the analytics name changes too.
     */
    private String navTitle;
    private ImageView titleImageView;
    private EditText phoneEditText;
    private EditText smsEditText;
    private TextView smsTextView;
    private TimeCount timeCount;
    /**
     * Set only when an SMS request returns status 1 and is null before that, so checkRegisterInput
     * rejects any non-empty code typed before a successful request.
     */
    private String codeCallBack;
    private TextView reserveTextView;
    private TextView addressTextView;
    private EditText remarkEditText;
    private EditText descriptionEditText;
    private WebView webView;
    /**
     * Written by the background loader and read on the UI thread. It is volatile and assigned only
     * after the list is fully filled, so a reader sees either null or a complete list.
     */
    private volatile ArrayList<AddressPicker.Province> data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_reserve);

        navTitle = getIntent().getStringExtra("data");
        occupationType = getIntent().getIntExtra("data2", 0);

        // initView must run first, because showViewByNannyType uses the views it looks up.
        initView();
        showViewByNannyType();
        preAsyncTaskAddressData();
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
        // Stops the countdown before the activity is destroyed so it does not keep driving
        // smsTextView afterwards.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String analyticsName() {
        return navTitle;
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(navTitle);
        titleImageView = (ImageView) findViewById(R.id.titleImageView);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        addressTextView.setOnClickListener(this);
        remarkEditText = (EditText) findViewById(R.id.remarkEditText);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        smsEditText = (EditText) findViewById(R.id.smsEditText);
        descriptionEditText = (EditText) findViewById(R.id.descriptionEditText);

        smsTextView = (TextView) findViewById(R.id.smsTextView);
        smsTextView.setOnClickListener(this);

        findViewById(R.id.counselTextView).setOnClickListener(this);

        reserveTextView = (TextView) findViewById(R.id.reserveTextView);
        reserveTextView.setOnClickListener(this);

        webView = (WebView) findViewById(R.id.webView);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.addressTextView:
                addressChooseDialog();
                break;
            case R.id.smsTextView:
                // The trimmed phone is checked for emptiness first, then for mobile-number format.
                // Only a number that passes both starts the countdown, which begins before the
                // request is sent; the failure paths in requestSmsCode end it.
                String phoneStr = String.valueOf(phoneEditText.getText()).trim();
                if (TextUtils.isEmpty(phoneStr)) {
                    showSweetDialog(this, getString(R.string.hint_phone2));
                } else if (!CommonUtils.isMobileNO(phoneStr)) {
                    showSweetDialog(this, getString(R.string.hint_correct_phone));
                } else {
                    startTimeCount();
                    requestSmsCode("https://www.service-host.example:8707/HYInterface/hy/Auntie", RequestUtil.getInstance().requestIdentifyCode(phoneStr, "5"));
                }
                break;
            case R.id.counselTextView:
                CommonUtils.makePhoneCall(this, "4000000000");
                break;
            case R.id.reserveTextView:
                reserveOccupation();
                break;
            default:
                break;
        }
    }

    /**
     * Types 1 to 8 each set their own web page, header image and address hint; type 8 also shows
     * the description layout and hides the remark layout. Any other value changes nothing.
     */
    private void showViewByNannyType() {
        switch (occupationType) {
            case 1:
                webView.loadUrl("http://pages.service-host.example/jwfwy.html");
                titleImageView.setImageResource(R.drawable.employer_reserve1);
                addressTextView.setHint(getString(R.string.hint_edit_nanny_profile1));
                break;
            case 2:
                addressTextView.setHint(getString(R.string.hint_edit_nanny_profile2));
                titleImageView.setImageResource(R.drawable.employer_reserve2);
                webView.loadUrl("http://pages.service-host.example/myjzy.html");
                break;
            case 3:
                addressTextView.setHint(getString(R.string.hint_edit_nanny_profile3));
                titleImageView.setImageResource(R.drawable.employer_reserve3);
                webView.loadUrl("http://pages.service-host.example/yejzy.html");
                break;
            case 4:
                addressTextView.setHint(getString(R.string.hint_edit_nanny_profile4));
                titleImageView.setImageResource(R.drawable.employer_reserve4);
                webView.loadUrl("http://pages.service-host.example/hljzy.html");
                break;
            case 5:
                addressTextView.setHint(getString(R.string.hint_edit_nanny_profile5));
                titleImageView.setImageResource(R.drawable.employer_reserve5);
                webView.loadUrl("http://pages.service-host.example/fujieshi.html");
                break;
            case 6:
                titleImageView.setImageResource(R.drawable.employer_reserve6);
                webView.loadUrl("http://pages.service-host.example/khbj.html");
                addressTextView.setHint(getText(R.string.hint_edit_nanny_profile7));
                break;
            case 7:
                titleImageView.setImageResource(R.drawable.employer_reserve7);
                webView.loadUrl("http://pages.service-host.example/qybj.html");
                addressTextView.setHint(getString(R.string.hint_edit_nanny_profile8));
                break;
            case 8:
                titleImageView.setImageResource(R.drawable.employer_reserve8);
                webView.loadUrl("http://pages.service-host.example/dz.html");
                addressTextView.setHint(getString(R.string.hint_edit_nanny_profile6));
                findViewById(R.id.descriptionLayout).setVisibility(View.VISIBLE);
                findViewById(R.id.remarkLayout).setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    public void requestSmsCode(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "SendSMS", MyApplication.getInstance().getAccount(), 1);
        // Uses an anonymous callback, so the activity's own empty onSuccess, onError and
        // onFinished are not involved in this request.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // The returned message is kept as the expected code for
                        // checkRegisterInput. In debug builds it is also typed into the code field
                        // so testers need no phone.
                        codeCallBack = msg;
                        if (AppConfig.DEBUG_ENABLE) {
                            smsEditText.setText(msg);
                        }
                    } else {
                        // 请求失败，结束倒计时
                        if (timeCount != null) {
                            timeCount.onFinish();
                        }
                        showSweetDialog(NannyReserveActivity.this, msg);
                    }
                }

            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                // Unlike the failed-status branch above, a transport error also cancels the
                // countdown before running its finish handling.
                if (timeCount != null) {
                    timeCount.cancel();
                    timeCount.onFinish();
                }
                showSweetDialog(NannyReserveActivity.this, message);
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * The address is the picker's concatenated text and is not trimmed; the other fields are
     * trimmed, so input made only of spaces counts as empty.
     */
    private void reserveOccupation() {
        String address = String.valueOf(addressTextView.getText());
        String phone = String.valueOf(phoneEditText.getText()).trim();
        String sms = String.valueOf(smsEditText.getText()).trim();
        String remark = String.valueOf(remarkEditText.getText()).trim();
        // For MORESERVICE the free-text description replaces the title as the requirement sent to
        // the server. For other types the Intent's title is sent.
        if (occupationType == EnumOccupation.MORESERVICE) {
            navTitle = String.valueOf(descriptionEditText.getText()).trim();
        }
        if (checkRegisterInput(navTitle, address, phone, sms)) {
            responseReserveOccupationServer("https://www.service-host.example:8707/HYInterface/hy/Order",
                    requestReserveOccupationServer(occupationType, navTitle, address, phone, sms, remark));
        }
    }

    /**
     * Runs the JSON parsing on AsyncTask's background executor so reading and parsing the asset
     * does not block onCreate.
     */
    private void preAsyncTaskAddressData() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }

    /**
     * Builds the list locally and assigns the field once at the end, which is what makes the
     * volatile publication in data safe to read.
     */
    private void initAddressData() {
        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        String json = AssetsUtils.readText(this, "city.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        data = list;
    }

    private void addressChooseDialog() {
        // If the background load has not finished yet, or produced nothing, the file is parsed
        // again synchronously on the UI thread so the picker always gets data.
        if (data == null || data.size() == 0) {
            initAddressData();
        }
        AddressPicker picker = new AddressPicker(NannyReserveActivity.this, data);
        picker.setHalfScreen(true);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String mProvince, String mCity, String mCounty, String mCityCode) {

            }

            @Override
            public void onAddressPicked(String mProvince, String mCity, String mCounty) {
                addressTextView.setText(appendProvince(mProvince, mCity, mCounty));
            }
        });
        picker.show();
    }

    /**
     * Skips the city when it equals the province. For example, province "A", city "A" and county
     * "B" give "AB", while province "A", city "C" and county "B" give "ACB".
     */
    private String appendProvince(String mProvince, String mCity, String mCounty) {
        StringBuilder sb = new StringBuilder();
        sb.append(mProvince);
        if (!TextUtils.equals(mProvince, mCity)) {
            sb.append(mCity);
        }
        sb.append(mCounty);
        return sb.toString();
    }

    /**
     * The checks run in a fixed order and only the first failure is reported; true is returned
     * only when every field is present and the code matches codeCallBack exactly.
     */
    private boolean checkRegisterInput(String demand, String address, String phone, String sms) {
        boolean check = false;
        Resources mResources = getResources();
        if (occupationType == EnumOccupation.MORESERVICE && TextUtils.isEmpty(demand)) {
            showSweetDialog(this, mResources.getString(R.string.hint_input_need));
        } else if (TextUtils.isEmpty(address)) {
            showSweetDialog(this, showHintAreaByOccupationType());
        } else if (TextUtils.isEmpty(phone)) {
            showSweetDialog(this, mResources.getString(R.string.hint_phone));
        } else if (TextUtils.isEmpty(sms)) {
            showSweetDialog(this, mResources.getString(R.string.hint_security_code));
        } else if (!TextUtils.equals(codeCallBack, sms)) {
            showSweetDialog(this, mResources.getString(R.string.hint_nanny_code));
        } else {
            check = true;
        }
        return check;
    }

    /**
     * Matches the address hints set in showViewByNannyType for types 1 to 7; every other type,
     * including 8, gets the generic area hint.
     */
    private String showHintAreaByOccupationType() {
        String text;
        switch (occupationType) {
            case 1:
                text = getString(R.string.hint_edit_nanny_profile1);
                break;
            case 2:
                text = getString(R.string.hint_edit_nanny_profile2);
                break;
            case 3:
                text = getString(R.string.hint_edit_nanny_profile3);
                break;
            case 4:
                text = getString(R.string.hint_edit_nanny_profile4);
                break;
            case 5:
                text = getString(R.string.hint_edit_nanny_profile5);
                break;
            case 6:
                text = getString(R.string.hint_edit_nanny_profile7);
                break;
            case 7:
                text = getString(R.string.hint_edit_nanny_profile8);
                break;
            default:
                text = getString(R.string.hint_edit_nanny_profile);
                break;
        }
        return text;
    }

    /**
     * The countdown is created once and reused for later taps; setWidget binds it to the send
     * button again on each start.
     */
    private void startTimeCount() {
        if (timeCount == null) {
            timeCount = new TimeCount(60000, 1000);
        }
        timeCount.setWidget(smsTextView);
        timeCount.start();
    }

    /**
     * putOpt skips null values. For example, a non-MORESERVICE launch with no "data" extra sends
     * no Requirement key. InterviewTime is the current time in whole seconds: 12345678 ms becomes
     * "12345". The contact name and sex are fixed values, not taken from input.
     */
    private JSONObject requestReserveOccupationServer(int occupationType, String demand, String address, String phone, String sms, String remark) {
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.putOpt("OrderType", String.valueOf(occupationType));
            jsonObject.putOpt("Requirement", demand);
            jsonObject.putOpt("ServiceArea", address);
            jsonObject.putOpt("InterviewTime", String.valueOf(System.currentTimeMillis()/1000));
            jsonObject.putOpt("MobileNo", phone);
            jsonObject.putOpt("SMSCode", sms);
            jsonObject.putOpt("Contacts", "游客");
            jsonObject.putOpt("Sex", "1");
            jsonObject.putOpt("Remarks", remark);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * The same endpoint style as the SMS request, but with its own callback; onFinished dismisses
     * the base class's dialog on both success and error.
     */
    public void responseReserveOccupationServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "AddSubscribeOrder", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        showSweetDialog(NannyReserveActivity.this, getString(R.string.hint_reserve_success), new SweetAlertDialog.OnSweetClickListener() {
                            @Override
                            public void onClick(SweetAlertDialog sweetAlertDialog) {
                                // The success dialog is dismissed before finish() so the activity
                                // closes only after the user acknowledges the booking.
                                sweetAlertDialog.dismiss();
                                finish();
                            }
                        });
                    } else {
                        showSweetDialog(NannyReserveActivity.this, msg);
                    }
                }

            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                showSweetDialog(NannyReserveActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * These callback overrides are left empty because both requests in this activity pass their
     * own anonymous callbacks.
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
}
