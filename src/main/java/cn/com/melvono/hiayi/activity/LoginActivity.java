/*
 * Runs the nanny login screen, which has an account field, a password field and an optional code
 * field; the account field is pre-filled with the phone last saved in the local profile database.
 * When the account field loses focus or its IME done/search action fires, a QueryAuntieBinding
 * request is sent for that phone; on Status 1 the returned text fills the code field and locks it.
 * The user can also type a code, scan one, or check one explicitly. Submitting sends a UserLogin
 * request; on Status 1 the reply is parsed into a UserInfo and saved to SQLite. The screen then
 * opens the basic-profile screen, shows a paid-course hint, or runs an order query and
 * training-state check that end in the hint or the course-payment screen. The requests are built
 * the same way and differ in URL, body and the action name given to setRequestHeader.
 */
package cn.com.melvono.hiayi.activity;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.cache.FileManager;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.baidu.mobstat.StatService;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 阿姨登录界面
 */
public class LoginActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Request codes used to tell results apart in onActivityResult; in this class only
     * REQUEST_CODE_SCAN is passed to startActivityForResult, when the scan view is tapped.
     */
    private final int REQUEST_CODE_REGISTER = 1;
    private final int REQUEST_CODE_NEW_PASSWORD = 2;
    private static final int REQUEST_CODE_SCAN = 3;
    /**
     * Extra key under which onActivityResult reads the scanned text returned by CaptureActivity.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";

    /**
     * Static and never reassigned in this class, so it stays 0; it is the user type passed to the
     * profile lookup, the login body's "Type" field, two request headers and the saved UserInfo.
     */
    private static int userType = 0;

    private EditText accountText;

    private EditText passwordText;

    /**
     * Its text is sent as "MerryCode" on login; it is disabled when the binding query reports a
     * code for the entered phone, and re-enabled whenever the account field is re-checked.
     */
    private EditText merryCodeEditText;

    private TextView checkMerryCodeTextView;

    private TextView scanTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        initView();
        // Must run after initView, because it writes into accountText, which is null until
        // initView assigns it.
        getLoginInfo();
        addAccountEditTextWatcher();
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
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_login);
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) this.findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_nanny_login));
        accountText = (EditText) this.findViewById(R.id.accountEditText);
        passwordText = (EditText) this.findViewById(R.id.passwordEditText);
        merryCodeEditText = (EditText) this.findViewById(R.id.merryCodeEditText);
        merryCodeEditText.setHint(getResources().getString(R.string.hint_merry_code));
        scanTextView = (TextView) this.findViewById(R.id.scanTextView);
        scanTextView.setOnClickListener(this);
        checkMerryCodeTextView = (TextView) this.findViewById(R.id.checkMerryCodeTextView);
        checkMerryCodeTextView.setOnClickListener(this);
        this.findViewById(R.id.submitButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Built for every click, but only the scan branch uses it.
        Intent intent = new Intent();
        switch (v.getId()) {

            case R.id.submitButton:// 登录

                // Values are trimmed, so whitespace-only input counts as empty in
                // checkInputContent; an empty code is still sent as an empty "MerryCode".
                String account = String.valueOf(accountText.getText()).trim();
                String password = String.valueOf(passwordText.getText()).trim();
                String discount = String.valueOf(merryCodeEditText.getText()).trim();
                if (checkInputContent(account, password)) {
                    // This loading dialog is closed by dismissDialog in the login callback's
                    // onFinished.
                    showLoadingDialog(getResources().getString(R.string.hint_login));
                    // The typed account goes into the body through requestLogin and is passed
                    // again only so the onError handler can log it with the failure event.
                    responseLoginFromServer("https://api.service.example:8707/Interface/Auntie", requestLogin(account, password, discount, userType),
                            account);
                }

                break;
            case R.id.scanTextView:
                intent.setClass(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;

            case R.id.checkMerryCodeTextView:
                // With showHint true, a Status 1 reply, any other status and an onError all show a
                // dialog, so the keyboard is hidden first.
                CommonUtils.hideSoftInputShow(this);
                String merryCode = String.valueOf(merryCodeEditText.getText()).trim();
                // An empty code sends no request at all.
                if (!TextUtils.isEmpty(merryCode)) {
                    String inputPhone = getInputAccount();
                    responseCheckMerryCodeFromServer("https://api.service.example:8707/Interface/Auntie", requestCheckMerryCode(inputPhone, merryCode), inputPhone, true);
                }
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Results other than RESULT_OK are ignored for every request code.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                // After registration, the profile-entry screen is opened and this activity's
                // result is set to OK; this activity itself is not finished here.
                case REQUEST_CODE_REGISTER:
                    intentInputProfile();
                    finishHomeActivity();
                    break;
                case REQUEST_CODE_NEW_PASSWORD:
                    // The "data" extra replaces the account field only when it is non-empty.
                    String data1 = data.getStringExtra("data");
                    if (!TextUtils.isEmpty(data1)) {
                        accountText.setText(data1);
                    }
                    break;
                case REQUEST_CODE_SCAN:
                    if (data != null) {
                        String content = data.getStringExtra(DECODED_CONTENT_KEY);
                        if (!TextUtils.isEmpty(content)) {
                            // setText runs the length watcher at once, which sets the scan view to
                            // VISIBLE or GONE; the INVISIBLE set next overrides that, so the scan
                            // view stays hidden but keeps its layout space.
                            merryCodeEditText.setText(StringUtils.getMerryCode(content));
                            scanTextView.setVisibility(View.INVISIBLE);
                        }
                    }
                    break;


            }
        }
    }

    private void getLoginInfo() {
        // Reads the saved login record for userType; the phone fills the account field only if the
        // record exists and the phone is non-empty.
        ProfileDBHelper dbHelper = new ProfileDBHelper(this, 0);
        UserInfo userInfo = dbHelper.getLoginInfo(userType);
        if (userInfo != null && !TextUtils.isEmpty(userInfo.getPhone())) {
            accountText.setText(userInfo.getPhone());
        }
    }

    private void addAccountEditTextWatcher() {
        accountText.setOnEditorActionListener(new TextView.OnEditorActionListener() {
            @Override
            public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                // Returns true only for search or done with a non-empty phone, so the action is
                // consumed; in every other case default editor handling goes on.
                boolean result = false;
                if (actionId == EditorInfo.IME_ACTION_SEARCH
                        || actionId == EditorInfo.IME_ACTION_DONE) {
                    // The old code is cleared and the field re-enabled before the new query, so a
                    // code filled and locked for an earlier phone is not kept for a new one.
                    merryCodeEditText.setText("");
                    merryCodeEditText.setEnabled(true);
                    String phone = String.valueOf(accountText.getText()).trim();

                    if (!TextUtils.isEmpty(phone)) {
                        result = true;
                        // Sends an empty code with showHint false, so the lookup is silent: only a
                        // Status 1 reply changes the screen, and failures show nothing.
                        responseCheckMerryCodeFromServer("https://api.service.example:8707/Interface/Auntie", requestCheckMerryCode(phone, ""), phone, false);
                    }
                }
                return result;
            }
        });
        accountText.setOnFocusChangeListener(new View.OnFocusChangeListener() {
            @Override
            public void onFocusChange(View v, boolean hasFocus) {
                // Same lookup as the editor-action path, run when the account field loses focus.
                if (!hasFocus) {
                    merryCodeEditText.setText("");
                    merryCodeEditText.setEnabled(true);
                    String phone = String.valueOf(accountText.getText()).trim();
                    if (!TextUtils.isEmpty(phone)) {
                        responseCheckMerryCodeFromServer("https://api.service.example:8707/Interface/Auntie", requestCheckMerryCode(phone, ""), phone, false);
                    }
                }
            }
        });
    }

    private void addMerryCodeEditTextWatcher() {
        merryCodeEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // The cut-off is 8 characters: "1234567" (7) shows the scan view and hides the
                // check view, while "12345678" shows the check view and hides the scan view. This
                // also fires on programmatic setText, so clearing the field to "" brings the scan
                // view back.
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
     * Trims the same way as the submit path, so the check button queries the phone as it would be
     * logged in.
     */
    private String getInputAccount() {
        return String.valueOf(accountText.getText()).trim();
    }

    /**
     * Checks in order and reports only the first problem, empty account and then empty password;
     * the code is not checked. Returns true only when both are non-empty.
     */
    private boolean checkInputContent(String account, String pass) {
        boolean isOk = false;
        Resources resources = getResources();
        if (TextUtils.isEmpty(account)) {
            showSweetDialog(this, resources.getString(R.string.hint_phone));
        } else if (TextUtils.isEmpty(pass)) {
            showSweetDialog(this, resources.getString(R.string.hint_password));
        } else {
            isOk = true;
        }
        return isOk;
    }

    // 注册成功自动登录跳转至个人信息填写界面
    private void intentInputProfile() {
        // Starts the profile screen without finishing this one; the nanny-login path also opens it
        // when BasicInformation is false.
        Intent intent = new Intent(this, NannyBasicProfileActivity.class);
        startActivity(intent);
    }

    /**
     * 校验美易码
     */
    private JSONObject requestCheckMerryCode(String phone, String merryCode) {
        // The object is assigned before the puts, so if a put threw, the partly filled object
        // would still be returned rather than null.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // The account-field paths send "" here; the check button sends the typed code.
            contentObject.put("MerryCode", merryCode);
            contentObject.put("LoginUser", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Posts QueryAuntieBinding with the phone in the header. On Status 1 the "Meg" text is written
     * into the code field, the field is locked, and both the scan and check views are hidden.
     * showHint only controls whether dialogs appear; the field changes happen either way.
     */
    public void responseCheckMerryCodeFromServer(String url, JSONObject body, final String account, final boolean showHint) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "QueryAuntieBinding", account, userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // setText runs the length watcher first, which may show the check or scan
                        // view; the two GONE calls after it are what leave both hidden, so they
                        // must stay after setText.
                        merryCodeEditText.setText(msg);
                        merryCodeEditText.setEnabled(false);
                        scanTextView.setVisibility(View.GONE);
                        checkMerryCodeTextView.setVisibility(View.GONE);
                        if (showHint) {
                            showSweetDialog(LoginActivity.this, getString(R.string.check_merry_code_success));
                        }
                    } else {
                        if (showHint) {
                            showSweetDialog(LoginActivity.this, msg);
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                if (showHint) {
                    showSweetDialog(LoginActivity.this, message);
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }


    /**
     * Type is sent as a string; with userType 0 the body holds "Type":"0".
     */
    private JSONObject requestLogin(String account, String password, String code, int type) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("LoginName", account);
            contentObject.put("PassWord", password);
            contentObject.put("MerryCode", code);
            contentObject.put("Type", String.valueOf(type));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * The header carries the account stored in MyApplication, which parseNanny sets after a
     * successful login, not the typed account.
     */
    public void responseLoginFromServer(String url, JSONObject body, final String account) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UserLogin", MyApplication.getInstance().getNannyAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // On Status 1 only the password is cleared and the result set to OK before
                        // parsing; parseNanny then decides which screen follows. Any other status
                        // shows "Meg"; onError shows nothing and only logs "nanny_login_fail" with
                        // the account.
                        clearInputContent();
                        finishHomeActivity();
                        parseNanny(userType, jsonObject);
                    } else {
                        showSweetDialog(LoginActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                StatService.onEvent(LoginActivity.this, "nanny_login_fail", account);
            }

            @Override
            public void onFinished() {
                // Closes the loading dialog opened before the login request.
                dismissDialog();
            }
        });
    }

    private void parseNanny(int flag, JSONObject jsonObject) {
        String imageUrl = jsonObject.optString("ImgUrl");
        JSONArray jsonArray = jsonObject.optJSONArray("Content");
        JSONObject contentObject = jsonArray.optJSONObject(0);
        UserInfo user = new UserInfo();
        user.setImageUrl(imageUrl);
        user.setUserType(flag);
        user.setIndirect(contentObject.optInt("Indirect"));
        String avatarUrl = contentObject.optString("HeadImage");
        if (!TextUtils.isEmpty(avatarUrl)) {
            user.setAvatar(imageUrl + contentObject.optString("HeadImage"));
        }
        user.setAccount(contentObject.optString("UserID"));
        user.setName(contentObject.optString("UserName"));
        user.setMerryCode(contentObject.optString("MerryCode2"));
        user.setBindMerryCode(contentObject.optString("BingMerryCode"));
        String mobile = contentObject.optString("MobileNo");
        user.setPhone(mobile);
        user.setSex(contentObject.optInt("Sex"));
        user.setHeight(contentObject.optInt("Height"));
        user.setIdentity(contentObject.optString("IDCard"));
        user.setBirthday(contentObject.optLong("Birthday"));
        user.setRating(contentObject.optInt("Star"));
        user.setExpectSalary(contentObject.optInt("Salary"));// 期望薪资
        user.setShowSalary(contentObject.optString("ReleaseSalary"));//展示期望薪资
        user.setCounty(contentObject.optString("County"));
        user.setWorkState(contentObject.optInt("Status"));
        JSONObject auditJsonObject = contentObject.optJSONObject("WorkflowName");
        // The whole "WorkflowName" object is stored as JSON text, and its "Deposits" and "Audit"
        // flags are also copied into separate fields.
        user.setWorkflowState(auditJsonObject.toString());
        user.setDeposit(auditJsonObject.optBoolean("Deposits"));
        user.setAudit(auditJsonObject.optBoolean("Audit"));
        // Push registration and the login event both use the mobile number, with the type as a
        // string such as "0".
        CommonUtils.registerXGPush(this, mobile, String.valueOf(flag));
        StatService.onEvent(this, "nanny_login", mobile);
        // Must come before nannyCheckIntent: the order and training-state requests it may start
        // read this account for their headers.
        MyApplication.getInstance().setNannyAccount(contentObject.optString("UserID"));
        saveInfoInSQLite(user, flag);
        nannyCheckIntent(auditJsonObject);
    }

    /**
     * Routes by workflow flags. BasicInformation false opens the basic-profile screen.
     * BasicInformation true with TrainingRegistration true shows the paid-course hint. Both flags
     * absent or false give optBoolean false, so an empty workflow object leads to the profile
     * screen.
     */
    private void nannyCheckIntent(JSONObject auditJsonObject) {
        Intent intent = new Intent();
        boolean isAudit = auditJsonObject.optBoolean("Audit");
        boolean netAudit = auditJsonObject.optBoolean("NetAudit");
        boolean isBasicInformation = auditJsonObject.optBoolean("BasicInformation");
        if (!isBasicInformation) {
            intent.setClass(this, NannyBasicProfileActivity.class);
            startActivity(intent);
        } else {
            boolean isTraining = auditJsonObject.optBoolean("TrainingRegistration");
            if (isTraining) {
                showSweetDialog(this, getString(R.string.hint_payed_course_success));
            } else {
                responseQueryOrderFromServer("https://api.service.example:8707/Interface/QueryOrder");
            }
        }

    }


    /**
     * Posts an empty "{}" body with an empty action name and type 0. Status 1 goes on to the
     * training-state check; any other status, or onError, opens the course-payment screen.
     */
    private void responseQueryOrderFromServer(String url) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(new JSONObject()));
        hiaYiParams.setRequestHeader(this, "", MyApplication.getInstance().getNannyAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        responseDataFromServer("https://api.service.example:8707/Interface/Auntie", requestTrainingState());
                    } else {
                        startCoursePay();
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                startCoursePay();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**
     * Produces the body {"WorkflowName":"TrainingRegistration"} for the UpAuntie request.
     */
    private JSONObject requestTrainingState() {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("WorkflowName", "TrainingRegistration");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }


    /**
     * Last step of the chain after a successful order query: Status 1 shows the paid-course hint,
     * while any other status or onError opens TrainingActivity. Any failure along the chain
     * therefore ends on the payment screen.
     */
    public void responseDataFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "UpAuntie", MyApplication.getInstance().getNannyAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        showSweetDialog(LoginActivity.this, getString(R.string.hint_payed_course_success));
                    } else {
                        startCoursePay();
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                startCoursePay();
            }

            @Override
            public void onFinished() {

            }
        });
    }

    // 开启课程缴费界面
    private void startCoursePay() {
        // Starts the payment screen on top of this activity without finishing it.
        Intent intent = new Intent();
        intent.setClass(this, TrainingActivity.class);
        startActivity(intent);
    }

    private void initFileManager(int flag, String userID) {
        // Stores the user type and ID in the shared FileManager instance.
        FileManager fm = FileManager.getInstance();
        fm.setUserType(flag);
        fm.setUserID(userID);
    }


    private void clearInputContent() {
        // Only the password is cleared after a successful login; the account stays for the next
        // time this screen is shown.
        passwordText.setText("");
    }

    /**
     * 登录注册成功，设置返回结果
     */
    private void finishHomeActivity() {
        // Only records RESULT_OK; whoever started this activity receives it when the activity
        // finishes.
        setResult(Activity.RESULT_OK);
    }

    /**
     * This handler and the next two are empty; each request in this class passes its own anonymous
     * callback instead.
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


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Has the public void (View) form that an android:onClick attribute in a layout needs; it
     * hides the keyboard before closing.
     */
    public void backActivity(View view) {
        CommonUtils.hideSoftInputShow(this);
        finish();
    }

    private void saveInfoInSQLite(UserInfo userInfo, int userType) {
        // Saved under the given user type; getLoginInfo reads it back with the same userType to
        // pre-fill the phone on the next launch.
        ProfileDBHelper profileDBHelper = new ProfileDBHelper(this, userType);
        profileDBHelper.saveLoginInfo(userInfo);
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Does nothing when there is no intent or the views are not bound yet; otherwise a
        // non-empty "data" extra replaces the account field, as in the new-password result.
        if (intent == null || accountText == null) {
        } else {
            String data1 = intent.getStringExtra("data");
            if (!TextUtils.isEmpty(data1)) {
                accountText.setText(data1);
            }
        }

    }
}
