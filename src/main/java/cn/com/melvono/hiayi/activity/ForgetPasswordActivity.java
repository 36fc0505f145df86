/*
 * Lets a user reset a forgotten password with a phone number. The code button checks the phone,
 * starts a 60-second countdown on itself and posts an SMS-code request; the code the server
 * returns is kept in codeCallBack. The submit button checks the form against that stored code,
 * then posts a reset request whose header action depends on userType, with the activity itself as
 * the callback. On success a dialog returns the account to the caller through setResult and closes
 * the screen. initView must run before setInputAccount and before the listeners are set, because
 * both use the views it looks up.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.RequestUtil;
import cn.com.melvono.hiayi.utils.TimeCount;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.common.AppConfig;

import org.json.JSONObject;

public class ForgetPasswordActivity extends BaseActivity {
    private TextView titleTextView;
    private EditText phoneEdit;
    private EditText passwordEdit;
    private EditText confirmEdit;
    private EditText identifyEdit;
    private TextView identifyTextView;
    /**
     * Holds the code that a successful SendSMS reply carries in its Meg field. It stays null until
     * such a reply arrives, so checkPasswordInput rejects every input before then. Because it is
     * static, all instances of this activity share it.
     */
    private static String codeCallBack;
    /**
     * Created on the first code request and reused after that; cancelled in onDestroy.
     */
    private TimeCount timeCount;
    /**
     * Read from MyApplication in onCreate. A value of 1 gives the code button blue styling, and
     * getModifyPassHeader maps the value to the reset action name.
     */
    private int userType = 0;
    /**
     * Set on each submit and returned under the data extra, so the caller can prefill the account.
     */
    private String account;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_forget_password);
        userType = MyApplication.getInstance().getUserType();
        initView();
        // Runs after initView because it writes into phoneEdit.
        setInputAccount();
        identifyTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                String phone = String.valueOf(phoneEdit.getText()).trim();
                // An empty number and a number that fails CommonUtils.isMobileNO each show their
                // own hint, and neither starts the countdown or sends a request.
                if (TextUtils.isEmpty(phone)) {
                    showSweetDialog(ForgetPasswordActivity.this, getString(R.string.hint_phone));
                    return;
                } else if (!CommonUtils.isMobileNO(phone)) {
                    showSweetDialog(ForgetPasswordActivity.this, getString(R.string.hint_correct_phone));
                    return;
                }
                // The countdown starts before the request is sent. The failure paths in
                // requestSmsCode cancel it again.
                startTimeCount();
                String url = "https://www.service.example:8707/Interface/api/Auntie";
                JSONObject body = RequestUtil.getInstance().requestIdentifyCode(phone, "2");
                requestSmsCode(url, body);
            }
        });

        findViewById(R.id.submitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                account = String.valueOf(phoneEdit.getText()).trim();
                String pass = String.valueOf(passwordEdit.getText()).trim();
                String pass2 = String.valueOf(confirmEdit.getText()).trim();
                String inputCode = String.valueOf(identifyEdit.getText()).trim();
                // inputCode must match the server-issued codeCallBack, ignoring case, before any
                // reset request is made.
                if (checkPasswordInput(account, pass, pass2, codeCallBack, inputCode)) {
                    JSONObject requestObj = RequestUtil.getInstance().requestForgetPassword(account, pass, inputCode);
                    responseRegisterFromServer(requestObj);
                }
            }
        });
    }

    private void setInputAccount(){
        Intent intent = getIntent();
        // A caller may pass a phone number in the data extra to prefill the account field. A
        // missing or empty extra leaves the field unchanged.
        if (intent != null && !TextUtils.isEmpty(intent.getStringExtra("data"))){
            phoneEdit.setText(intent.getStringExtra("data"));
        }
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
        // timeCount is null if no code was ever requested, so it is cancelled only when it exists.
        if (timeCount != null) {
            timeCount.cancel();
        }
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_forget_password);
    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_forget_password));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        identifyTextView = (TextView) findViewById(R.id.messageTextView);
        identifyTextView.setText(getResources().getString(R.string.hint_get_code));
        phoneEdit = (EditText) findViewById(R.id.accountEditText);
        passwordEdit = (EditText) findViewById(R.id.passwordEditText);
        confirmEdit = (EditText) findViewById(R.id.confirmEditText);
        identifyEdit = (EditText) findViewById(R.id.messageEditText);
        identifyEdit.setHint(getResources().getString(R.string.hint_msg_code));
        // User type 1 gets a blue code button. Every type gets a confirm-button background chosen
        // by CommonUtils from userType.
        if (userType == 1){
            identifyTextView.setTextColor(CommonUtils.getColor(this, R.color.btn_login_normal_bg));
            identifyTextView.setBackgroundResource(R.drawable.shape_blue_background);
        }
        CommonUtils.setConfirmButtonBackgroundDrawable(findViewById(R.id.submitButton), userType);
    }

    /*****************************************************
     * 请求短信验证码倒计时
     ****************************************************/
    private void startTimeCount() {
        // 60000 ms in total with a tick every 1000 ms gives a 60-step countdown. A repeat request
        // reuses the same timer and binds it to the button again before restarting it.
        if (timeCount == null)
            timeCount = new TimeCount(60000L, 1000L);
        timeCount.setWidget(identifyTextView);
        timeCount.start();

    }

    /*****************************************************
     * 获取验证码
     ****************************************************/
    public void requestSmsCode(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The header names the SendSMS action and uses the account stored in MyApplication, not
        // the number typed in phoneEdit.
        hiaYiParams.setRequestHeader(ForgetPasswordActivity.this, "SendSMS", MyApplication.getInstance().getAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                // A null result or null content is ignored, so the countdown keeps running.
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    // Status 1 means success, and Meg then carries the code itself. Any other
                    // status means Meg is an error message shown to the user.
                    if (requestCode == 1) {
                        codeCallBack = msg;
                        // When AppConfig.DEBUG_ENABLE is set, the received code is filled into the
                        // input field automatically.
                        if (AppConfig.DEBUG_ENABLE) {
                            identifyEdit.setText(msg);
                        }
                    } else {
                        if (timeCount != null) {
                            // cancel stops the ticks, and the direct onFinish call runs the
                            // countdown's end handling at once instead of after the remaining
                            // time.
                            timeCount.cancel();
                            timeCount.onFinish();
                        }
                        showSweetDialog(ForgetPasswordActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                if (timeCount != null) {
                    timeCount.cancel();
                    timeCount.onFinish();
                }
                showSweetDialog(ForgetPasswordActivity.this, "哎呀！获取验证码失败，\n重新获取下试试～");
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /*****************************************************
     * 修改密码页面输入校验
     ****************************************************/
    private boolean checkPasswordInput(String account, String pass1, String pass2, String code, String inputCode) {
        // The checks run in a fixed order and stop at the first failure, showing a single hint.
        // The order is: account, code present, code matching, new password, confirmation, then
        // equal passwords. For example, an empty code with both passwords filled reports only the
        // missing code.
        Resources resources = getResources();
        if (TextUtils.isEmpty(account)) {
            showSweetDialog(ForgetPasswordActivity.this, resources.getString(R.string.hint_phone));
            return false;
        } else if (TextUtils.isEmpty(inputCode)) {
            showSweetDialog(ForgetPasswordActivity.this, resources.getString(R.string.hint_security_code));
            return false;
        }else if (!inputCode.equalsIgnoreCase(code)) {
            showSweetDialog(ForgetPasswordActivity.this, resources.getString(R.string.hint_nanny_code));
            return false;
        } else if (TextUtils.isEmpty(pass1)) {
            showSweetDialog(ForgetPasswordActivity.this, resources.getString(R.string.hint_new_password));
            return false;
        } else if (TextUtils.isEmpty(pass2)) {
            showSweetDialog(ForgetPasswordActivity.this, resources.getString(R.string.hint_confirm_new_password));
            return false;
        } else if (!TextUtils.equals(pass1, pass2)) {
            showSweetDialog(ForgetPasswordActivity.this, resources.getString(R.string.hint_password_different));
            return false;
        }
        return true;
    }

    /**
     * Posts to the same endpoint as the code request. The server's answer reaches this activity's
     * own onSuccess, onError and onFinished.
     */
    public void responseRegisterFromServer(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://www.service.example:8707/Interface/api/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The action name in the header comes from getModifyPassHeader, so each user type resets
        // its password through its own action.
        hiaYiParams.setRequestHeader(ForgetPasswordActivity.this, getModifyPassHeader(userType), MyApplication.getInstance().getAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            // Status 1 shows a success dialog. Its button dismisses the dialog, returns RESULT_OK
            // with the account under data, and finishes. Any other status shows the server's Meg
            // text.
            if (requestCode == 1) {
                showSweetDialog(ForgetPasswordActivity.this, getString(R.string.hint_modify_password_success2), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                      sweetAlertDialog.dismiss();
                        Intent intent = new Intent();
                        intent.putExtra("data", account);
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                });
            } else {
                showSweetDialog(ForgetPasswordActivity.this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        // A request failure shows a fixed retry message. The form keeps its contents, so the user
        // can submit again.
        showSweetDialog(ForgetPasswordActivity.this, "失败了，重新提交下试试～");
    }

    @Override
    public void onFinished() {

    }

    /**
     * Maps the user type to the reset action in the request header: 0 gives ForgetPwd, 1
     * EmForgetPwd, 2 ForgetShopPwd and 3 ForgetSalePwd. Any other value falls back to ForgetPwd;
     * for example, 5 gives ForgetPwd.
     */
    private String getModifyPassHeader(int flag) {
        String header;
        switch (flag) {
            case 0:
                header = "ForgetPwd";
                break;
            case 1:
                header = "EmForgetPwd";
                break;
            case 2:
                header = "ForgetShopPwd";
                break;
            case 3:
                header = "ForgetSalePwd";
                break;
            default:
                header = "ForgetPwd";
                break;
        }
        return header;
    }

    /**
     * Has the public void name(View) form that a layout onClick attribute can bind to; it closes
     * the screen.
     */
    public void backActivity(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
