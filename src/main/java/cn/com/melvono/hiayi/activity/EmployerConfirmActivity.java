/*
 * Collects the contact name, phone, detail address and remark for an order, validates them, and
 * posts them as a JSON body through HttpXUtils3Manager, with this activity as the callback. The
 * order number comes from the "data" intent extra. A clickable address line opens a province, city
 * and county picker, and the picked region replaces that line's text. The picker's region list is
 * parsed from an asset on a background thread at creation, and is loaded on the UI thread instead
 * if it is not ready when the line is tapped. A Status of 1 leads, after a confirm dialog, to
 * either the profile screen or the employer main screen, chosen by the stored user's profile flag;
 * any other status shows the server's message. Back sends the whole task to the background instead
 * of finishing.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.TextUtils;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.ForegroundColorSpan;
import android.text.style.ImageSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.alibaba.fastjson.JSON;
import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户服务对象界面
 */

public class EmployerConfirmActivity extends BaseActivity{

    private EditText nameEditText;
    private EditText phoneEditText;
    private EditText addressEditText;
    private EditText remarkEditText;
    private TextView addressTextView;
    private TextView warmTextView;
    /**
     * One span instance is shared by the default text and every picked-region text, so a tap
     * anywhere after the label always opens the same picker.
     */
    private MyClickableSpan clickableSpan = new MyClickableSpan();

