/*
 * Edits one employer profile field and sends it to the server. The intent carries the screen title
 * as "data", the JSON key to send as "data2" and the current value as "data3", and its flags say
 * which kind of field it is. The flags decide both the input style and the validation. On save,
 * the keyboard is hidden, the text is trimmed and checked, and a request with the action
 * "UpEmployer" is posted. Only a reply with Status 1 returns RESULT_OK with the new value under
 * "data" and closes the screen. Any other reply keeps the screen open and shows the server's
 * message.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.InputFilter;
import android.text.InputType;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.Validator;

import org.json.JSONObject;

/**
 * 个人信息-编辑详细资料
 */
public class ModifyProfileActivity extends BaseActivity {
    private TextView titleTextView, saveTextView;
    private EditText editText;
    /**
     * Holds the field kind taken from the intent flags. It is compared with
     * NewEmployerEditProfileActivity's constants, and any other value, including the default 0,
     * means free text.
     */
    private int REQUEST_CODE = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_profile);
        //初始化控件
        initView();
        //显示原始数据
        showOriginalData();
        //监听保存按钮
        findViewById(R.id.rightTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.hideSoftInputShow(ModifyProfileActivity.this);
                // Trimming first means input made only of spaces counts as empty.
                String data = String.valueOf(editText.getText()).trim();
                if (checkInput(data)) {
                    // The JSON key comes from the "data2" extra, so the caller decides which
                    // profile field is updated.
                    responseEmployerFromServer("https://api.example:8707/HYInterface/hy/Auntie", requestModifyData(getIntent().getStringExtra("data2"), data), data);
                }
            }
        });
    }

    @Override
    public String analyticsName() {
        return null;
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();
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
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    public void backActivity(View view) {
        this.finish();
    }

    @Override
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        editText = (EditText) findViewById(R.id.editText);
        saveTextView = (TextView) findViewById(R.id.rightTextView);
        saveTextView.setVisibility(View.VISIBLE);
        saveTextView.setText(getString(R.string.save));
    }

    /**
     * 设置原始数据
     */
    private void showOriginalData() {
        Intent intent = getIntent();
        if (intent != null) {
            titleTextView.setText(String.valueOf(getIntent().getStringExtra("data")));
            String original = intent.getStringExtra("data3");
            // The field kind is taken from the intent flags rather than from an extra.
            REQUEST_CODE = intent.getFlags();
            setEditTextInputStyle(REQUEST_CODE);//根据类型设置输入方式
            if (!TextUtils.isEmpty(original)) {
                editText.setText(original);
            }
        }
    }

    /**
     * 根据判断的类型不同，设置输入长度、输入方式
     */
    private void setEditTextInputStyle(int flag) {
        switch (flag) {
            // The ID-card case allows at most 18 characters. The visible-password variation shows
            // the text as typed.
            case NewEmployerEditProfileActivity.REQUEST_CODE_IDENTIFY:
                //只能输入18字
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(18)});
                editText.setInputType(InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_VARIATION_VISIBLE_PASSWORD);
                break;
            case NewEmployerEditProfileActivity.REQUEST_CODE_CONTACT_PHONE:
                // The phone case uses the phone keypad and allows at most 11 characters.
                editText.setInputType(InputType.TYPE_CLASS_PHONE);
                //只能输入11位手机号码
                editText.setFilters(new InputFilter[]{new InputFilter.LengthFilter(11)});
                break;
        }
    }

    /**
     * 验证用户信息
     *
     * @param info 输入资料
     */
    private boolean checkInput(String info) {
        boolean isSuccess = false;
        // Rules: empty input is always rejected. An ID-card field must pass Validator.isIDCard. A
        // phone field must be exactly 11 characters, so a 10-character entry is rejected, and only
        // its length is checked here. Any other field kind is accepted once it is not empty.
        if (TextUtils.isEmpty(info)) {
            showSweetDialog(this, getString(R.string.hint_no_empty));
        } else {
            //身份验证
            if (REQUEST_CODE == NewEmployerEditProfileActivity.REQUEST_CODE_IDENTIFY) {
                if (!Validator.isIDCard(info)) {
                    showSweetDialog(this, getString(R.string.hint_identify_error));
                } else {
                    isSuccess = true;
                }
            } else if (REQUEST_CODE == NewEmployerEditProfileActivity.REQUEST_CODE_CONTACT_PHONE) {
                if (!(info.length() == 11)) {
                    showSweetDialog(this, getString(R.string.hint_correct_phone));
                } else {
                    isSuccess = true;
                }
            } else {
                isSuccess = true;
            }
        }
        return isSuccess;
    }

    /**
     * 修改雇主信息入参
     */
    private JSONObject requestModifyData(String request, String data) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // The key is the caller's field name and the value is the trimmed text, for example a
            // key k with value v becomes {"k":"v"}. If put throws, the object already created is
            // returned without that key.
            contentObject.put(request, data);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 修改雇主信息
     */
    public void responseEmployerFromServer(String url, JSONObject sb, final String modifyStr) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(url);
        params.setBodyContent(String.valueOf(sb));
        // The user type in the header is always 1 here, not the value stored in the application.
        params.setRequestHeader(ModifyProfileActivity.this, "UpEmployer", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        //修改雇主信息成功
                        ModifyProfileActivity.this.setResult(RESULT_OK, new Intent().putExtra("data", modifyStr));
                        ModifyProfileActivity.this.finish();
                    } else {
                        showSweetDialog(ModifyProfileActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                // Network errors keep the screen open and show the error text, so the user can try
                // saving again.
                showSweetDialog(ModifyProfileActivity.this, message);
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * The save request uses its own callback, so these activity-level callbacks receive nothing.
     */
    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {

    }
}
