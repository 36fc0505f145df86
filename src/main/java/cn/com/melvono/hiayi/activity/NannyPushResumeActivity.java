/*
 * Lets the logged-in user take their resume offline, based on the JSON workflow-state string
 * stored on the application's user object. The two buttons read the "Network" flag from that
 * state. When it is set, one button opens a confirmation dialog whose confirm action posts an
 * "AuntieOffline" request with the user's phone number, and the other only shows a hint. When it
 * is unset, one button shows a hint and the other opens SalaryActivity2. The request uses this
 * activity as its callback. On a success status, onSuccess rewrites the local workflow flags and
 * work state, posts an EventBus event and turns the same dialog object into a success alert.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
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

public class NannyPushResumeActivity extends BaseActivity implements View.OnClickListener {
    private TextView mTvTitle;
    private ImageButton mIbBack;
    private Button mBtNotWork;
    private Button mBtAlreadyWork;
    /**
     * Holds the most recently created dialog: onSuccess and onError act on whatever this points
     * to, so a hint dialog shown after the confirmation dialog replaces it here.
     */
    private SweetAlertDialog dialog;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hiayi_activity_pushresume);
        initView();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_pushresume);
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.titleTextView);
        mTvTitle.setText(getResources().getString(R.string.nav_title_pushresume));
        mIbBack = (ImageButton) findViewById(R.id.backImageView);
        mIbBack.setVisibility(View.VISIBLE);

        mBtNotWork = (Button) findViewById(R.id.bt_not_work);
        // Only the not-working button gets a background chosen by the application's user type; the
        // other button keeps its layout styling.
        CommonUtils.setConfirmButtonBackgroundDrawable(mBtNotWork,MyApplication.getInstance().getUserType());
        mBtNotWork.setOnClickListener(this);

        mBtAlreadyWork = (Button) findViewById(R.id.bt_already_work);
        mBtAlreadyWork.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Both buttons test the same flag in opposite directions. While it is true, only "already
        // working" leads to a server call. While it is false, only "not working" leads anywhere
        // beyond a hint, namely SalaryActivity2.
        if(v == mBtAlreadyWork){
            if(isNetwork()) {
                showRemoveResumeDialog();
            } else {
                showHintDialog(getString(R.string.hint_resume_down));
            }

        } else if(v == mBtNotWork){
            if(isNetwork()){
                showHintDialog(getString(R.string.hint_resume_up));
            } else {
                Intent intent = new Intent(this, SalaryActivity2.class);
                startActivity(intent);
            }
        }
    }

    /**
     * Parses the workflow-state string again on every call and returns its "Network" value; an
     * empty string, unparsable JSON or a missing key all give false.
     */
    private boolean isNetwork(){
        String workFlowState = MyApplication.getInstance().getUser_2().getWorkflowState();
        JSONObject json;
        if(!TextUtils.isEmpty(workFlowState)){
            try {
                json = new JSONObject(workFlowState);
                return json.optBoolean("Network");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Same parsing as isNetwork but reads "NetAudit"; its only use is choosing which confirmation
     * text the removal dialog shows.
     */
    private boolean isNetAudit(){
        String workFlowState = MyApplication.getInstance().getUser_2().getWorkflowState();
        JSONObject json;
        if(!TextUtils.isEmpty(workFlowState)){
            try {
                json = new JSONObject(workFlowState);
                return json.optBoolean("NetAudit");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
        return false;
    }

    /**
     * Writes the same value into both "Network" and "NetAudit", so later isNetwork and isNetAudit
     * calls return it. If the stored state is empty or fails to parse, the JSON stays unchanged,
     * but the work state below is still set and the event is still posted.
     */
    private void refreshNetWorkStatus(boolean network){
        UserInfo userInfo = MyApplication.getInstance().getUser_2();
        String workFlowState = userInfo.getWorkflowState();
        JSONObject json;
        try {
            if(!TextUtils.isEmpty(workFlowState)){
                json = new JSONObject(workFlowState);
                json.put("Network", network);
                json.put("NetAudit", network);
                userInfo.setWorkflowState(json.toString());
            }
        } catch (Exception e) {
            e.printStackTrace();
        }

        if(network){
            userInfo.setWorkState(1);
        } else {
            userInfo.setWorkState(3);
        }
        // Posted after both local updates, so subscribers on the default EventBus observe the new
        // values when they handle the Integer event.
        EventBus.getDefault().post(10000);
    }

    private void showHintDialog(String content) {
        Resources mResources = getResources();
        dialog = new SweetAlertDialog(this);
        dialog.setTitleText(mResources.getString(R.string.hint));
        dialog.setContentText(content);
        dialog.setConfirmText(mResources.getString(R.string.button_confirm));
        dialog.show();
    }

    private void showRemoveResumeDialog() {
        Resources mResources = getResources();
        dialog = new SweetAlertDialog(this);
        dialog.setTitleText(mResources.getString(R.string.hint));
        if(isNetAudit()){
            dialog.setContentText(mResources.getString(R.string.hint_remove_resume1));
        } else {
            dialog.setContentText(mResources.getString(R.string.hint_remove_resume));
        }
        dialog.setCancelText(mResources.getString(R.string.cancel));
        dialog.setConfirmText(mResources.getString(R.string.confirm));
        // The confirm listener does not dismiss the dialog: it stays open during the request so
        // onSuccess can change it in place. With no user object, nothing is sent and the dialog
        // simply stays open.
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                UserInfo userInfo = MyApplication.getInstance().getUser_2();
                if (userInfo != null) {
                    responseRemoveNannyResumeFromServer("https://www.service-host.example:8707/HYInterface/hy/Auntie", requestRemoveNannyResume(userInfo.getPhone()));
                }
            }
        });
        dialog.show();
    }

    /**
     * With org.json, putting a null phone removes the key, so a missing phone yields an empty
     * object rather than a null MobileNo field.
     */
    private JSONObject requestRemoveNannyResume(String phone) {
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
     * Passes this activity as the callback, so onSuccess, onError and onFinished below handle the
     * reply; a null body would be sent as the text "null".
     */
    public void responseRemoveNannyResumeFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "AuntieOffline", MyApplication.getInstance().getAccount(),0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams,this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if(result!=null&&result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            // A missing "Status" reads as 0 and takes the failure branch, which shows the server's
            // "Meg" text in a separate dialog while leaving the confirmation dialog open.
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                // The local state is cleared before the dialog changes, so the event subscribers
                // and the success alert see the resume as offline.
                refreshNetWorkStatus(false);
                if (dialog != null) {
                    // 2: success alert type
                    dialog.changeAlertType(2);
                    dialog.setContentText(getResources().getString(R.string.hint_remove_resume_success));
                    dialog.showCancelButton(false);
                    dialog.setConfirmText(getResources().getString(R.string.button_confirm));
                    dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                        @Override
                        public void onClick(SweetAlertDialog sweetAlertDialog) {
                            sweetAlertDialog.dismissWithAnimation();
                        }
                    });
                }
            } else {
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        if (dialog != null) {
            dialog.dismissWithAnimation();
        }
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {
        // Runs after both success and error, so the base class's dismissDialog cleanup happens on
        // every completed request.
        dismissDialog();
    }

    public void backActivity(View view) {
        finish();
    }

}