    private String orderNo;//订单号
    /**
     * Volatile because the background load assigns this list while the UI thread reads it in
     * addressChooseDialog.
     */
    private volatile ArrayList<AddressPicker.Province> data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_confirm);
        initView();
        // Must run after initView, because it writes into addressTextView, which initView looks
        // up.
        setProvinceData();
        preAsyncTaskAddressData();
        Intent intent = getIntent();
        // Read once at creation; if the extra is absent, orderNo stays null and is put into the
        // request as is.
        orderNo = intent.getStringExtra("data");
        findViewById(R.id.commitTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The text is not trimmed, so input made only of spaces passes the empty checks in
                // checkServiceInfo.
                String name = String.valueOf(nameEditText.getText());
                String phone = String.valueOf(phoneEditText.getText());
                String address = String.valueOf(addressEditText.getText());
                String remark = String.valueOf(remarkEditText.getText());
                if(checkServiceInfo(name, phone, address)){
                    // The loading dialog shown here is dismissed in onFinished.
                    showLoadingDialog(getResources().getString(R.string.hint_commit));
                    responseServiceInfoServer("https://app.example:8707/HYInterface/hy/Order", requestServiceInfo(orderNo, name, phone, address, remark));
                }
            }
        });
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
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_service_object);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_service_object));
        nameEditText = (EditText) findViewById(R.id.contactEditText);
        phoneEditText = (EditText) findViewById(R.id.phoneEditText);
        addressEditText = (EditText) findViewById(R.id.addressEditText);
        remarkEditText = (EditText) findViewById(R.id.remarkEditText);
        addressTextView = (TextView) findViewById(R.id.addressTextView);
        // Without LinkMovementMethod, the ClickableSpan set on this text would never receive taps.
        addressTextView.setMovementMethod(LinkMovementMethod.getInstance());
        addressTextView.setTextColor(CommonUtils.getColor(this, R.color.content_text_color2));
        warmTextView = (TextView) findViewById(R.id.warmTextView);
        warmTextView.setText(setWarmServiceInfo());
    }

    private void setProvinceData(){
        Resources res = getResources();
        String contactAddress = res.getString(R.string.contact_address);
        String selectorProvince = res.getString(R.string.selector_province);
        String selectorCity = res.getString(R.string.selector_city);
        String selectorCounty = res.getString(R.string.selector_county);
        addressTextView.setText(defaultProvinceSelector(contactAddress, selectorProvince, selectorCity, selectorCounty));
    }

    /**
     * 验证用户填写的基础资料是否正确(姓名、电话、详细地址)
     * @param name
     * @param phone
     * @param address
     */
    private boolean checkServiceInfo(String name, String phone, String address) {
        // Checks run in a fixed order and stop at the first failure, so only one hint dialog is
        // shown and the method returns false. The remark is never checked.
        boolean result = false;
        Resources res = getResources();
        if (TextUtils.isEmpty(name)) {
            showSweetDialog(this, res.getString(R.string.hint_contact_name));
        }else if(TextUtils.isEmpty(phone)){
            showSweetDialog(this, res.getString(R.string.hint_contact_phone));
        }else if (!CommonUtils.isMobileNO(phone)) {
            showSweetDialog(this, res.getString(R.string.hint_correct_phone));
        }else if (TextUtils.isEmpty(address)) {
            showSweetDialog(this, res.getString(R.string.hint_contact_address));
        }else{
            result = true;
        }
        return result;
    }

    private JSONObject requestServiceInfo(String orderNo, String name, String phone, String address, String remark){
        // Stays null if building the object throws. responseServiceInfoServer passes it through
        // String.valueOf, which turns null into the text "null".
        JSONObject jsobObject = null;
        try {
            jsobObject = new JSONObject();
            jsobObject.put("OrderNo", orderNo);
            jsobObject.put("UserName", name);
            jsobObject.put("MobileNo", phone);
            jsobObject.put("FAddress", address);
            jsobObject.put("Remarks", remark);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsobObject;
    }

    public void responseServiceInfoServer(String target, JSONObject obj) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(target);
        params.setBodyContent(String.valueOf(obj));
        // The header names the action "AddOrderDetail" and carries the current account.
        params.setRequestHeader(this, "AddOrderDetail", MyApplication.getInstance().getAccount() ,
                1);
        HttpXUtils3Manager.postHttpRequest(params, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        // A null response or null content does nothing here, so no dialog and no navigation
        // follow.
        if(result != null && result.getContent() != null){
            JSONObject jsonObject = result.getContent();
            // optInt returns 0 when Status is missing, so a reply without it takes the failure
            // branch.
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if(requestCode == 1){
                // 雇主无资料弹出完善资料界面，有资料直接跳转到雇主主界面
                UserInfo userInfo = MyApplication.getInstance().getUser_2();
                Intent intent = new Intent();
                // The boolean extra true under "data" is added only for the profile screen.
                if(!userInfo.isProfile()){
                    intent.setClass(this, EmployerProfileActivity.class);
                    intent.putExtra("data", true);
                }else{
                    intent.setClass(this, EmployerMainActivity.class);
                }
                // The next screen opens once the success message is confirmed. Finishing removes
                // this screen, so back navigation from the next screen does not return here.
                showSweetDialog(this, getString(R.string.confirm_success), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        sDialog.dismiss();
                        startActivity(intent);
                        finish();
                    }
                });
            }else{
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    /**
     * 底部警示语
     * @return
     */
    private SpannableStringBuilder setWarmServiceInfo() {
        Resources res = getResources();
        String warm_prompt = getResources().getString(R.string.warm_prompt);
        SpannableStringBuilder build = new SpannableStringBuilder(warm_prompt);
        build.append(res.getString(R.string.warm_service_info));
        // start is the prompt's length, so only the appended info text turns red. For example, a
        // 5-character prompt and 20 characters of info give a span over 5..25.
        int start = warm_prompt.length();
        int end = build.length();
        build.setSpan(new ForegroundColorSpan(Color.RED), start, end, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return build;
    }

    /**
     * 默认省份选择的处理
     */
    private SpannableStringBuilder defaultProvinceSelector(String contactAddress, String selectorProvince,
                                                           String selectorCity, String selectorCounty){
        SpannableStringBuilder builder = new SpannableStringBuilder(contactAddress);
        builder.append(selectorProvince).append(selectorCity).append(selectorCounty);
        Drawable drawable = CommonUtils.getDrawable(this, R.drawable.arrow_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        ImageSpan imageSpan2 = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        ImageSpan imageSpan3 = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // Each arrow icon covers the two characters just before the last character of its segment,
        // from segmentEnd-3 up to segmentEnd-1. For example, with a 4-character label and a
        // 6-character province string, the segment ends at 10 and the icon covers 7..9. Each
        // selector string therefore needs at least 3 characters, or its icon would start inside
        // the previous segment.
        int start1 = contactAddress.length() + selectorProvince.length() - 3;
        int end1 = contactAddress.length() + selectorProvince.length() - 1;
        int start2 = contactAddress.length() + selectorProvince.length() + selectorCity.length() - 3;
        int end2 = contactAddress.length() + selectorProvince.length() + selectorCity.length() - 1;
        // builder.length() is the sum of all four strings, so the third icon sits at the end of
        // the county segment.
        int start3 = builder.length() - 3;
        int end3 = builder.length() - 1;

        builder.setSpan(imageSpan, start1, end1, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(imageSpan2, start2, end2, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(imageSpan3, start3, end3, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        // Only the label is drawn in this gray. The clickable span below starts where the label
        // ends, so the label itself is not tappable.
        builder.setSpan(new ForegroundColorSpan(Color.rgb(0x56, 0x56, 0x56)), 0, contactAddress.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan, contactAddress.length(), builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 省份选择的处理
     */
    private SpannableStringBuilder setProvinceSelector(String contactAddress, String province, String city, String county){
        SpannableStringBuilder builder = new SpannableStringBuilder(contactAddress);
        // When province and city are equal, the name is written once. For example, province "A"
        // and city "A" give label + "A" + separator + county, not "A" + separator + "A".
        if(TextUtils.equals(province, city)){
            builder.append(city);
        }else{
            builder.append(province).append(getString(R.string.address_separator)).append(city);
        }
        builder.append(getString(R.string.address_separator)).append(county);

        Drawable drawable = CommonUtils.getDrawable(this, R.drawable.arrow_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        ImageSpan imageSpan = new ImageSpan(drawable, ImageSpan.ALIGN_BASELINE);
        // The icon replaces the last two characters of the built text. The caller pads the county
        // with blank_space, so how much of the county name stays visible depends on that
        // resource's length.
        builder.setSpan(imageSpan, builder.length() - 2, builder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(new ForegroundColorSpan(Color.rgb(0x56, 0x56, 0x56)), 0, contactAddress.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        builder.setSpan(clickableSpan, contactAddress.length(), builder.length(),
                Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return builder;
    }

    /**
     * 串行化读取本地地址数据
     */
    private void preAsyncTaskAddressData() {
        // AsyncTask.execute runs the load on AsyncTask's serial executor, off the main thread, so
        // parsing the asset does not block onCreate.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }

    /*
     * 读取本地地址数据
     */
    private synchronized void initAddressData() {
        // The list is filled before it is assigned, so other callers never see it partly loaded.
        // addressChooseDialog treats an empty list as not loaded.
        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        // The region list is parsed from the city3.json asset into Province objects with fastjson.
        String json = AssetsUtils.readText(this, "city3.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        data = list;
    }

    /**
     * 地址选择窗口
     */
    private void addressChooseDialog() {
        // If the background load has not finished, the list is loaded here on the UI thread.
        // Because initAddressData is synchronized, a tap during the background load waits for it
        // to finish and then parses the asset a second time.
        if (data == null || data.size() == 0) initAddressData();
        AddressPicker picker = new AddressPicker(this, data);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String county) {
                // Only this three-argument callback updates the text; the overload that also takes
                // a city code does nothing.
                addressTextView.setText(setProvinceSelector(
                        getResources().getString(R.string.contact_address), province, city, insertBlankSpace(county)));
            }

            @Override
            public void onAddressPicked(String province, String city, String county, String cityCode) {
            }
        });
        picker.show();
    }

    /**
     * Keeps the link text in a gray colour with no underline, instead of the default link style,
     * while still opening the picker when tapped.
     */
    private class MyClickableSpan extends ClickableSpan{
        @Override
        public void onClick(View widget) {
            addressChooseDialog();
        }

        @Override
        public void updateDrawState(TextPaint ds) {
            super.updateDrawState(ds);
            ds.setColor(Color.rgb(0x81, 0x81, 0x81));
            ds.setUnderlineText(false);
        }
    }

    /**
     * Returns the input followed by the blank_space resource, which padds the county before
     * setProvinceSelector places its trailing icon.
     */
    private String insertBlankSpace(String contactAddress){
        String blank_space = getResources().getString(R.string.blank_space);
        StringBuilder builder = new StringBuilder();
        builder.append(contactAddress).append(blank_space);
        return builder.toString();
    }

    @Override
    public void onBackPressed() {
        // moveTaskToBack(true) sends the whole task to the background while this activity stays
        // alive, so returning to the app resumes this screen. backActivity below does the same.
        moveTaskToBack(true);
    }

    public void backActivity(View view){
        moveTaskToBack(true);
    }

}
