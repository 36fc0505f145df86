/*
 * Binds the employer's account to a shop code typed by hand. The code is checked for emptiness,
 * sent with the CodeBingMerryCode header, and kept in mBindMerryCode until the reply arrives.
 * BaseActivity's onSuccess, onError and onFinished callbacks then show the server's message. A
 * Status of 1 also records the code on the in-memory user and closes the screen once the dialog is
 * tapped.
 */
package cn.com.melvono.hiayi.activity;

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
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;

import org.json.JSONObject;

/**
 * 绑定门店: binds the shop code the user types (CodeBingMerryCode, as the settings screens do for
 * a scanned code).
 */
public class BindShopActivity extends BaseActivity {

    private EditText codeEditText;
    /**
     * Holds the last code sent, because the reply does not echo it back; onSuccess copies it into
     * the user only after the server accepts it.
     */
    private String mBindMerryCode;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_bind_shop);
        initView();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_bind_shop);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.nav_title_bind_shop));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        codeEditText = (EditText) findViewById(R.id.codeEditText);
        findViewById(R.id.commitTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // String.valueOf turns a null Editable into the text "null" rather than throwing.
                // trim means a code of only spaces counts as empty.
                String code = String.valueOf(codeEditText.getText()).trim();
                if (TextUtils.isEmpty(code)) {
                    showSweetDialog(BindShopActivity.this, getString(R.string.hint_input_shop_code));
                } else {
                    responseBindMerryCodeFromServer(code);
                }
            }
        });
    }

    private void responseBindMerryCodeFromServer(String merryCode) {
        JSONObject contentObject = new JSONObject();
        try {
            // put only throws for a null key or a non-finite number, so the catch is not expected
            // to run. A null code never gets here, because the empty check comes first.
            contentObject.put("MerryCode", merryCode);
            mBindMerryCode = merryCode;
        } catch (Exception e) {
            e.printStackTrace();
        }
        showLoadingDialog(getString(R.string.hint_loading));
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://api.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(contentObject));
        // The account comes from MyApplication, so this assumes someone is signed in. The last
        // argument is 1 here, while the contract query screen passes 0.
        hiaYiParams.setRequestHeader(this, "CodeBingMerryCode", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            String msg = jsonObject.optString("Meg");
            // optInt gives 0 when Status is missing, so a reply without it falls through to the
            // failure dialog.
            if (jsonObject.optInt("Status") == 1) {
                // getUser_2 reloads only the phone and name from the saved login row. The bind
                // code set here lives only on the in-memory UserInfo, until setNannyAccount or
                // clearMemoryCache drops that object.
                UserInfo userInfo = MyApplication.getInstance().getUser_2();
                if (userInfo != null) {
                    userInfo.setBindMerryCode(mBindMerryCode);
                }
                showSweetDialog(this, msg, new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // The screen closes only after the user dismisses the success dialog, so
                        // the message is seen first.
                        sDialog.dismiss();
                        finish();
                    }
                });
            } else {
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {
        // Runs after success or error alike, closing the loading dialog opened before the request.
        dismissDialog();
    }

    public void backActivity(View view) {
        finish();
    }
}
