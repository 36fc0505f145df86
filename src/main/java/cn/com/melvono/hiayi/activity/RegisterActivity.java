/*
 * Registers a nanny account from a phone number, a password typed twice, an SMS code and an
 * optional merry code. The SMS button starts a countdown and sends a SendSMS request, and the code
 * the server returns is kept in the static codeCallBack. The submit check compares the typed code
 * with codeCallBack, so an SMS request must succeed before registration can pass. A merry code can
 * be typed or scanned, and checked with QueryAuntieBinding. An AddAnutie success saves the
 * returned account locally and in the application instance, then leads on to the basic profile
 * screen.
 */
package cn.com.melvono.hiayi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.CharacterStyle;
import android.text.style.ForegroundColorSpan;
import android.text.style.UnderlineSpan;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.RequestUtil;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.utils.TimeCount;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.baidu.mobstat.StatService;
import com.hiayi.dialog.common.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

public class RegisterActivity extends BaseActivity implements View.OnClickListener{
    private EditText phoneEdit, passwordEdit, confirmEdit, smsEditText;
    private TextView loginTextView,agreeTextView,getSmsTextView;
    /**
     * 登录后保解析得到的用户身份ID类型 0:阿姨 1:雇主
     */
    private int userType = 0;
    /**
     * Created on the first SMS request by startTimeCount and reused for later ones; it is
     * cancelled in onDestroy.
     */
    private TimeCount timeCount;
    private EditText merryCodeEditText;
    private TextView checkMerryCodeTextView;
    /**
     * Request code for the login screen; an OK result from it closes this registration screen in
     * onActivityResult.
     */
    private static final int REQUEST_REGISTER=1;
    private TextView scanTextView;
    /**
     * Static, so it is shared by every instance of this activity and outlives a recreated screen.
     * It holds the last SMS code a SendSMS success returned and stays null until then, so the
     * submit check fails until a code has arrived.
     */
    private static String codeCallBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_register);
        // initView must run first, because setAgreementText and the watcher use the views it
        // assigns to fields.
        initView();
        setAgreementText();
        addMerryCodeEditTextWatcher();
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
        if (timeCount != null) {
            timeCount.cancel();
        }

    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_register);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_register));
        //显示置顶NavBar上导航图标
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        phoneEdit = (EditText) findViewById(R.id.accountEditText);
        passwordEdit = (EditText) findViewById(R.id.passwordEditText);
        confirmEdit = (EditText) findViewById(R.id.passwordEditText2);
        smsEditText = (EditText) findViewById(R.id.smsEditText);
        smsEditText.setInputType(2);
        smsEditText.setHint(getResources().getString(R.string.hint_msg_code));
        merryCodeEditText=(EditText)findViewById(R.id.merryCodeEditText);
        getSmsTextView=(TextView)findViewById(R.id.smsTextView);
        getSmsTextView.setOnClickListener(this);

        scanTextView=(TextView)findViewById(R.id.scanTextView);
        scanTextView.setOnClickListener(this);

        checkMerryCodeTextView=(TextView)findViewById(R.id.checkMerryCodeTextView);
        checkMerryCodeTextView.setOnClickListener(this);


        findViewById(R.id.submitButton).setOnClickListener(this);
        agreeTextView = (TextView)findViewById(R.id.agreeTextView);
        agreeTextView.setOnClickListener(this);

        // The title bar's right-hand text is reused as the login link, which opens LoginActivity
        // for a result.
        loginTextView = (TextView)findViewById(R.id.rightTextView);
        loginTextView.setText(getString(R.string.nav_title_login));
        loginTextView.setVisibility(View.VISIBLE);
        loginTextView.setOnClickListener(this);
    }
    private void setAgreementText(){
        String agreementStr = getResources().getString(R.string.agreement);
        String agreementName = getResources().getString(R.string.agreement_name);
        SpannableStringBuilder sb = new SpannableStringBuilder(agreementStr);
        sb.append(agreementName);
        CharacterStyle span = new UnderlineSpan();
        // Both spans cover only the appended name. With a 10-character prefix and a 6-character
        // name, the builder is 16 long and the underline and blue colour span [10, 16).
        sb.setSpan(span,sb.length()-agreementName.length(),sb.length(),Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan(new ForegroundColorSpan(Color.rgb(60, 146, 254)), sb.length() - agreementName.length(),
                sb.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeTextView.setText(sb);
    }
    /**
     * 根据编辑框输入长度切换校验与扫码按钮
     */
    private void addMerryCodeEditTextWatcher() {
        merryCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // A length of 8 or more shows the check button in place of scan. At 7 characters
                // scan is visible; typing an eighth swaps them.
                if (s.length() >= 8) {
                    checkMerryCodeTextView.setVisibility(View.VISIBLE);
                    scanTextView.setVisibility(View.GONE);
                } else {
                    checkMerryCodeTextView.setVisibility(View.GONE);
                    scanTextView.setVisibility(View.VISIBLE);
                }
            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
    }
    /**
     * Builds the QueryAuntieBinding body. If put throws, null is returned, and String.valueOf then
     * sends the text "null" as the body.
     */
    private JSONObject requestCheckMerryCode(String merryCode) {
        JSONObject contentObject=null;
        try {
            contentObject = new JSONObject();
            contentObject.put("MerryCode", merryCode);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 响应结果
     */
    public void responseCheckMerryCodeFromServer(String url, JSONObject body,final boolean showHint) {
        // The SMS, merry-code check and register requests all post to the same URL; the action
        // name given to setRequestHeader is what tells them apart.
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "QueryAuntieBinding", MyApplication.getInstance().getAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                // Status 1 means the code is bound, and Meg then holds the text that replaces the
                // input. Setting that text fires the watcher, which may show the check button, so
                // both buttons are hidden after setText. The field is then disabled so the code
                // cannot change.
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt(REQUEST_STATUS);
                    String msg = jsonObject.optString(REQUEST_MSG);
                    if(requestCode==1){
                        merryCodeEditText.setText(msg);
                        merryCodeEditText.setEnabled(false);
                        scanTextView.setVisibility(View.GONE);
                        checkMerryCodeTextView.setVisibility(View.GONE);
                        // Every caller shown passes true, so each result is reported in a dialog.
                        if(showHint) {
                            showSweetDialog(RegisterActivity.this, getString(R.string.check_merry_code_success));
                        }
                    }else{
                        if(showHint) {
                            showSweetDialog(RegisterActivity.this, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                if(showHint) {
                    showSweetDialog(RegisterActivity.this, message);
                }
            }

            @Override
            public void onFinished() {
            }
        });
    }
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.agreeTextView:
                Intent intent=new Intent(this,WebViewActivity.class);
                intent.putExtra("data",getString(R.string.nav_title_register_agreement));
                intent.putExtra("data2", "https://www.service.example:8707/HYInterface/Home");
                startActivity(intent);
                break;
            case R.id.submitButton:
                String phone = String.valueOf(phoneEdit.getText()).trim();
                String pass = String.valueOf(passwordEdit.getText()).trim();
                String pass2 = String.valueOf(confirmEdit.getText()).trim();
                String sms = String.valueOf(smsEditText.getText()).trim();
                // checkRegisterInput shows its own hint dialog on failure, so nothing further
                // happens here in that case.
                if (checkRegisterInput(phone, pass, pass2,codeCallBack,sms)) {
                    showLoadingDialog(getResources().getString(R.string.hint_commit));
                    // Push registration and the statistics event run before the request is sent,
                    // so they happen even when the server later rejects the registration.
                    CommonUtils.registerXGPush(this,phone,String.valueOf(userType));
                    //统计
                    StatService.onEvent(this, "nanny_register", phone);
                    // The merry code is optional; an empty field is sent as an empty MerryCode
                    // value.
                    responseRegisterFromServer("https://www.service.example:8707/HYInterface/hy/Auntie", requestRegister(phone, pass, sms,String.valueOf(merryCodeEditText.getText()).trim()),phone);
                }
                break;
            case R.id.scanTextView:
                Intent scanIntent = new Intent(this, CaptureActivity.class);
                startActivityForResult(scanIntent, REQUEST_CODE_SCAN);
                break;
            case R.id.checkMerryCodeTextView:
                // The keyboard is hidden first so it does not cover the result dialog. An empty
                // code sends no request.
                CommonUtils.hideSoftInputShow(this);
                String merryCode = String.valueOf(merryCodeEditText.getText()).trim();
                if (!TextUtils.isEmpty(merryCode)) {
                    responseCheckMerryCodeFromServer("https://www.service.example:8707/HYInterface/hy/Auntie", requestCheckMerryCode(merryCode),true);
                }
                break;
            case R.id.smsTextView:
                String phoneStr = String.valueOf(phoneEdit.getText()).trim();
                if (TextUtils.isEmpty(phoneStr)) {
                    showSweetDialog(RegisterActivity.this, getString(R.string.hint_phone));
                } else {
                    if(!CommonUtils.isMobileNO(phoneStr)){
                        showSweetDialog(RegisterActivity.this,getString(R.string.hint_correct_phone));
                        // Returning here leaves onClick just as the break would.
                        return;
                    }
                    // The countdown starts before the request so the button changes at once; the
                    // failure paths in requestSmsCode end it early.
                    startTimeCount();
                    requestSmsCode("https://www.service.example:8707/HYInterface/hy/Auntie", RequestUtil.getInstance().requestIdentifyCode(phoneStr, "1"));
                }
                break;
            //登录
            case R.id.rightTextView:
                Intent loginIntent = new Intent(this,LoginActivity.class);
                startActivityForResult(loginIntent,REQUEST_REGISTER);
                break;
            default:
                break;
        }
    }

    private void startTimeCount() {
        if (timeCount == null) {
            // Arguments are 60000 and 1000 in milliseconds. One instance serves all taps, so each
            // new request restarts the same countdown on getSmsTextView.
            timeCount = new TimeCount(60000L, 1000L);
        }
        timeCount.setWidget(getSmsTextView);
        timeCount.start();
    }
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Cancelled or failed results from either screen are ignored.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_REGISTER:
                    finish();
                    break;
                // 二维码扫描传回结果
                case REQUEST_CODE_SCAN:
                    if(data!=null) {
                        String content=data.getStringExtra(DECODED_CONTENT_KEY);
                        if (!TextUtils.isEmpty(content)){
                            // Setting the text runs the watcher first, which shows scan for fewer
                            // than 8 characters or the check button otherwise. The INVISIBLE set
                            // next overrides that for scan only, so a 10-character scanned code
                            // leaves the check button showing and scan hidden.
                            merryCodeEditText.setText(StringUtils.getMerryCode(content));
                            scanTextView.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;

            }
        }
    }
    /**
     * Keys must match the AddAnutie body the server reads. A JSONObject built from a map
     * stringifies each entry, and null comes back only if construction throws.
     */
    private JSONObject requestRegister(String account, String pass, String message,String promoCodes) {
        Map<String, String> contentMap = new HashMap();
        contentMap.put("MobileNo", account);
        contentMap.put("PassWord", pass);
        contentMap.put("SMSCode", message);
        contentMap.put("MerryCode",promoCodes);
        JSONObject contentObject=null;
        try {
            contentObject = new JSONObject(contentMap);
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentObject;
    }
    private static final String REQUEST_STATUS = "Status";
    private static final String REQUEST_MSG = "Meg";
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private static final int REQUEST_CODE_SCAN = 3;
    /**
     * 响应结果
     */
    public void responseRegisterFromServer(String url, JSONObject body,final String phone) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "AddAnutie", MyApplication.getInstance().getAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt(REQUEST_STATUS);
                    String msg = jsonObject.optString(REQUEST_MSG);
                    // On success Meg carries the new account id, not a message, so it is stored as
                    // the account and the typed phone is stored beside it.
                    if(requestCode == 1){
                        UserInfo userInfo = new UserInfo();
                        userInfo.setAccount(msg);
                        userInfo.setPhone(phone);
                        saveInfoInPreference(userInfo);
                        //全局实例中进行保存
                        MyApplication.getInstance().setNannyAccount(msg);
                        // The loading dialog is dismissed in onFinished, not here.
                        showRegisterSuccessDialog();
                    }else{
                        showSweetDialog(RegisterActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                // With userType at 0 this records nanny_register_fail.
                String s=(userType==0)? "nanny_register_fail":"employer_register_fail";
                //统计注册失败
                StatService.onEvent(RegisterActivity.this, s, phone);
                showSweetDialog(RegisterActivity.this, message);
            }

            @Override
            public void onFinished() {
                // Closes the loading dialog opened on submit, whatever the outcome.
                dismissDialog();
            }
        });
    }

    /**
     * 显示注册成功对话框，提示完善个人资料
     */
    private void showRegisterSuccessDialog() {
        SweetAlertDialog dialog=new SweetAlertDialog(this, 2);
        dialog.setTitleText(getString(R.string.dialog_register_success))
                .setContentText(getString(R.string.dialog_perfect_profile))
                .setConfirmText(getResources().getString(R.string.confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.cancel();
                    }
                }).setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // 开始完善资料
                        sweetAlertDialog.dismiss();
                        Intent intent = new Intent(RegisterActivity.this,NannyBasicProfileActivity.class);
                        startActivity(intent);
                        // Finishing after starting the profile screen keeps back navigation from
                        // returning to the filled-in registration form.
                        finish();
                    }
                }).show();
    }
    /**
     * Checks run in a fixed order, and only the first failure is shown, then false is returned.
     * Example: empty phone shows hint_phone even when both passwords are also empty. Matching
     * passwords "abc12" fail the length rule with hint_password_length before the SMS code is
     * looked at.
     */
    private boolean checkRegisterInput(String account, String pass1, String pass2,String code,String inputCode) {
        Resources resources = getResources();
        if (TextUtils.isEmpty(account)) {
            showSweetDialog(this, resources.getString(R.string.hint_phone));
        } else if (TextUtils.isEmpty(pass1)) {
            showSweetDialog(this, resources.getString(R.string.hint_password));

        } else if (TextUtils.isEmpty(pass2)) {
            showSweetDialog(this, resources.getString(R.string.hint_confirm_password));

        } else if (!TextUtils.equals(pass1,pass2)) {
            showSweetDialog(this, resources.getString(R.string.hint_new_password_different));
        } else if(!(pass1.length() >= 6&&pass1.length()<=20) ){
            showSweetDialog(this, resources.getString(R.string.hint_password_length));
        }else if(TextUtils.isEmpty(inputCode)){
            showSweetDialog(this, resources.getString(R.string.hint_msg_code));
        }else if(!inputCode.equalsIgnoreCase(code)){
            showSweetDialog(this, resources.getString(R.string.hint_nanny_code));
        }else {
            return true;
        }
        return false;
    }
    public void requestSmsCode(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "SendSMS", MyApplication.getInstance().getAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt(REQUEST_STATUS);
                    String msg = jsonObject.optString(REQUEST_MSG);
                    if(requestCode == 1){
                        // On success Meg holds the SMS code itself, which is what the submit check
                        // compares against.
                        codeCallBack=msg;
                        //开启调试模式后，会显示验证码在编辑框中
                        if(AppConfig.DEBUG_ENABLE)
                            smsEditText.setText(msg);
                    }else{
                        if(timeCount!=null){
                            // A rejected request calls the countdown's finish handler directly,
                            // without cancel, so the button is released before the minute runs
                            // out.
                            timeCount.onFinish();
                        }
                        showSweetDialog(RegisterActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                if(timeCount!=null){
                    // On a transport error the countdown is cancelled first, then its finish
                    // handler runs to restore the button.
                    timeCount.cancel();
                    timeCount.onFinish();
                }
                showSweetDialog(RegisterActivity.this, message);
            }

            @Override
            public void onFinished() {
            }
        });
    }
    /**
     * 保存登录信息到本地数据库
     *
     * @param userInfo
     */
    private void  saveInfoInPreference(UserInfo userInfo) {
        // The helper is built with userType, so the login info is saved for the nanny type.
        ProfileDBHelper profileDBHelper = new ProfileDBHelper(this,userType);
        profileDBHelper.saveLoginInfo(userInfo);
    }
    /**
     * No request on this screen passes the activity as its callback; each uses its own anonymous
     * XUtils3Callback, so these overrides have nothing to handle.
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
    public void backActivity(View view){
        finish();
    }
    @Override
    public void onBackPressed() {
        // After super.onBackPressed has run, finish is called again.
        super.onBackPressed();
        finish();
    }

}
