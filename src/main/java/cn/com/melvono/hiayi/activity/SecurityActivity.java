/*
 * Account security screen. It shows the user's phone number in masked form and leads to screens
 * for changing the phone number or the password. The user type is read once in onCreate and sent
 * to both target screens as the Intent flags. The phone row is made visible when the caller passes
 * true under "data". The phone text is refreshed in onResume, so a change made on the phone screen
 * shows on return.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

/**
 * description: 账号安全页面（修改手机号、修改密码）
 */
public class SecurityActivity extends BaseActivity implements View.OnClickListener {

    private TextView phoneText;
    /**
     * Read from MyApplication in onCreate before any click can use it. It is forwarded as Intent
     * flags.
     */
    private int userType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_security);
        userType = MyApplication.getInstance().getUserType();
        initView();
        // This call overlaps with the one in onResume, which also runs on first start. Either call
        // alone would fill the phone text.
        updateUserInfo();

        Intent intent = getIntent();
        // The phone row is set visible only when the boolean extra "data" is true. Otherwise its
        // layout visibility is kept.
        if (intent != null && intent.getBooleanExtra("data",false)){
            findViewById(R.id.phoneLayout).setVisibility(View.VISIBLE);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        updateUserInfo();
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
        return getString(R.string.nav_title_security);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_security));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        findViewById(R.id.phoneLayout).setOnClickListener(this);
        findViewById(R.id.passwordLayout).setOnClickListener(this);
        phoneText = (TextView) findViewById(R.id.phoneTextView);
    }

    @Override
    public void onClick(View v) {

        Intent intent = new Intent();
        // Both target activities get the user type through the Intent flags, not through an extra.
        intent.setFlags(userType);
        switch (v.getId()){
            case R.id.phoneLayout:// 修改手机号
                intent.setClass(this, PhoneActivity.class);
                // What is passed on is the displayed text, i.e. the output of
                // CommonUtils.showPartMobile, not the raw number. It is left out when the text is
                // empty.
                String phone = String.valueOf(phoneText.getText());
                if (!TextUtils.isEmpty(phone)){
                    intent.putExtra("data", phone);
                }
                startActivity(intent);
                break;
            case R.id.passwordLayout:// 修改密码
                intent.setClass(this, NewPasswordActivity.class);
                startActivity(intent);
                break;
            default:
                break;
        }
    }

    private void updateUserInfo() {

        UserInfo userInfo;
        userInfo = MyApplication.getInstance().getUser_2();
        // With no cached user, the phone text keeps its previous value.
        if (userInfo != null){
            phoneText.setText(CommonUtils.showPartMobile(userInfo.getPhone()));
        }

    }

    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String errorCodeCanNotDisplay) {

    }

    @Override
    public void onFinished() {

    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

}
