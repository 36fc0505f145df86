/*
 * Registers a new account from a phone number, a password typed twice and an SMS code. Tapping the
 * code link asks the server for a code and starts a 60-second countdown. The code the server
 * returns is kept in the static codeCallBack, and submitting compares the typed code against it,
 * so a code must arrive before any submit can pass. The registration post uses the activity itself
 * as its callback, while the SMS request uses its own anonymous callback. On success the account
 * is saved locally, and the phone and password go back to the caller through setResult.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputType;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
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
import cn.com.melvono.hiayi.utils.TimeCount;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.baidu.mobstat.StatService;
import com.hiayi.dialog.common.AppConfig;

import java.util.HashMap;
import java.util.Map;

import org.json.JSONObject;

/**
 * 新注册
 */
public class NewRegisterActivity extends BaseActivity implements View.OnClickListener {

    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private EditText verifyEdit;
    /**
     * Created on the first code request and reused after that; onDestroy cancels it.
     */
    private TimeCount timeCount;                        // TimeCount类
    /*验证码和注册回调*/
    private TextView identifyTextView;
    private TextView agreeTextView;
    /**
     * Static, so it outlives this activity and keeps the code from the last successful SMS
     * request. It stays null until then, and equalsIgnoreCase(null) is false, so the code check
     * fails.
     */
    private static String codeCallBack;
    /*注册的用户身份*/
    private int userType = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_register);
        // Read before any request is built, because it selects the register header, the push tag
        // and the analytics event names. A value of 0 takes the nanny path and every other value
        // takes the employer path.
        userType = MyApplication.getInstance().getUserType();
        // Must run before setAgreementText, which writes into agreeTextView.
        initView();
        setAgreementText();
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
        // Stops the countdown so it does not keep updating identifyTextView once the activity is
        // gone.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_employer_register);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.register));
        View backImage = findViewById(R.id.backImageView);
        backImage.setVisibility(View.VISIBLE);
        phoneEdit = (EditText) findViewById(R.id.accountEditText);
        passwordEdit = (EditText) findViewById(R.id.passwordEditText);
        confirmEdit = (EditText) findViewById(R.id.passwordEditText2);
        verifyEdit = (EditText) findViewById(R.id.smsEditText);
        // Numeric keyboard, since the code is typed and then compared as plain text.
        verifyEdit.setInputType(InputType.TYPE_CLASS_NUMBER);
        verifyEdit.setHint(getResources().getString(R.string.hint_msg_code));
        identifyTextView = (TextView) findViewById(R.id.smsTextView);
        identifyTextView.setText(getResources().getString(R.string.hint_get_code));
        // The code link, the submit button and the agreement text all route to onClick, which
        // switches on the view id.
        identifyTextView.setOnClickListener(this);
        View btn = findViewById(R.id.submitButton);
        btn.setOnClickListener(this);
        agreeTextView = (TextView) findViewById(R.id.agreeTextView);
        agreeTextView.setOnClickListener(this);
    }

    /**
     * 设置注册协议文字
     */
    private void setAgreementText(){
        String agreementStr = getResources().getString(R.string.agreement);
        String agreementName = getResources().getString(R.string.agreement_name);
        SpannableStringBuilder sb = new SpannableStringBuilder(agreementStr);
        sb.append(agreementName);
        CharacterStyle span = new UnderlineSpan();
        // Both spans cover only the appended name. For example, a 10-char prefix and a 6-char name
        // give the range 10 to 16. EXCLUSIVE_EXCLUSIVE stops text inserted at either edge from
        // taking the style.
        sb.setSpan(span, sb.length()-agreementName.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        sb.setSpan (new ForegroundColorSpan (Color.rgb(60,146,254)), sb.length()-agreementName.length(), sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        agreeTextView.setText(sb);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.agreeTextView:
                // WebViewActivity reads the page title from "data" and the address from "data2".
                Intent intent = new Intent(this, WebViewActivity.class);
                intent.putExtra("data", getString(R.string.nav_title_register_agreement));
                intent.putExtra("data2", "https://www.app.example:8707/Interface/Home");
                startActivity(intent);
                break;
            case R.id.submitButton:
                final String phone = getInputPhone();
                final String pass = String.valueOf(passwordEdit.getText()).trim();
                String pass2 = String.valueOf(confirmEdit.getText()).trim();
                // All four values are trimmed, so surrounding spaces never count toward the
                // password length or the code match.
                String inputCode = String.valueOf(verifyEdit.getText()).trim();         // 得到输入的验证码后，进行网络请求并比较
                // Nothing is sent unless every local check passes, including the match with the
                // stored server code.
                if (checkRegisterInput(phone, pass, pass2, codeCallBack, inputCode)) {
                    showLoadingDialog(getResources().getString(R.string.hint_commit));
                    // Push registration and the analytics event happen before the request, so they
                    // run even if registration later fails.
                    CommonUtils.registerXGPush(this, phone, String.valueOf(userType));
                    StatService.onEvent(this, statServiceEvent(), phone); //百度统计
                    // Same endpoint as the SMS request; the header set in
                    // responseRegisterFromServer selects the operation.
                    responseRegisterFromServer("https://www.app.example:8707/Interface/api/Auntie", requestRegister(phone, pass, inputCode));
                }
                break;
            case R.id.smsTextView:
                String phoneStr = String.valueOf(phoneEdit.getText()).trim();
                if (TextUtils.isEmpty(phoneStr)) {
                    showSweetDialog(this, getString(R.string.hint_phone));
                } else {
                    if (!CommonUtils.isMobileNO(phoneStr)) {
                        showSweetDialog(this, getString(R.string.hint_correct_phone));
                    } else {
                        // Started before the request so the link is taken over at once; the SMS
                        // callback stops it again on failure.
                        startTimeCount();
                        //获取验证码
                        requestSmsCode("https://www.app.example:8707/Interface/api/Auntie", RequestUtil.getInstance().requestIdentifyCode(phoneStr, "1"));
                    }
                }
                break;
        }
    }

    /**
     * Reads the live field, so onSuccess and onError use whatever is in the box when the response
     * arrives.
     */
    private String getInputPhone(){
        return String.valueOf(phoneEdit.getText()).trim();
    }

    /**
     * 开启计时
     */
    private void startTimeCount(){
        if (timeCount == null){
            // Total of 60000 ms with a tick every 1000 ms, which gives roughly 60 ticks.
            timeCount = new TimeCount(60000L, 1000L);      // 构造TimeCount对象 总时长60秒 间隔1秒
        }
        // Re-attached on every request because the instance is reused.
        timeCount.setWidget(identifyTextView);                                  // 设置计时提示textview
        timeCount.start();
    }


    /**
     * 填充注册参数
     */
    private JSONObject requestRegister(String account, String pass, String message) {
        Map<String, String> map = new HashMap<>();
        map.put("MobileNo", account);
        map.put("PassWord", pass);
        map.put("SMSCode", message);
        // Sent as an empty string.
        map.put("MerryCode", "");
        JSONObject contentObject = null;
        try{
            contentObject = new JSONObject(map);
        } catch (Exception e) {
            // If construction throws, null is returned, and String.valueOf then sends the text
            // "null" as the body.
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseRegisterFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        // getRegisterHeader maps userType 0 to "AddAnutie" and any other value to "AddEmployer".
        hiaYiParams.setRequestHeader(this, getRegisterHeader(userType),
                MyApplication.getInstance().getAccount(),
                userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        // On Status 1, "Meg" carries the new account name; on any other Status it carries the
        // error text shown in the dialog.
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");           //注册返回用户名或错误信息
            if (requestCode == 1) {                   //成功
                UserInfo userInfo = new UserInfo();
                userInfo.setAccount(msg);
                userInfo.setPhone(getInputPhone());
                // Stored both in the application and in SQLite, so the new account stays logged
                // in.
                MyApplication.getInstance().setAccount(msg);                          //设置账号
                saveInfoInSQLite(userInfo, userType);                               //保存到数据库
                Intent intent = new Intent();
                // The caller gets the phone in "data" and the trimmed password in "data2" under
                // RESULT_OK.
                intent.putExtra("data", getInputPhone());
                intent.putExtra("data2", String.valueOf(passwordEdit.getText()).trim());
                NewRegisterActivity.this.setResult(RESULT_OK, intent);
                NewRegisterActivity.this.finish();
            } else {
                showSweetDialog(NewRegisterActivity.this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        // Only this transport-error path logs a failure event; a Status other than 1 in onSuccess
        // logs none.
        StatService.onEvent(this, userType == 0 ?"nanny_register_fail":"employer_register_fail", getInputPhone());
        showSweetDialog(NewRegisterActivity.this, message);
    }

    @Override
    public void onFinished() {
        // Closes the loading dialog opened on submit, whatever the outcome.
        dismissDialog();
    }

    /**
     * 注册成功，保存到数据库
     * @param userInfo
     */
    private void saveInfoInSQLite(UserInfo userInfo, int userType){
        // The helper is built per userType, so each user type has its own stored profile.
        ProfileDBHelper profileDBHelper = new ProfileDBHelper(this, userType);      // 保存本地 以保持登录
        profileDBHelper.saveLoginInfo(userInfo);
    }

    /*输入合法性判断*/
    private boolean checkRegisterInput(String account, String pass1, String pass2, String code, String inputCode){
        // Checks run in order, and only the first failure shows its dialog.
        boolean legal = false;
        Resources resources = getResources();
        if (TextUtils.isEmpty(account)) {
            showSweetDialog(this, resources.getString(R.string.hint_phone));
        } else if (TextUtils.isEmpty(pass1)) {
            showSweetDialog(this, resources.getString(R.string.hint_password2));
        } else if (TextUtils.isEmpty(pass2)) {
            showSweetDialog(this, resources.getString(R.string.hint_confirm_password));
        } else if (!TextUtils.equals(pass1, pass2)) {
            showSweetDialog(this, resources.getString(R.string.hint_new_password_different));
        } else if (pass1.length() < 6 || pass1.length() > 20) {
            showSweetDialog(this, resources.getString(R.string.hint_password_length));
        } else if (TextUtils.isEmpty(inputCode)) {
            showSweetDialog(this, resources.getString(R.string.hint_msg_code));
        }else if (!inputCode.equalsIgnoreCase(code)){
            showSweetDialog(this, resources.getString(R.string.hint_nanny_code));      // 验证码输入有误
        } else {
            legal = true;
        }
        return legal;
    }


    /* 获取验证码*/
    public void requestSmsCode(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The "SendSMS" header tells the shared endpoint to send a code instead of registering.
        hiaYiParams.setRequestHeader(this, "SendSMS",
                MyApplication.getInstance().getAccount(),
                userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {       //成功，回调返回的验证码
                        // Overwrites any earlier code, so only the newest one is accepted.
                        codeCallBack = msg;
                        // In debug builds the code is filled in for the user.
                        if (AppConfig.DEBUG_ENABLE) {
                            verifyEdit.setText(msg);
                        }
                    } else {
                        if (timeCount != null) {                        //失败，关闭计时器
                            // cancel stops the ticks, and the direct onFinish call then runs the
                            // timer's finish handling at once so the link is reset.
                            timeCount.cancel();
                            timeCount.onFinish();
                        }
                        showSweetDialog(NewRegisterActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                if (timeCount != null) {                        //失败，关闭计时器
                    timeCount.cancel();
                    timeCount.onFinish();
                }
                showSweetDialog(NewRegisterActivity.this, message);
            }

            // Left empty because no loading dialog is shown for the code request.
            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * 雇主注册，阿姨注册
     * @param userType
     * @return
     */
    private String getRegisterHeader(int userType) {
        return userType == 0 ? "AddAnutie" : "AddEmployer";
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    private String statServiceEvent(){
        // Only 0 gives "nanny_register"; both 2 and every other value give "employer_register".
        return userType == 0 ? "nanny_register" :
                userType == 2 ? "employer_register" :
                        "employer_register";
    }
}
