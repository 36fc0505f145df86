/*
 * Runs the change-password screen. The confirm button reads the old, new and confirm fields,
 * validates them, and posts old and new passwords as JSON under a header action chosen by user
 * type. The user type is read from MyApplication in onCreate before initView, which also uses it
 * to style the confirm button. When the reply has Status 1, a success dialog appears and its
 * button sets RESULT_OK and closes the screen; otherwise the server's message is shown. onFinished
 * then dismisses any loading dialog.
 */
package cn.com.melvono.hiayi.activity;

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
import cn.com.melvono.hiayi.utils.CommonUtils;

import com.android.hiayi.sweetdialog.SweetAlertDialog;

import org.json.JSONObject;

public class NewPasswordActivity extends BaseActivity {
    private EditText old_passwordEditText,passwordEditText,confirm_password_editText;
    /**
     * Types 0 to 3 select the header action name, and the value is also passed to
     * setRequestHeader.
     */
    private int userType=0;
    private TextView titleTextView;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_password);
        // Must be set before initView, which styles the confirm button by this type.
        userType=MyApplication.getInstance().getUserType();
        initView();
        findViewById(R.id.confirmButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String oldPass=String.valueOf(old_passwordEditText.getText()).trim();
                String password=String.valueOf(passwordEditText.getText()).trim();
                String confirm_password=String.valueOf(confirm_password_editText.getText()).trim();
                if (checkInput(oldPass,password,confirm_password)){
                    // Posts to the same endpoint as login; the header action tells the server what
                    // to do.
                    responseModifyPasswordFromServer("https://service.example:8707/HYInterface/hy/Auntie",requestModifyPassword(oldPass,password));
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
        return getString(R.string.nav_title_password_modify);
    }

    @Override
    public void initView() {
        titleTextView=(TextView)findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_title_password_modify));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        old_passwordEditText=(EditText)findViewById(R.id.oldPasswordEditText);
        passwordEditText=(EditText)findViewById(R.id.newPasswordEditText);
        confirm_password_editText=(EditText)findViewById(R.id.confirmPasswordEditText);
        CommonUtils.setConfirmButtonBackgroundDrawable(findViewById(R.id.confirmButton),userType);
    }

    /**
     * 检查输入数据的合法性
     * @param oldPassword   原来的密码
     * @param newPassword   新的密码
     * @param confirmPassword  确认密码
     */
    private boolean checkInput(String oldPassword,String newPassword,String confirmPassword) {
        // Checks run in this order and only the first failure shows a dialog. With old and new
        // both "abc123", the same-password hint wins; a 5-character new password gets the length
        // hint even if the confirmation differs.
        boolean legalState=false;
        Resources resources=getResources();
        if (TextUtils.isEmpty(oldPassword)) {
            showSweetDialog(this,resources.getString(R.string.hint_old_password));
        } else if (TextUtils.isEmpty(newPassword)) {
            showSweetDialog(this,resources.getString(R.string.hint_new_password));
        } else if (TextUtils.isEmpty(confirmPassword)) {
            showSweetDialog(this,resources.getString(R.string.hint_confirm_new_password));
        } else if (TextUtils.equals(oldPassword,newPassword)) {
            showSweetDialog(this,resources.getString(R.string.hint_same_password));
        } else if (newPassword.length()<6||newPassword.length()>20) {
            showSweetDialog(this,resources.getString(R.string.hint_password_length));
        } else if (!TextUtils.equals(newPassword,confirmPassword)) {
            showSweetDialog(this,resources.getString(R.string.hint_new_password_different));
        } else {
            legalState=true;
        }
        return legalState;
    }

    private JSONObject requestModifyPassword(String oldPassword,String newPassword) {
        JSONObject contentObject=null;
        try {
            contentObject=new JSONObject();
            // The server expects the keys OldPwd and NewPwd.
            contentObject.put("OldPwd",oldPassword);
            contentObject.put("NewPwd",newPassword);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 使用xutils3请求服务器数据
     */
    public void responseModifyPasswordFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        // String.valueOf turns the JSONObject into its JSON text.
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The header action depends on user type, and the account comes from MyApplication.
        hiaYiParams.setRequestHeader(this,getModifyPasswordHeader(userType), MyApplication.getInstance().getAccount(),userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams,this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result!=null&&result.getContent()!=null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            // Only Status 1 counts as success; any other value shows the server's "Meg" text.
            if (requestCode== 1) {
                showSweetDialog(this, getString(R.string.hint_modify_password_success), new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        sweetAlertDialog.dismiss();
                        // The result is set only when the success dialog is confirmed, so the
                        // caller learns of the change just then.
                        setResult(RESULT_OK);
                        finish();
                    }
                });
            } else {
                showSweetDialog(this,msg);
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
     * Maps 0 to UserUpPwd, 1 to UpEmployerPwd, 2 to UpShopPwd and 3 to UpSalePwd. Any other value,
     * such as 5, falls back to UserUpPwd.
     */
    private String getModifyPasswordHeader(int userType) {
        String header;
        switch (userType) {
            case 0:
                header="UserUpPwd";
                break;
            case 1:
                header="UpEmployerPwd";
                break;
            case 2:
                header="UpShopPwd";
                break;
            case 3:
                header="UpSalePwd";
                break;
            default:
                header="UserUpPwd";
                break;
        }
        return header;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
    public void backActivity(View view){
        // Closes without setting a result, so the caller gets no RESULT_OK.
        finish();
    }
}
