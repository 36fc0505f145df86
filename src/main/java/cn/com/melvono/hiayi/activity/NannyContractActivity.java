/*
 * Shows the nanny confidentiality agreement and submits the signing once the user has chosen to
 * agree. initView loads the agreement page into the embedded web view and builds the tappable link
 * text, and tapping that text opens the same page full-screen in WebViewActivity. The confirm
 * button reads the checked radio button's tag, then either shows a reminder dialog or posts a
 * SignContract workflow request, passing the activity itself as the callback for onSuccess,
 * onError and onFinished. A Status of 1 leads to a success dialog whose confirm button marks the
 * cached user's workflow state with Network set to true, posts an EventBus event and closes the
 * screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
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

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
保姆合同
 */
public class NannyContractActivity extends BaseActivity {

    /**
     * Parent of the web view; onDestroy removes the web view from it before destroying it.
     */
    private LinearLayout linearLayout;

    /**
     * Holds the agreement choices; the confirm handler only sends the request when the checked
     * button's tag reads "1".
     */
    private RadioGroup radioGroup;

    /**
     * Shows the agreement page inline; it is created from the layout and torn down in onDestroy.
     */
    private WebView webView;

    /**
     * Shows the lead-in text with the coloured contract label and opens the full-screen agreement
     * page when tapped.
     */
    private TextView contractTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_contract);
        initView();
        findViewById(R.id.confirm_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // getCheckedRadioButtonId returns -1 when nothing is checked, and findViewById
                // then yields null, so the null check sends that case to the reminder dialog.
                RadioButton agreeState = (RadioButton) findViewById(radioGroup.getCheckedRadioButtonId());
                // The tag is compared as text through String.valueOf, so an Integer 1 and a String
                // "1" both pass, while a missing tag becomes "null" and fails.
                if(agreeState != null && TextUtils.equals("1", String.valueOf(agreeState.getTag()))){
                    responseDataFromServer("https://api.service.example:8707/HYInterface/hy/Auntie", requestContract());
                }else{
                    showAgreementDialog();
                }
            }
        });
        contractTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Intent intent = new Intent(NannyContractActivity.this, WebViewActivity.class);
                // WebViewActivity gets the title in data and the page address in data2, which is
                // the same address the inline web view loads.
                intent.putExtra("data", getResources().getString(R.string.nav_title_nanny_contract));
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
        // The web view is detached from its parent and emptied before destroy(), so it is no
        // longer part of the view hierarchy when it is destroyed.
        if(webView != null) {
            linearLayout.removeView(webView);
            webView.removeAllViews();
            webView.destroy();
        }
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_deposit_contract);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView)findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_deposit_contract));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        CommonUtils.setConfirmButtonBackgroundDrawable(findViewById(R.id.confirm_button), 0);
        linearLayout = (LinearLayout)findViewById(R.id.linearLayout);
        radioGroup = (RadioGroup)findViewById(R.id.radioGroup);
        webView = (WebView)findViewById(R.id.webView);
        // JavaScript is turned on before loadUrl so that scripts on the loaded page can run.
        webView.getSettings().setJavaScriptEnabled(true);
        webView.loadUrl(getNannyRights());
        contractTextView = (TextView)findViewById(R.id.contractTextView);
        contractTextView.setText(ConfidentialityAgreement());
    }

    private String getContractUrl(){
        StringBuilder url = new StringBuilder("https://api.service.example:8707");
        url.append("/HYInterface/Deposit");
        return url.toString();
    }

    /**
     * Builds the address of the agreement page that is used both inline and in WebViewActivity.
     */
    private String getNannyRights(){
        StringBuilder url = new StringBuilder("https://api.service.example:8707");
        url.append("/HYInterface/Secret");
        return url.toString();
    }

    /**
     * Appends the contract label after the lead-in text and colours only the label. The span runs
     * from length minus the label length to length, so a 10-character lead-in followed by a
     * 4-character label colours indices 10 to 14. With INCLUSIVE_INCLUSIVE, text inserted at
     * either edge of the span also takes the colour.
     */
    private SpannableStringBuilder ConfidentialityAgreement(){
        Resources resources = getResources();
        String contract = resources.getString(R.string.nanny_agree_contract);
        SpannableStringBuilder spanString = new SpannableStringBuilder();
        spanString.append(resources.getString(R.string.nanny_agree_content));
        spanString.append(contract);
        spanString.setSpan(new ForegroundColorSpan
                (Color.rgb(60, 147, 254)), spanString.length() - contract.length(),
                spanString.length(), Spannable.SPAN_INCLUSIVE_INCLUSIVE);
        return spanString;
    }

    /**
     * 请求合同
     * @return
     */
    private JSONObject requestContract(){
        JSONObject contentObject = null;
        try{
            contentObject = new JSONObject();
            // The body has one field that names two workflow steps joined by a comma,
            // "SignContract,Network". The object is created before put, so an exception still
            // returns an empty object rather than null.
            contentObject.put("WorkflowName", "SignContract" + "," + "Network");
        }catch(Exception e){
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseDataFromServer(String url, JSONObject req){
        // The loading dialog opened here is closed in onFinished.
        showLoadingDialog(getString(R.string.hint_commit));
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri( url);
        // Concatenating with "" serialises the JSON object to its text form.
        hiaYiParams.setBodyContent(req + "");
        hiaYiParams.setRequestHeader(this, "UpAuntie", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if(result != null && result.getContent() != null){
            JSONObject jsonObject = result.getContent();
            // optInt gives 0 when Status is missing or not numeric, so such a reply falls through
            // to the message dialog, which shows Meg (empty when absent).
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if(requestCode == 1){
                showSuccessDialog();
            } else{
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError( HiaYiResponse mTResult,String message) {
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    private void showSuccessDialog() {
        // 2: success dialog type
        SweetAlertDialog pDialog = new SweetAlertDialog(this, 2);
        pDialog.setTitleText( getString(R.string.hint))
                .setContentText( getString(R.string.hint_salary_apply_success))
                .setConfirmText( getString(R.string.button_confirm))
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sweetAlertDialog) {
                        // The cached state is updated and the event posted before finish(), so
                        // subscribers see Network as true by the time this screen closes.
                        refreshNetWorkStatus(true);
                        finish();
                    }
                })
                .show();
    }

    //刷新网签状态
    private void refreshNetWorkStatus(boolean netWorkStatus){
        // WorkflowState is held as JSON text: it is parsed, its Network key is set, and the text
        // is written back. An empty state is left as it is and a parse failure is only logged, but
        // the event below is posted in every case.
        UserInfo userInfo = MyApplication.getInstance().getUser_2();
        String workFlowState = userInfo.getWorkflowState();
        //刷新网签状态
        try{
            if(!TextUtils.isEmpty(workFlowState)) {
                JSONObject auditJSONObject = new JSONObject(workFlowState);
                auditJSONObject.put("Network", netWorkStatus);
                userInfo.setWorkflowState(auditJSONObject.toString());
            }
        }catch (Exception e){
            e.printStackTrace();
        }
        // Posts the Integer 10000 to EventBus subscribers whether or not the stored state changed.
        EventBus.getDefault().post(10000);
    }

    private void showAgreementDialog(){
        Resources resources = getResources();
        // The dialog is built without a type argument and only reminds the user to agree first; it
        // sends no request.
        new SweetAlertDialog( this)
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
     * Takes a View so that its signature fits a click handler bound by name.
     */
    public void backActivity(View view) {
        finish();
    }
}
