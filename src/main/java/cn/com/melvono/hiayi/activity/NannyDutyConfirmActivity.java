/*
 * Lets the user confirm with a single button press that they have started work. The button is
 * styled for the signed-in user's type and, when tapped, posts a SubmitConfirm request with the
 * account in the header and no body. The activity is passed as the request callback, and onSuccess
 * shows the server's message in a dialog whose style depends on whether Status is 1.
 */
package cn.com.melvono.hiayi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;

import com.android.hiayi.sweetdialog.SweetAlertDialog;

import org.json.JSONObject;

/**
 上岗确认
 */
public class NannyDutyConfirmActivity extends BaseActivity implements View.OnClickListener {


    private TextView mTvTitle;

    /**
     * This is the view this activity registers itself on as click listener; onClick compares the
     * source against it by reference.
     */
    private Button mBtDutyConfirm;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hiayi_activity_dutyconfirm);
        initView();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_dutyconfirm);
    }

    @Override
    public void initView() {
        mTvTitle = (TextView)findViewById(R.id.titleTextView);
        mTvTitle.setText(getResources().getString(R.string.nav_title_dutyconfirm));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        mBtDutyConfirm = (Button)findViewById(R.id.bt_dutyconfirm);
        // The button style follows the signed-in user's type rather than a fixed value.
        CommonUtils.setConfirmButtonBackgroundDrawable(mBtDutyConfirm, MyApplication.getInstance().getUserType());
        mBtDutyConfirm.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // Submits only when the click comes from the confirm button.
        if(v == mBtDutyConfirm){
            responseNannyWorkConfirmFromServer("https://api.service.example:8707/HYInterface/hy/Auntie");
        }
    }
    /**
     *提交上岗确认
     * @param url
     */
    public void responseNannyWorkConfirmFromServer( String url){
        // No body and no loading dialog are set up here; only the header carries the action name
        // and the account, so onFinished has nothing to dismiss.
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri( url);
        hiaYiParams.setRequestHeader(this, "SubmitConfirm", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }
    @Override
    public void onSuccess(HiaYiResponse result) {
        if(result != null && result.getContent() != null){
            JSONObject jsonObject = result.getContent();
            // A missing Status reads as 0. Status 1 picks the success style and any other value
            // the normal style, and both show Meg as the content.
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            // 0: normal dialog type, 2: success dialog type
            int type = 0;
            if(requestCode == 1){
                type = 2;
            }
            new SweetAlertDialog(this,type)
                    .setTitleText( getString(R.string.hint))
                    .setContentText(msg)
                    .setConfirmText( getString(R.string.button_confirm))
                    .show();

        }
    }

    @Override
    public void onError( HiaYiResponse mTResult,String message) {
    }

    @Override
    public void onFinished() {
    }

}
