/*
 * Shows the training contract in a WebView and lets the user go on to payment only after the
 * agreeing radio option is chosen. The page address carries the user's name and ID number, read
 * from the local profile database. The next button forwards the Intent this activity was started
 * with, extras included, to NannyCoursePayActivity. A Result with code 6 posted on EventBus closes
 * the screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class TrainingContractActivity extends BaseActivity implements View.OnClickListener {
    private WebView webView;
    private RadioGroup agreeRadioGroup;
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_trainingcontract);
        initView();
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_deposit_contract);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_deposit_contract));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        findViewById(R.id.nextButton).setOnClickListener(this);
        agreeRadioGroup = (RadioGroup) findViewById(R.id.agreementRadioGroup);
        webView = (WebView) findViewById(R.id.webView);
        // The contract page is loaded once, when the view is set up.
        webView.loadUrl(nannyTrainContract());
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.nextButton:
                if (isAgreeContract()) {  // 已经同意协议
                    // Reusing the received Intent passes the caller's extras on unchanged.
                    Intent intent = getIntent();
                    intent.setClass(this, NannyCoursePayActivity.class);
                    startActivity(intent);
                } else {  // 未同意协议
                    showAgreementDialog(getResources().getString(R.string.hint_agree_course_contract));
                }
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResultOK(Result result) {
        if (result != null && result.getCode() == 6) {
            finish();
        }
    }

    /**
     * Finds the first child whose tag reads "1" and returns whether it is checked. It returns
     * false when no child has that tag, and every child is cast to RadioButton.
     */
    private boolean isAgreeContract() {
        int length = agreeRadioGroup.getChildCount();
        boolean checked = false;
        for (int i = 0; i < length; i++) {
            RadioButton radioButton = (RadioButton) agreeRadioGroup.getChildAt(i);
            if (TextUtils.equals(String.valueOf(radioButton.getTag()),"1")) {  // 查找是否同意的选项
                checked = radioButton.isChecked();
                break;
            }
        }
        return checked;
    }

    /**
     * Without stored user info, the address ends at "?" with no parameters.
     */
    private String nannyTrainContract() {
        UserInfo userInfo = getUserInfoFromDataBase();
        StringBuilder sb = new StringBuilder("https://www.training.example:8707");
        sb.append("/HYInterface/Train?");
        if (userInfo != null) {
            sb.append("UserName=").append(userInfo.getName());
            sb.append("&IDCard=").append(userInfo.getIdentity());
        }
        return sb.toString();
    }
    /**
     * 获取用户信息
     */
    private UserInfo getUserInfoFromDataBase() {
        // Reads the stored login profile; a null result leaves the address without user
        // parameters.
        ProfileDBHelper dbHelper = new ProfileDBHelper(this, 0);
        return dbHelper.getLoginInfo(0);
    }

    private void showAgreementDialog(String content) {
        Resources resources = getResources();
        new SweetAlertDialog(this).setTitleText(resources.getString(R.string.hint))
                .setContentText(content)
                .setConfirmText(resources.getString(R.string.button_confirm)).show();
    }

    public void backActivity(View view) {
        finish();
    }

    /**
     * No request is made here, so the network callbacks do nothing.
     */
    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse response, String message) {

    }

    @Override
    public void onFinished() {

    }
}
