/*
 * Lets a nanny send a help request or phone a service number. The commit button checks the text
 * and posts it under the "AddCall" header with the account from getAccount, and this activity
 * itself receives the reply. Status 1 shows a thank-you message and clears the box; any other
 * status shows the server's "Meg". The call button dials whatever number the phone text view
 * displays.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;

import org.json.JSONObject;

public class NannyCallForHelpActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTvTitle;
    private ImageButton mIbBack;
    private TextView mTvPhoneNumber;
    private Button mBtCallService;
    private EditText mEtContent;
    private Button mBtNowCommit;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hiayi_activity_callforhelp);
        initView();
    }
    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_callforhelp);
    }
    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.titleTextView);
        mTvTitle.setText(getResources().getString(R.string.nav_title_callforhelp));
        mIbBack = (ImageButton) findViewById(R.id.backImageView);
        mIbBack.setVisibility(View.VISIBLE);
        mTvPhoneNumber = (TextView) findViewById(R.id.tv_phone_number);
        mBtCallService = (Button) findViewById(R.id.bt_call_service);
        mBtCallService.setOnClickListener(this);
        mEtContent = (EditText) findViewById(R.id.et_help_content);
        mBtNowCommit = (Button) findViewById(R.id.bt_now_commit);
        // The button background follows the current user type.
        CommonUtils.setConfirmButtonBackgroundDrawable(mBtNowCommit,MyApplication.getInstance().getUserType());
        mBtNowCommit.setOnClickListener(this);
    }
    @Override
    public void onClick(View v) {
        // Views are compared by identity, because the fields hold the exact instances wired in
        // initView.
        if(v == mBtNowCommit){
            String content = String.valueOf(mEtContent.getText()).trim();
            // The trimmed text must be non-empty and at least 6 characters long; for example,
            // "help me" (7) passes, while "  hi  " trims to 2 and is rejected.
            if(TextUtils.isEmpty(content)){
                showSweetDialog(this,"欢，请输入驰援内容");
            }else if(content.length() < 6){
                showSweetDialog(this,"欢，您输入的驰援内容字数小于6个");
            }else {
                responseFeedBackFromServer("https://www.app-backend.example:8707/HYInterface/hy/Auntie",requestFeedBackBody(content));
            }
        }else if(v == mBtCallService){
            // ACTION_CALL places the call directly rather than opening the dialer, which on
            // Android requires the CALL_PHONE permission.
            Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mTvPhoneNumber.getText()));
            startActivity(intent);
        }
    }
    /**
     * If the put fails, the object is still returned, possibly without CallContent.
     */
    private JSONObject requestFeedBackBody(String content){
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("CallContent", content);
        }catch (Exception e){
            e.printStackTrace();
        }
        return contentObject;
    }
    public void responseFeedBackFromServer(String url, JSONObject body){
        // The loading dialog opens here, before the request, and onFinished closes it.
        showLoadingDialog(getString(R.string.hint_commit));
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "AddCall",MyApplication.getInstance().getAccount(),0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams,this);
    }
    @Override
    public void onSuccess(HiaYiResponse result) {
        if(result != null && result.getContent() != null){
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if(requestCode == 1){
                showSweetDialog(this,"意见反馈成功，我们将安排业务人员处理相关事宜，谢谢支持！");
                // Clearing only on success keeps the text for a retry after a rejection.
                mEtContent.setText("");
            }else {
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
    public void backActivity(View view){
        finish();
    }
}
