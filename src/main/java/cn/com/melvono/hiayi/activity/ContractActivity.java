/*
 * Shows a contract page in a WebView picked by the stored user type and lets the user sign it. The
 * user must pick the agree option in the radio group, then confirm. Confirming posts a
 * sign-contract workflow request, and this activity itself receives the reply. A success status
 * moves the user to a payment screen or simply closes this one. The user type is read once in
 * onCreate and then decides the page address, the button style, the request header and the next
 * screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.webkit.WebView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;

import org.json.JSONObject;

/**
 * 合同签署界面
 */
public class ContractActivity extends BaseActivity{

    private WebView webView;
    private LinearLayout linearLayout;
    private RadioGroup radioGroup;
    /**
     * Read once in onCreate. Values 0 to 4 each have their own contract page; any other value
     * still loads a page, but only the base address.
     */
    private int userType;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_contract);

        // Must be set before initView, which uses it for the button background, the contract
        // address and whether the rights link is shown.
        userType = MyApplication.getInstance().getUserType();
        initView();

        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // When nothing is checked the id is -1 and the lookup gives null. The user counts
                // as agreeing only when the checked button's tag reads "1" as text, so an untagged
                // button also brings up the hint dialog.
                RadioButton agreeState = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                if (agreeState == null || !TextUtils.equals("1",
                        String.valueOf(agreeState.getTag()))) {
                    showAgreementDialog();
                } else {
                    // The reply comes back through onSuccess below, because this activity is
                    // passed as the callback.
                    responseDataFromServer(requestContract());
                }
            }
        });

        findViewById(R.id.contractTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(ContractActivity.this, WebViewActivity.class);
                intent.putExtra("data", getResources().getString(R.string.nav_title_nanny_rights));
                // The first extra is the screen title; the second is the rights page address built
                // by getNannyRights.
                intent.putExtra("data2", getNannyRights());
                startActivity(intent);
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
        if(webView != null) {
            // The WebView is detached from its parent layout before its children are cleared and
            // it is destroyed.
            linearLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_contract);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_contract));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        CommonUtils.setConfirmButtonBackgroundDrawable(findViewById(R.id.confirm_button), userType);

        linearLayout = (LinearLayout) findViewById(R.id.linearLayout);
        radioGroup = (RadioGroup) findViewById(R.id.radioGroup);
        webView = (WebView) findViewById(R.id.webView);
        webView.getSettings().setJavaScriptEnabled(true);
        // The address is null when no stored user info exists.
        webView.loadUrl(getContractUrl(userType));

        // Types 2 and 3 hide the rights link; every other type keeps it visible.
        if (userType == 2 || userType == 3) {
            findViewById(R.id.contractTextView).setVisibility(View.GONE);
        }
    }

    /**
     * Builds the address by adding a path chosen by type to a fixed base. For example, type 1
     * gives base + "/HYInterface/EmAu". Types 0 and 2 also add the user's name and ID card number
     * as query values. The null check on user info runs before the type is looked at, so every
     * type returns null when there is no stored user.
     */
    private String getContractUrl(int userType) {
        UserInfo userInfo = MyApplication.getInstance().getUser_2();
        if (userInfo == null) {
            return null;
        }

        StringBuilder sb = new StringBuilder("https://api.service.example:8707");

        switch (userType) {
            case 0:
                sb.append("/HYInterface/Train?");
                sb.append("UserName=").append(userInfo.getName());
                sb.append("&IDCard=").append(userInfo.getIdentity());
                break;
            case 1:
                sb.append("/HYInterface/EmAu");
                break;
            case 2:
                sb.append("/HYInterface/Shop?");
                sb.append("UserName=").append(userInfo.getName());
                sb.append("&IDCard=").append(userInfo.getIdentity());
                break;
            case 3:
                sb.append("/HYInterface/Sale");
                break;
            case 4:
                sb.append("/HYInterface/Deposit");
                break;
            default: break;
        }

        return sb.toString();
    }

    private String getNannyRights() {
        StringBuilder sb = new StringBuilder("https://api.service.example:8707");
        sb.append("/HYInterface/Auntie");
        return sb.toString();
    }

    private JSONObject requestContract() {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // The body holds only this workflow name; the server tells the action apart by this
            // field.
            contentObject.put("WorkflowName", "SignContract");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }


    /** 向服务器提交签署合同请求 */
    public void responseDataFromServer(JSONObject body) {

        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The header tag comes from CommonUtils and depends on userType, so each user type signs
        // through its own tagged request.
        hiaYiParams.setRequestHeader(this, CommonUtils.getUpdateHeaderByTag(userType),
                MyApplication.getInstance().getAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }


    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            // A missing Status gives 0 from optInt, so it counts as a failure and the "Meg" text
            // is shown.
            final int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");

            if (requestCode == 1) {
                intentNextStep(userType);
            } else {
                showSweetDialog(ContractActivity.this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {

    }

    /**
     * Reuses the launching intent so its extras reach the next screen. Only types 0 and 1 get a
     * next screen; other types only close this one. This screen is always finished afterwards.
     */
    private void intentNextStep(int userType) {
        Intent intent = getIntent();

        switch (userType) {
            case 0:
                intent.setClass(ContractActivity.this, NannyCoursePayActivity.class);
                break;
            case 1:
                intent.setClass(ContractActivity.this, NannyReservePayActivity.class);
                break;
            default:
                // Returning here skips the startActivity below. That call would otherwise launch
                // the unchanged launching intent again.
                finish();
                return;
        }
        startActivity(intent);
        finish();
    }

    private void showAgreementDialog() {
        Resources resources = getResources();
        // The dialog only informs the user; nothing is sent until the agree option is picked and
        // confirm is pressed again.
        new SweetAlertDialog(ContractActivity.this)
                .setTitleText(resources.getString(R.string.hint))
                .setContentText(resources.getString(R.string.hint_agree_contract))
                .setConfirmText(resources.getString(R.string.button_confirm))
                .show();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Takes a View so it can act as a click handler for the back image.
     */
    public void backActivity(View view) {
        finish();
    }
}
