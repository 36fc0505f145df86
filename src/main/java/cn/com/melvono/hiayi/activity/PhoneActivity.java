/*
 * Lets the user replace their registered mobile number. Tapping the get-code view checks the form,
 * starts a 60-second countdown on that view and posts a SendSMS request for the new number. A
 * successful reply stores its Meg value in codeCallBack. The commit button checks the form again
 * and requires the typed code to equal codeCallBack. It then posts an UpRegisterMobile request
 * whose reply arrives in this activity's own onSuccess, onError and onFinished. On Status 1 the
 * new number is written to the local profile database, RESULT_OK is set and the screen closes.
 */
package cn.com.melvono.hiayi.activity;

import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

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

import com.hiayi.dialog.common.AppConfig;

import org.json.JSONObject;

/**修改号码
 */
public class PhoneActivity extends BaseActivity{
    private EditText oldPhoneEditText;//原号码输入框
    private EditText newPhoneEditText;//新号码输入框
    private EditText idEditText;//身份证号码输入框
    private EditText passwordEditText;//密码输入框
    private EditText codeEditText;//验证码输入框
    /**
     * Set only by a successful SendSMS reply and null until then, so checkMessageCode rejects
     * every typed code until a code has arrived.
     */
    private String codeCallBack;//校验码
    private TimeCount timeCount;
    private TextView getCodeTextView;
    /**
     * Read once in onCreate; the value 1 hides the ID row and skips the ID check in checkInput.
     */
    private int userType;//用户类型
    /**
     * Rewritten by both click handlers and read later in onSuccess, so the number saved is the one
     * in the field at the most recent click.
     */
    private String newPhone;//新号码

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_phone);
        // Must be read before initView, which uses userType to style the commit button and hide
        // the ID row.
        userType = MyApplication.getInstance().getUserType();
        initView();
        // 60 * 1000 = 60000 ms in total with a 1000 ms tick, so the countdown runs for 60 ticks.
        timeCount = new TimeCount(60 * 1000, 1000);
        getCodeTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String phone = String.valueOf(oldPhoneEditText.getText()).trim();
                String id = String.valueOf(idEditText.getText()).trim();
                String password = String.valueOf(passwordEditText.getText()).trim();
                newPhone = String.valueOf(newPhoneEditText.getText()).trim();
                if (checkInput(phone, id, password, newPhone)) {
                    if (timeCount != null) {
                        // The widget must be attached before start so the countdown drives the
                        // get-code view.
                        timeCount.setWidget(getCodeTextView);
                        timeCount.start();
                    }
                    String uri = "https://server.example:8707/HYInterface/hy/Auntie";
                    // The SMS code is requested for the new number, not the old one; "3" is passed
                    // through as given.
                    JSONObject obj = RequestUtil.getInstance().requestIdentifyCode(newPhone, "3");
                    requestSmsCode(uri, obj);
                }
            }
        });
        final View commit = findViewById(R.id.commitTextView);
        commit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPhone = String.valueOf(oldPhoneEditText.getText()).trim();
                String identify = String.valueOf(idEditText.getText()).trim();
                String pass = String.valueOf(passwordEditText.getText()).trim();
                newPhone = String.valueOf(newPhoneEditText.getText()).trim();
                String code = String.valueOf(codeEditText.getText()).trim();
                // Because && short-circuits, the code is checked only after all four fields are
                // present, so at most one dialog appears per tap.
                if (checkInput(oldPhone, identify, pass, newPhone) && checkMessageCode(code)) {
                    String uri = "https://server.example:8707/HYInterface/hy/Auntie";
                    JSONObject object = requestNewPhoneModify(oldPhone, newPhone, pass, identify, code);
                    responseNewPhoneModifyFromServer(uri, object);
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
        // Stops the countdown so no tick reaches the views after the activity is destroyed.
        if (timeCount != null) {
            timeCount.cancel();
        }
        super.onDestroy();
    }

    //-----------------BaseActivity----------------------------

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_modify_phone);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_modify_phone));
        final View back = findViewById(R.id.backImageView);
        back.setVisibility(View.VISIBLE);
        oldPhoneEditText = (EditText) findViewById(R.id.phoneEditText);
        idEditText = (EditText) findViewById(R.id.idEditText);
        passwordEditText = (EditText) findViewById(R.id.passwordEditText);
        newPhoneEditText = (EditText) findViewById(R.id.newPhoneEditText);
        codeEditText = (EditText) findViewById(R.id.messageEditText);
        codeEditText.setHint(getResources().getString(R.string.hint_new_phone_code));
        getCodeTextView = (TextView) findViewById(R.id.messageTextView);
        CommonUtils.setConfirmButtonBackgroundDrawable(findViewById(R.id.commitTextView), userType);
        // Hiding the row matches checkInput, which skips the identity check for the same userType.
        if (userType == 1) {
            findViewById(R.id.idLinearLayout).setVisibility(View.GONE);
        }
    }

    /**
     * Checks old phone, ID (unless userType is 1), password and new phone in that order, and shows
     * a hint for the first empty one only. For example, if old phone and password are both empty,
     * only hint_old_phone is shown and false is returned.
     */
    private boolean checkInput(String phone, String identify, String password, String newPhone) {
        boolean flag = false;
        Resources resources = getResources();
        if (TextUtils.isEmpty(phone)) {
            showSweetDialog(this, resources.getString(R.string.hint_old_phone));
        } else if (TextUtils.isEmpty(identify) && (userType != 1)) {
            showSweetDialog(this, resources.getString(R.string.hint_input_register_identify));
        } else if (TextUtils.isEmpty(password)) {
            showSweetDialog(this, resources.getString(R.string.hint_login_password));
        } else if (TextUtils.isEmpty(newPhone)) {
            showSweetDialog(this, resources.getString(R.string.hint_new_phone));
        } else {
            flag = true;
        }
        return flag;
    }

    private boolean checkMessageCode(String code) {
        boolean flag = false;
        Resources resources = getResources();
        if (TextUtils.isEmpty(code)) {
            showSweetDialog(this, resources.getString(R.string.hint_new_phone_code));
        } else if (!TextUtils.equals(code, codeCallBack)) {
            showSweetDialog(this, resources.getString(R.string.hint_nanny_code));
        } else {
            flag = true;
        }
        return flag;
    }

    //-----------------------------获取验证码------------------------------------------------
    public void requestSmsCode(String uri, JSONObject obj) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(uri);
        params.setBodyContent(String.valueOf(obj));
        params.setRequestHeader(this, "SendSMS", MyApplication.getInstance().getAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject obj = result.getContent();
                    // optInt gives 0 when Status is missing, so such a reply takes the failure
                    // branch and shows Meg.
                    int requestCode = obj.optInt("Status");
                    String msg = obj.optString("Meg");
                    if (requestCode == 1) {
                        // On success the server's Meg is kept as the expected code that
                        // checkMessageCode compares against.
                        codeCallBack = msg;
                        //DEBUG 环境下测试用户体验
                        if (AppConfig.DEBUG_ENABLE) {
                            // Only in debug builds is the received code filled into the input so
                            // the flow can be tried without an SMS.
                            codeEditText.setText(msg);
                        }
                    } else {
                        //关闭获取验证码倒计时
                        if (timeCount != null) {
                            // cancel stops further ticks, and onFinish is then run directly so the
                            // end-of-countdown handling happens now rather than after 60 s.
                            timeCount.cancel();
                            timeCount.onFinish();
                        }
                        //提示用户请求结果信息
                        showSweetDialog(PhoneActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                //关闭获取验证码倒计时
                if (timeCount != null) {
                    // Same reset as the failed-status branch, so the user can request a code again
                    // at once.
                    timeCount.cancel();
                    timeCount.onFinish();
                }
                showSweetDialog(PhoneActivity.this, message);
            }

            // Left empty, so this request does not call dismissDialog, unlike the activity's own
            // onFinished.
            @Override
            public void onFinished() {

            }
        });
    }

    //-------------------------------修改手机号码-----------------------------

    private JSONObject requestNewPhoneModify(String phone, String newPhone, String passoword, String identify, String code) {
        // If a put throws, the exception is printed and whatever was built so far is returned.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OldMobileNo", phone);
            contentObject.put("NewMobileNo", newPhone);
            // CardID is sent even when the ID row is hidden for userType 1, in which case it is
            // the empty trimmed field value.
            contentObject.put("CardID", identify);
            contentObject.put("SMSCode", code);
            contentObject.put("Pwd", passoword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseNewPhoneModifyFromServer(String uri, JSONObject obj) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(uri);
        params.setBodyContent(String.valueOf(obj));
        params.setRequestHeader(this, "UpRegisterMobile", MyApplication.getInstance().getAccount(), userType);
        // Passing this makes the reply go to the activity's onSuccess, onError and onFinished
        // below.
        HttpXUtils3Manager.postHttpRequest(params, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject obj = result.getContent();
            int requestCode = obj.optInt("Status");
            String msg = obj.optString("Meg");
            if (requestCode == 1) {
                // Uses the newPhone field, not the reply, as the value to store.
                updatePhoneInDataBase(newPhone);
                // RESULT_OK tells the calling screen that the number changed before finish closes
                // this one.
                setResult(RESULT_OK);
                Toast.makeText(getApplicationContext(), "修改成功", Toast.LENGTH_SHORT).show();
                finish();//修改成功
            } else {
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {
        // Runs after success or error of the modify request and dismisses the BaseActivity dialog.
        dismissDialog();
    }
    /**更新数据库信息
     */
    private void updatePhoneInDataBase(String phone) {
        // Loads the login record for this userType, replaces only its phone and writes the whole
        // record back.
        ProfileDBHelper dbHelper = new ProfileDBHelper(this, userType);
        UserInfo userInfo = dbHelper.getLoginInfo(userType);
        userInfo.setPhone(phone);
        dbHelper.updateUserInfo(userInfo);
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**Head back image view click
     * @param view Parameter <code>view</code> corresponding <code>View</code>
     */
    public void backActivity(View view) {
        finish();
    }
}
