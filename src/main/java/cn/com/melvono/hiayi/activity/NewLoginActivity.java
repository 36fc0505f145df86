/*
 * Runs the login screen. It posts the entered account and password as JSON to the service, and on
 * a successful reply it stores the returned profile and finishes with RESULT_OK. onCreate first
 * reads the user type from MyApplication, builds the views, then pre-fills the account from a
 * profile database helper built for that type; the same helper later saves the logged-in profile.
 * A login starts either from the login button or when the register screen returns credentials, and
 * both paths share setRequestBody and startLoginHttpXUtilsData. The forgot-password and register
 * screens are opened for a result so they can hand an account back.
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
import cn.com.melvono.hiayi.cache.FileManager;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.UserInfo;
import cn.sharesdk.framework.ShareSDK;

import com.baidu.mobstat.StatService;

import org.json.JSONException;
import org.json.JSONObject;

public class NewLoginActivity extends BaseActivity implements View.OnClickListener {
    private EditText accountText;
    private EditText passwordText;
    /**
     * Static, so every instance shares it, and each onCreate overwrites it from the application.
     * It feeds the request's "Type", the profile helper, the failure analytics event and the saved
     * profile.
     */
    private static int userType=0;
    private ProfileDBHelper profileDBHelper;
    private String inputAccount;
    private TextView registerTextView;
    /**
     * Tell the two launched screens apart in onActivityResult.
     */
    private final int REQUEST_CODE_REGISTER=1,REQUEST_CODE_NEW_PASSWORD=2;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_login);
        // Must be set before setLastLoginAccount, because the profile helper is created for this
        // user type.
        userType = MyApplication.getInstance().getUserType();
        initView();
        // Runs after initView, since it writes into accountText.
        setLastLoginAccount();
        // Paired with stopSDK in onDestroy.
        ShareSDK.initSDK(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop(){
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        ShareSDK.stopSDK();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_employer);
    }
    @Override
    public void initView() {

        TextView titleTextView=(TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_login));
        registerTextView=(TextView) findViewById(R.id.rightTextView);
        registerTextView.setText(getString(R.string.register));
        registerTextView.setVisibility(View.VISIBLE);
        registerTextView.setOnClickListener(this);
        findViewById(R.id.loginTextView).setOnClickListener(this);
        findViewById(R.id.forgetPassTextView).setOnClickListener(this);
        accountText=(EditText)findViewById(R.id.accountEditText);
        passwordText=(EditText)findViewById(R.id.passwordEditText);
    }

    @Override
    public void onClick(View v) {
        Intent intent=new Intent();
        switch (v.getId()){
            case R.id.loginTextView:
                // Both values are trimmed, so whitespace-only input counts as empty in
                // checkInputContent.
                String account=getInputAccount();
                String password=String.valueOf(passwordText.getText()).trim();
                if (checkInputContent(account,password)){
                    showLoadingDialog(getResources().getString(R.string.hint_login));
                    startLoginHttpXUtilsData(setRequestBody(account,password,userType));
                }
                break;
            case R.id.forgetPassTextView:
                intent.setClass(this,ForgetPasswordActivity.class);
                // Hands the current account to the forgot-password screen under "data".
                intent.putExtra("data",getInputAccount());
                startActivityForResult(intent,REQUEST_CODE_NEW_PASSWORD);
                break;
            case R.id.rightTextView:
                intent.setClass(this,NewRegisterActivity.class);
                startActivityForResult(intent,REQUEST_CODE_REGISTER);
                break;
        }
    }

    private void setLastLoginAccount() {
        profileDBHelper = new ProfileDBHelper(this,userType);
        // A null result leaves the account field as it is.
        UserInfo userInfo=profileDBHelper.getLoginInfo(1);
        if (userInfo!=null){
            accountText.setText(userInfo.getPhone());
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Any other result code, such as a cancelled screen, is ignored.
        if (resultCode==RESULT_OK){
            switch (requestCode){
                case REQUEST_CODE_REGISTER:
                    if (data!=null) {
                        // The register screen returns the account as "data" and the password as
                        // "data2". If both are non-empty, login starts at once without the input
                        // checks.
                        String newAccount=data.getStringExtra("data");
                        String password=data.getStringExtra("data2");
                        if (!TextUtils.isEmpty(newAccount)&&!TextUtils.isEmpty(password)) {
                            showSweetDialog(this,getString(R.string.hint_login));
                            startLoginHttpXUtilsData(setRequestBody(newAccount,password,userType));

                        }
                    }
                    break;
                case REQUEST_CODE_NEW_PASSWORD:
                    // The forgot-password screen returns the account under "data" to refill the
                    // field.
                    String account=data.getStringExtra("data");
                    if (!TextUtils.isEmpty(account)){
                        accountText.setText(account);
                    }
                    break;
            }
        }
    }

    /**
     * 检查输入内容是否合法
     * @return true为合法，false为非法
     */
    private boolean checkInputContent(String account,String password) {
        // Checks run in order and only the first failure shows a dialog; with both fields empty,
        // only the account hint appears.
        boolean legalState=false;
        Resources resources=getResources();
        if (TextUtils.isEmpty(account)) {
            showSweetDialog(this,resources.getString(R.string.hint_account));
        } else if (TextUtils.isEmpty(password)) {
            showSweetDialog(this,resources.getString(R.string.hint_password));
        } else {
            legalState = true;
        }
        return legalState;
    }

    /**
     * 设置服务器请求消息体
     */
    private JSONObject setRequestBody(String account,String password,int userType) {
        JSONObject jsonObject = new JSONObject();
        try {
            jsonObject.put("LoginName",account);
            jsonObject.put("PassWord",password);
            // MerryCode is always sent empty, and Type goes as text, for example user type 1
            // becomes "1".
            jsonObject.put("MerryCode","");
            jsonObject.put("Type",String.valueOf(userType));
        } catch (JSONException e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    /**
     * 使用xutils3请求服务器数据
     */
    private void startLoginHttpXUtilsData(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The header action is "UserLogin", with the account currently held by MyApplication.
        hiaYiParams.setRequestHeader(this,"UserLogin",MyApplication.getInstance().getAccount(),1);
        // This activity is passed as the callback, so the reply comes back through onSuccess,
        // onError and onFinished below.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams,this);
    }

    /**
     * 登录请求回调接口函数
     * @param result 服务器消息回调接口
     */
    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result!=null&&result.getContent()!=null) {
            JSONObject jsonObject = result.getContent();
            // Only Status 1 counts as success. Any other value, including a missing one that
            // optInt turns into 0, shows the server's "Meg" text.
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                // parseLandlordInfo finishes the activity, so the password is cleared and the
                // login state set before it runs.
                clearInputContent();
                changeLoginState(true);
                parseLandlordInfo(userType,jsonObject);
            } else {
                showSweetDialog(this,msg);
            }
        }
    }
    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(this,message);
        // User type 0 logs the nanny failure event and any other type the employer one, with the
        // typed account as the label.
        StatService.onEvent(this, userType == 0 ? "nanny_login_fail" : "employer_login_fail", getInputAccount());
    }

    @Override
    public void onFinished() {
        // Closes the loading dialog after either outcome.
        dismissDialog();
    }

    /**
     * 解析用户列信息,并保存至SQLite数据库
     * @param flag 用户类型
     * @param jsonObject  待解析的json
     */
    private void parseLandlordInfo(int flag,JSONObject jsonObject) {
        // The profile is the first object of the reply's "Content" array.
        JSONObject contentObject=jsonObject.optJSONArray("Content").optJSONObject(0);
        UserInfo userInfo = new UserInfo();
        userInfo.setUserType(flag);
        userInfo.setIndirect(contentObject.optInt("Indirect"));
        userInfo.setAccount(contentObject.optString("UserID"));
        userInfo.setName(contentObject.optString("UserName"));
        userInfo.setSex(contentObject.optInt("Sex"));
        userInfo.setMember(contentObject.optInt("IsMember"));
        // Scales MEndTime by 1000, for example 1500 becomes 1500000, to fit the milliseconds
        // setter.
        userInfo.setMemberEndTimemillions(contentObject.optLong("MEndTime")*1000);
        // ImgUrl comes from the top-level reply, not from Content, and prefixes HeadImage. The
        // avatar is set only when HeadImage is non-empty.
        String imageUrl=jsonObject.optString("ImgUrl");
        userInfo.setImageUrl(imageUrl);
        if (!TextUtils.isEmpty(contentObject.optString("HeadImage"))){
            userInfo.setAvatar(imageUrl+contentObject.optString("HeadImage"));
        }
        String mobile=contentObject.optString("MobileNo");
        userInfo.setPhone(mobile);
        userInfo.setIdentity(contentObject.optString("IDCard"));
        userInfo.setMerryCode(contentObject.optString("MerryCode2"));
        userInfo.setBindMerryCode(contentObject.optString("BingMerryCode"));
        CommonUtils.registerXGPush(this,mobile,String.valueOf(flag));
        StatService.onEvent(this,"employer_login",mobile);
        // Later requests take their header account from MyApplication, so it is replaced with the
        // new UserID.
        MyApplication.getInstance().setAccount(contentObject.optString("UserID"));
        saveInfoInSQLite(userInfo);
        // Points the FileManager singleton at this user's type and ID.
        initFileManager(flag,userInfo.getAccount());
        // Tells the caller the login succeeded before the screen closes.
        setResult(RESULT_OK);
        finish();
    }

    /**
     * 初始化FileManager
     * @param flag  用户类型
     * @param userID   用户ID
     */
    private void initFileManager(int flag,String userID) {
        FileManager fm = FileManager.getInstance();
        fm.setUserType(flag);
        fm.setUserID(userID);
    }

    /**
     * 清空输入框的内容
     */
    private void clearInputContent() {
        // Only the password is cleared; the account stays for the next login.
        passwordText.setText("");
    }

    /**
     * 保存登录信息到sqlite数据库
     * @param userInfo 登录用户信息
     */
    private void saveInfoInSQLite(UserInfo userInfo) {
        // The helper exists only once setLastLoginAccount has run; otherwise saving is skipped.
        if (profileDBHelper!=null) {
            profileDBHelper.saveLoginInfo(userInfo);
        }
    }
    public void backActivity(View view){
        // Hides the soft keyboard before closing.
        CommonUtils.hideSoftInputShow(this);
        finish();
    }
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // Refills the account from a re-delivered intent's "data" extra; the null check covers a
        // call before initView has found the field.
        if (intent!=null&&accountText!=null) {
            String account=intent.getStringExtra("data");
            if (!TextUtils.isEmpty(account)) {
                accountText.setText(account);
            }
        }
    }

    private String getInputAccount() {
        // Turns the Editable into a String and trims it; every account read goes through here.
        return String.valueOf(accountText.getText()).trim();
    }
}
