/*
 * Lets the user set a withdrawal password by typing it twice. The click handler checks both
 * entries locally, then posts the password to the server with the "UpDrawPwd" action. On a success
 * status it opens AddBankCardActivity with the same password and closes itself. The password typed
 * is kept in a field between the click and the server reply, because onSuccess needs it for the
 * next screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;

import org.json.JSONObject;

/**
 * Description: 设置提现密码
 */
public class SetPassWordActivity extends BaseActivity implements View.OnClickListener {

	private TextView mTvTitle;
	private Button mBtNextStep;
	private EditText pwdEditText, pwdAgainEditText;
	/**
	 * Set on each confirm click and read in onSuccess. It must not be cleared between sending the
	 * request and receiving the reply.
	 */
	private String pwdStr;

	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_set_password);
		initView();
	}

	@Override
	public String analyticsName() {
		return getString(R.string.nav_add_bank_card);
	}

	@Override
	public void initView() {
		// The user type chooses the confirm button's background through
		// CommonUtils.setConfirmButtonBackgroundDrawable.
		int userType = MyApplication.getInstance().getUserType();

		mTvTitle = (TextView) findViewById(R.id.titleTextView);
		mTvTitle.setText(getResources().getString(R.string.nav_add_bank_card));
		findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

		pwdEditText = (EditText) findViewById(R.id.pwdEditText);
		pwdAgainEditText = (EditText) findViewById(R.id.pwdAgainEditText);
		mBtNextStep = (Button) findViewById(R.id.bt_dutyconfirm);
		CommonUtils.setConfirmButtonBackgroundDrawable(mBtNextStep,
				userType);
		mBtNextStep.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {

		if (v == mBtNextStep) {
			pwdStr = pwdEditText.getText().toString();
			String pwdAgain = pwdAgainEditText.getText().toString();
			// The request goes out only if checkInput passes. Otherwise a dialog explains the
			// problem and nothing is sent.
			if (checkInput(pwdStr,pwdAgain)){
				responseSetPwdFromServer("https://www.service.example:8707/HYInterface/hy/Order", requestSetPwd(pwdStr));
			}
		}
	}

	/**
	 * The checks run in order and only the first failure is shown. First the password must have at
	 * least 6 characters, then the second entry must be non-empty, then both must match exactly.
	 * Example: "12345" fails the length check; "123456" with "123457" fails only the match check.
	 */
	private boolean checkInput(String pwd, String pwdAgain) {
		Boolean isRight = false;
		if (TextUtils.isEmpty(pwd) || pwd.length() < 6){
			showSweetDialog(this,getString(R.string.hint_input_set_password));
		}else if (TextUtils.isEmpty(pwdAgain)){
			showSweetDialog(this,getString(R.string.hint_set_password_again));
		}else if (!pwd.equals(pwdAgain)){
			showSweetDialog(this,getString(R.string.hint_password_different));
		}else{
			isRight = true;
		}
		return isRight;
	}

	private JSONObject requestSetPwd(String pwdStr) {

		JSONObject jsonObject = null;

		try {
			jsonObject = new JSONObject();
			// The body is {"DrawPwd": password}. If building it throws, the method returns
			// whatever was assigned before the failure.
			jsonObject.put("DrawPwd",pwdStr);
		} catch (Exception e) {
			e.printStackTrace();
		}
		return jsonObject;
	}

	public void responseSetPwdFromServer(String url, JSONObject body) {

		HiaYiParams hiaYiParams = new HiaYiParams();
		hiaYiParams.setUri(url);
		hiaYiParams.setBodyContent(String.valueOf(body));
		// The header names the "UpDrawPwd" action for the current account. The reply comes back
		// through this activity's onSuccess.
		hiaYiParams.setRequestHeader(this, "UpDrawPwd", MyApplication.getInstance().getAccount(), 0);
		HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);

	}

	@Override
	public void onSuccess(HiaYiResponse result) {
		if (result != null && result.getContent() != null) {

			JSONObject jsonObject;
			jsonObject = result.getContent();
			int responseCode = jsonObject.optInt("Status");
			String responseMeg = jsonObject.optString("Meg");
			// Status 1 moves on to adding a bank card with the password as the "data" extra.
			// finish removes this screen so Back does not return to it. Any other status shows the
			// server's "Meg" text and keeps the entries.
			if (responseCode == 1) {
				Intent intent = new Intent(this, AddBankCardActivity.class);
				intent.putExtra("data",pwdStr);
				startActivity(intent);
				finish();
			} else {
				showSweetDialog(this, responseMeg);
			}
		}
	}

	@Override
	public void onError(HiaYiResponse mTResult, String errorCodeCanNotDisplay) {

	}

	@Override
	public void onFinished() {

	}

	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}

	public void backActivity(View view) {
        finish();
    }
}
