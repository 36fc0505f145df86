/*
 * Shows a worker's audit progress as six step images and offers buttons to enter the main screen,
 * push a resume or view resume details. The progress JSON comes from the "data" extra, or if that
 * is empty, from a server request keyed by the user's phone number. setAuditProgress parses the
 * JSON and setAuditProgressStatus maps its four flags onto the six images. A fetched result is
 * also cached on the user's workflow state, and an EventBus Integer 10000 redraws from that cache.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONException;
import org.json.JSONObject;

public class AuditActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Flag to image mapping: PerfectA drives 0 and 1, Audit drives 2, Network drives 3 and 4,
     * NetAudit drives 5.
     */
    private ImageView[] mIvSteps = new ImageView[6];
    private TextView mTvResumeDetail, mTvPushResume, mBtEnterIn;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_audit);
        initView();

        // 是否隐藏进入按钮
        boolean hideEnterButton = getIntent().getBooleanExtra("data2", false);
        // INVISIBLE rather than GONE, so the hidden button keeps its space in the layout.
        mBtEnterIn.setVisibility(hideEnterButton ? View.INVISIBLE : View.VISIBLE);

        // 审核进度
        String auditJSON = getIntent().getStringExtra("data");
        // Without passed-in JSON, the request is only made if a user object exists; otherwise the
        // images keep their layout defaults.
        if (TextUtils.isEmpty(auditJSON)) {
            UserInfo userInfo = MyApplication.getInstance().getUser_2();
            if (userInfo != null) {
                // The loading dialog cannot be cancelled by the user; onFinished dismisses it
                // after success or error.
                showLoadingDialog(getString(R.string.hint_loading), false);
                responseNannyAuditFromServer(requestNannyAuditStatus(userInfo.getPhone()));
            }
        } else {
            setAuditProgress(auditJSON, null);
        }
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_profile);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_progress));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        mIvSteps[0] = (ImageView) findViewById(R.id.imageView1);
        mIvSteps[1] = (ImageView) findViewById(R.id.imageView2);
        mIvSteps[2] = (ImageView) findViewById(R.id.imageView3);
        mIvSteps[3] = (ImageView) findViewById(R.id.imageView4);
        mIvSteps[4] = (ImageView) findViewById(R.id.imageView5);
        mIvSteps[5] = (ImageView) findViewById(R.id.imageView6);

        mTvPushResume = (TextView) findViewById(R.id.tv_push_resume);
        mTvPushResume.setOnClickListener(this);
        mTvResumeDetail = (TextView) findViewById(R.id.tv_resume_detail);
        mTvResumeDetail.setOnClickListener(this);
        mBtEnterIn = (TextView) findViewById(R.id.commitTextView);
        // The enter button's background depends on the current user type.
        CommonUtils.setConfirmButtonBackgroundDrawable(mBtEnterIn,
                MyApplication.getInstance().getUserType());
        mBtEnterIn.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // One listener serves three views, told apart by identity.
        Intent intent = new Intent();
        if (v == mBtEnterIn) {
            intent.setClass(this, NannyMainActivity.class);
            startActivity(intent);
            // Entering finishes this screen so it is not left under the main screen; the other two
            // targets keep it on the stack.
            finish();
        } else if (v == mTvPushResume) {
            intent.setClass(this, NannyPushResumeActivity.class);
            startActivity(intent);
        } else if (v == mTvResumeDetail) {
            intent.setClass(this, NannyResumeDetailActivity.class);
            startActivity(intent);
        }
    }

    /**
     * request the nanny audit information
     * @return         body object
     */
    private JSONObject requestNannyAuditStatus(String phone) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("MobileNo", phone);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Build and send the request for the user audit information
     *
     * @param body the request body
     */
    public void responseNannyAuditFromServer(JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The operation name "UserDateDetail" identifies this request on the shared endpoint.
        hiaYiParams.setRequestHeader(this, "UserDateDetail", MyApplication.getInstance().getAccount(),
                0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                // Only the first element of the "Content" array is used.
                JSONObject contentObject = jsonObject.optJSONArray("Content").optJSONObject(0);
                if (contentObject != null) {
                    JSONObject auditJsonObject = contentObject.optJSONObject("WorkflowName");
                    // Caches the WorkflowName JSON as a string on the user so refreshAuditProgress
                    // can redraw later without a request.
                    MyApplication.getInstance().getUser_2().setWorkflowState(auditJsonObject.toString());
                    setAuditProgress(null, auditJsonObject);
                }
            } else {
                showSweetDialog(this, msg);
            }
        }
    }

    /**
     * Errors show no message; onFinished still dismisses the loading dialog.
     */
    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    /**
     * set personal audit progress
     * @param auditJSON        the audit information
     * @param contentObject    the audit object
     */
    private void setAuditProgress(String auditJSON, JSONObject contentObject) {
        // Callers pass exactly one source: a parsed object is preferred, otherwise the string is
        // parsed. A JSONException is caught and the images stay as they were.
        try {
            JSONObject auditJSONObject;
            if (contentObject != null) {
                auditJSONObject = contentObject;
            } else {
                auditJSONObject = new JSONObject(auditJSON);
            }
            // optBoolean gives false for a missing key, so any absent flag shows its step as
            // waiting.
            boolean isProfile = auditJSONObject.optBoolean("PerfectA");
            boolean isAudit = auditJSONObject.optBoolean("Audit");
            boolean auditing = auditJSONObject.optBoolean("Network");
            boolean netAudit = auditJSONObject.optBoolean("NetAudit");
            setAuditProgressStatus(isProfile, isAudit, auditing, netAudit);
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * set the audit progress status
     * @param isProfile   whether has profile
     * @param isAudit     in final audit
     * @param auditing    in network pushing
     * @param netAudit    network pushing success
     */
    private void setAuditProgressStatus(boolean isProfile, boolean isAudit,
                                        boolean auditing, boolean netAudit) {
        // Example: PerfectA true and the other three false give images 0 and 1 agreed and images 2
        // to 5 waiting.
        if (isProfile) {
            mIvSteps[0].setImageResource(R.drawable.radio_agree);
            mIvSteps[1].setImageResource(R.drawable.radio_agree);
        } else {
            mIvSteps[0].setImageResource(R.drawable.wait_audit);
            mIvSteps[1].setImageResource(R.drawable.wait_audit);
        }
        if (isAudit) {
            mIvSteps[2].setImageResource(R.drawable.radio_agree);
        } else {
            mIvSteps[2].setImageResource(R.drawable.wait_audit);
        }
        if (auditing) {
            mIvSteps[3].setImageResource(R.drawable.radio_agree);
            mIvSteps[4].setImageResource(R.drawable.radio_agree);
        } else {
            mIvSteps[3].setImageResource(R.drawable.wait_audit);
            mIvSteps[4].setImageResource(R.drawable.wait_audit);
        }
        // The detail link and description change only on the true branch and are not restored in
        // the else branch, so once shown as done they stay that way for this screen.
        if (netAudit) {
            mIvSteps[5].setImageResource(R.drawable.radio_agree);
            mTvResumeDetail.setVisibility(View.GONE);
            ((TextView)findViewById(R.id.desTextView)).setText(R.string.title_hint_audit_done);
        } else {
            mIvSteps[5].setImageResource(R.drawable.wait_audit);
        }
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * POSTING runs on whatever thread posted the event, hence runOnUiThread below. Priority 1
     * delivers it before default-priority subscribers on the same posting thread.
     */
    @Subscribe(priority = 1, threadMode = ThreadMode.POSTING)
    public void refreshAuditProgress(Integer what) {
        // Integer events with any other value are ignored.
        if (what == 10000) {
            runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    // Redraws from the cached workflow string; an empty cache leaves the images
                    // unchanged.
                    String workflowState = MyApplication.getInstance().getUser_2().getWorkflowState();
                    if (!TextUtils.isEmpty(workflowState)) {
                        setAuditProgress(workflowState, null);
                    }
                }
            });
        }
    }
}
