/*
 * Asks the user for a password and sends it to the server in one of two modes, chosen by the
 * boolean "data" extra. In withdrawal mode the labels switch to the withdrawal password, and the
 * request carries the bank id and amount from the "data2" and "data3" extras; success posts a
 * Result event and closes the screen. Otherwise it checks the login password, using the stored
 * user's phone as the login name, and on success opens SetPassWordActivity. Withdrawal replies go
 * through this activity's own callback methods, while the login and nanny-confirm requests use
 * anonymous callbacks.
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
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

/**
 * 登录密码验证页面
 * 
 */
public class VerifyIdentityActivity extends BaseActivity implements View.OnClickListener {
	
	private TextView mTvTitle;
	private Button mBtNextStep;
	
	private TextView usernameTextView;
	private EditText pwdEditText;
	private TextView pwdLabelTextView;
	private TextView hintTitleTextView;
	
	/**
	 * Set once from the intent in onCreate before initView and updateUI run; every later choice
	 * between withdrawal and login verification reads it.
	 */
	private boolean isVerifyWithdrawalPwd;
	/**
	 * Bank id and amount are used only in withdrawal mode and stay null if the extras are missing.
	 */
	private String mBankId;
	private String  mWithdraw;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_verify_identity);
		Intent intent  = getIntent();
		if ( intent != null ) {
			// A missing intent or extra leaves the screen in login-password mode.
			isVerifyWithdrawalPwd = intent.getBooleanExtra("data", false);
			mBankId  = intent.getStringExtra("data2");
			mWithdraw  = intent.getStringExtra("data3");
		}
		initView();
		// updateUI must follow initView because it writes to the views initView looks up, and in
		// withdrawal mode it replaces the title initView sets.
		updateUI();
	}
	
	@Override
	public String analyticsName() {
		return getString(R.string.nav_add_bank_card);
	}
	
	@Override
	public void initView() {
		int  userType  = MyApplication.getInstance().getUserType();
		mTvTitle = (TextView) findViewById(R.id.titleTextView);
		mTvTitle.setText(getResources().getString(R.string.nav_add_bank_card));

		findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
		
		hintTitleTextView = (TextView) findViewById(R.id.hintTitleTextView);
		usernameTextView = (TextView) findViewById(R.id.usernameTextView);
		pwdLabelTextView = (TextView) findViewById(R.id.pwdLabelTextView);
		pwdEditText = (EditText) findViewById(R.id.pwdEditText);
		
		mBtNextStep = (Button) findViewById(R.id.bt_dutyconfirm);
		CommonUtils.setConfirmButtonBackgroundDrawable(mBtNextStep, userType);
		mBtNextStep.setOnClickListener(this);
	}

	private void updateUI () {
		
		UserInfo  user  = MyApplication.getInstance().getUser_2();
		// If no user is stored, the name field keeps the text from the layout.
		if ( user != null ) {
			usernameTextView.setText(user.getName());
		}
		
		if (isVerifyWithdrawalPwd) {
			hintTitleTextView.setText(R.string.hint_title_input_withdrawal_password);
			pwdLabelTextView.setText(R.string.withdrawal_pwd);
			pwdEditText.setHint(R.string.hint_input_withdrawal_password);
			mTvTitle.setText(R.string.nav_title_withdrawal_pwd);
		}
	}
	
	@Override
	public void onClick(View v) {
		if (v == mBtNextStep) {

			String pwd  = pwdEditText.getText().toString();
			// The login name stays empty when no user is stored; otherwise it becomes the stored
			// user's phone.
			String userName  = "";
			if ( MyApplication.getInstance().getUser_2() != null ) {
				 userName  = MyApplication.getInstance().getUser_2().getPhone();
			}
			
			// Nothing is sent when the field is empty; checkInput shows the hint that matches the
			// current mode instead.
			if (checkInput(pwd)) {
				if (isVerifyWithdrawalPwd) {
					//提现申请
					responseWithdrawFromServer("https://www.service.example:8707/HYInterface/hy/Order",  requestWithdrawCoupon(pwd));
				} else {
					//登录密码验证
					responseLoginFromServer("https://www.service.example:8707/HYInterface/hy/Auntie",  requestLogin(userName, pwd));
				}
			}
		}
	}

	private boolean checkInput(String pwd) {
		boolean result = true;
		if(TextUtils.isEmpty(pwd)){
			if (isVerifyWithdrawalPwd) {
				showSweetDialog(this, getString(R.string.hint_input_withdrawal_password));
			} else {
				showSweetDialog(this, getString(R.string.hint_input_login_password));
			}
			result = false;
		}
		return result;
	}
	
	/**
	 * 验证保姆确认责任
	 */
	public void responseNannyWorkConfirmFromServer(String action) {
		// Posts without a body, using user type 0 in the header whatever the logged-in type is,
		// then shows the server's message in a dialog whose style depends on the status. Errors
		// are ignored.
		HiaYiParams hyParams = new HiaYiParams();
		hyParams.setUri(action);
		hyParams.setRequestHeader(this, "SubmitConfirm", MyApplication.getInstance().getAccount(), 0);
		HttpXUtils3Manager.postHttpRequest(hyParams, new XUtils3Callback(){

			@Override
			public void onSuccess(HiaYiResponse result) {
				if (result != null && result.getContent() != null) {
					final JSONObject content = result.getContent();
						int requestCode  = content.optInt("Status");
						String  msg  = content.optString("Meg");
						// dialog type: 0 by default, 2 on success
						int  type  = 0;
						if (requestCode == 1) {
							type  = 2;
						}
						SweetAlertDialog alertDialog  = new SweetAlertDialog(VerifyIdentityActivity.this, type);
						alertDialog.setTitleText(getString(R.string.hint));
						alertDialog.setContentText(msg);
						alertDialog.setConfirmText(getString(R.string.button_confirm));
						alertDialog.show();
				}
			}

			@Override
			public void onError(HiaYiResponse response, String message) {
				
			}

			@Override
			public void onFinished() {

			}});
	}
	
	/**
	 * Builds the login-check body; Type is the current user type, sent as a string.
	 */
	private JSONObject requestLogin(String account , String password){
		JSONObject contentObject = null;
		try  
		{  
			contentObject = new JSONObject();
			contentObject.put("LoginName", account);
			contentObject.put("PassWord", password);
			contentObject.put("MerryCode", "");
			contentObject.put("Type", String.valueOf(MyApplication.getInstance().getUserType()));
			
		}  
		catch(Exception e)  
		{  
			e.printStackTrace();  
		}  
		return contentObject;
	}
	/**
	 * 登录密码验证
	 */
	public void responseLoginFromServer(String action, JSONObject params) {
		// The reply is handled by the anonymous callback below rather than by this activity's
		// onSuccess, which belongs to the withdrawal request.
		HiaYiParams hyParams = new HiaYiParams();
		hyParams.setUri(action);
		hyParams.setBodyContent(String.valueOf(params));
		hyParams.setRequestHeader(this, "UserLogin", MyApplication.getInstance().getAccount(), MyApplication.getInstance().getUserType());
		HttpXUtils3Manager.postHttpRequest(hyParams, new XUtils3Callback(){

			@Override
			public void onSuccess(HiaYiResponse result) {
				if (result != null && result.getContent() != null) {
					final JSONObject content = result.getContent();
					int requestCode  = content.optInt("Status");
					String  msg  = content.optString("Meg");
					// On status 1 the password is accepted, and this screen finishes so that going
					// back from the password setup screen does not return here.
					if (requestCode == 1) {
						//跳转到修改密码
						Intent intent = new Intent(VerifyIdentityActivity.this, SetPassWordActivity.class);
						startActivity(intent);
						finish();
					} else {
						showSweetDialog(VerifyIdentityActivity.this, msg);
					}
				}
			}

			@Override
			public void onError(HiaYiResponse response, String message) {
				showSweetDialog(VerifyIdentityActivity.this, message);
			}

			@Override
			public void onFinished() {
				dismissDialog();
			}});
	}
	
	/**
	 * Body of the withdrawal request; Total is the amount string passed in through "data3", sent
	 * unchanged.
	 */
	private JSONObject requestWithdrawCoupon(String drawPwd){
		JSONObject contentObject = null;
		try  
		{  
			contentObject = new JSONObject();
			contentObject.put("BankID", mBankId);
			contentObject.put("DrawPwd", drawPwd);
			contentObject.put("Total", mWithdraw);
		}  
		catch(Exception e)  
		{  
			e.printStackTrace();  
		}  
		return contentObject;
	}
	
	/**
	 * 提现
	 */
	public void responseWithdrawFromServer(String action, JSONObject params) {
		// This activity is the callback, so the withdrawal reply reaches onSuccess, onError and
		// onFinished below.
		HiaYiParams hyParams = new HiaYiParams();
		hyParams.setUri(action);
		hyParams.setBodyContent(String.valueOf(params));
		hyParams.setRequestHeader(this, "AddDrawMerry", MyApplication.getInstance().getAccount(), MyApplication.getInstance().getUserType());
		HttpXUtils3Manager.postHttpRequest(hyParams,  this);
	}
	
	@Override
	public void onSuccess(HiaYiResponse result) {
		if (result != null && result.getContent() != null) {
			final JSONObject content = result.getContent();
			int requestCode  = content.optInt("Status");
			String  msg  = content.optString("Meg");
			// On success, posting the Result with code 6 on the default EventBus and finishing
			// both wait for the user to confirm the dialog.
			if (requestCode == 1) {
				showSweetDialog(this, msg, new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sweetAlertDialog) {
						EventBus.getDefault().post(new Result(6));
						sweetAlertDialog.dismiss();
						finish();
					}
				});
			} else {
				showSweetDialog(this, msg);
			}
		}
	}
	@Override
	public void onError(HiaYiResponse response, String message) {
		// Shows the error message passed to the callback; the request is not retried.
		showSweetDialog(this, message);
	}
	
	@Override
	public void onFinished() {
		// Closes any loading dialog after both success and failure of the withdrawal request.
		dismissDialog();
	}
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
		finish();
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void backActivity(View view) {
		finish();
	}
	
}
