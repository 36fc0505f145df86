/*
 * Shows the signed-in user's settings screen. onCreate reads the user type from the application,
 * wires each row to onClick, and fills in the account name from the profile database. It hides the
 * scan row when a bound code is already stored. Tapping scan opens a capture screen for a result;
 * a non-empty decoded value is reduced by StringUtils.getMerryCode, kept in mBindMerryCode and
 * posted to the server, and a Status 1 reply copies that code onto the in-memory user and hides
 * the scan row. Logout is confirmed in a dialog before the session is torn down and the login
 * screen opened.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.sharesdk.ShareManager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.LocationService;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

public class SettingActivity extends BaseActivity implements View.OnClickListener {

	private TextView accountTextView;
	private RelativeLayout scanRelativeLayout;
	//扫码请求码
	private final static int REQUEST_CODE_SCAN = 3;
	//扫描二维码返回字段
	private static final String DECODED_CONTENT_KEY = "codedContent";
	
	/**
	 * User type read once in onCreate; it selects the profile database rows and is sent in the
	 * bind request header.
	 */
	private int userType;
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_setting);
		// Must be read before showUserInfo, because getUserInfo passes it to the database helper.
		userType = MyApplication.getInstance().getUserType();
		initView();
		// Runs after initView so accountTextView and scanRelativeLayout are already bound.
		showUserInfo();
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
	}

	@Override
	public String analyticsName() {
		return getString(R.string.nav_title_profile);
	}

	@Override
	public void initView() {
		TextView titleText = ((TextView) findViewById(R.id.titleTextView));
		titleText.setText(getResources().getString(R.string.nav_title_profile));
		findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
		
		accountTextView = ((TextView) findViewById(R.id.accountTextView));
		//扫一扫
		scanRelativeLayout = ((RelativeLayout) findViewById(R.id.scanlayout));
		scanRelativeLayout.setOnClickListener(this);
		//版本号
		TextView versionCodeTextView = ((TextView) findViewById(R.id.versionCodeTextView));
		versionCodeTextView.setText(CommonUtils.getVersionName(this));
		//基本信息
		findViewById(R.id.profile_layout).setOnClickListener(this);
		//订单
		findViewById(R.id.order_layout).setOnClickListener(this);
		//优惠码
		findViewById(R.id.merry_code_layout).setOnClickListener(this);
		//账号安全
		findViewById(R.id.security_layout).setOnClickListener(this);
		//分享
		findViewById(R.id.shareLayout).setOnClickListener(this);
		//评论
		findViewById(R.id.commentLayout).setOnClickListener(this);
		//关于
		findViewById(R.id.aboutLayout).setOnClickListener(this);
		//退出
		findViewById(R.id.logout_Layout).setOnClickListener(this);
	}
	
	@Override
	public void onClick(View v) {
		// Most entries copy the intent this screen was started with, so any extras it arrived
		// with are passed on to the next screen. The scan entry builds a fresh intent instead.
		Intent intent = new Intent(getIntent());
		switch (v.getId()) {
		case R.id.security_layout:
			intent.setClass(this, SecurityActivity.class);
			startActivity(intent);
			break;
		case R.id.profile_layout:
			intent.setClass(this, EmployerEditProfileActivity.class);
			// A boolean true under "data2" is added on top of the copied extras for the profile
			// editor.
			intent.putExtra("data2", true);
			startActivity(intent);
			break;
		case R.id.merry_code_layout:
			intent.setClass(this, CouponActivity.class);
			startActivity(intent);
			break;
		case R.id.scanlayout:
			intent = new Intent(this,CaptureActivity.class);
			// The decoded text comes back in onActivityResult under REQUEST_CODE_SCAN.
			startActivityForResult(intent, REQUEST_CODE_SCAN);
			break;
		case R.id.shareLayout:
			shareText();
			break;
		case R.id.commentLayout:
			CommonUtils.CommentAppInStore(this);
			break;
		case R.id.aboutLayout:
			intent.setClass(this, WebViewActivity.class);
			intent.putExtra("data", getString(R.string.nav_title_about));
			intent.putExtra("data2", "http://web.example/abouth5.html");
			startActivity(intent);
			break;
		case R.id.logout_Layout:
			showLogoutDialog();
			break;
		case R.id.order_layout:
			intent.setClass(this, EmployerOrderActivity.class);
			startActivity(intent);
			break;
		default:
			break;
		}
	}
	
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled capture screen returns without sending any request.
		if (resultCode == RESULT_OK) {
			String merryCode = null;
			switch (requestCode) {
			case REQUEST_CODE_SCAN:
				if (data != null) {
					merryCode = data.getStringExtra(DECODED_CONTENT_KEY);
					// An empty or missing decoded string sends nothing; otherwise the value is
					// reduced by StringUtils.getMerryCode before it is wrapped in the request
					// body.
					if (!TextUtils.isEmpty(merryCode)) {
						//校验扫描到的码
						responseCheckMerryCodeFromServer("https://api.example:8707/HYInterface/hy/Auntie", requestCheckMerryCode(StringUtils.getMerryCode(merryCode)));
					}
				}
				break;
			default:
				break;
			}
		}
	}
	
	/**
	 * Builds the body {"MerryCode": code} and also stores the code in mBindMerryCode, so onSuccess
	 * can copy it onto the user once the server accepts it. If put throws, the stack trace is
	 * printed and the object is returned without the key.
	 */
	private JSONObject requestCheckMerryCode(String merryCode) {
		JSONObject contentObject = null;
		try {
			contentObject = new JSONObject();
			contentObject.put("MerryCode", merryCode);
			mBindMerryCode = merryCode;
		} catch (Exception e) {
			e.printStackTrace();
		}
		return contentObject;
	}
	
	/**
	 * 绑定扫描到的码
	 * @param url
	 * @param body
	 */
	public void responseCheckMerryCodeFromServer(String url, JSONObject body) {
		HiaYiParams hiaYiParams = new HiaYiParams();
		hiaYiParams.setUri(url);
		// String.valueOf turns a null body into the text "null" instead of throwing.
		hiaYiParams.setBodyContent(String.valueOf(body));
		// The header carries the operation name, the account from the application and this
		// screen's user type; this activity is passed as the callback receiver for the reply.
		hiaYiParams.setRequestHeader(this, "CodeBingMerryCode", MyApplication.getInstance().getAccount(), userType);
		HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
	}
	
	/**
	 * Code last placed in a bind request; it is read only when a Status 1 reply arrives.
	 */
	private String mBindMerryCode;
	
	@Override
	public void onSuccess(HiaYiResponse result) {
		if (result != null && result.getContent() != null) {
			JSONObject jsonObject = result.getContent();
			// Status 1 means the bind succeeded; any other value shows the server's "Meg" text in
			// a dialog.
			int requestCode = jsonObject.optInt("Status");
			String msg = jsonObject.optString("Meg");
			if (requestCode == 1) {
				UserInfo userInfo = MyApplication.getInstance().getUser_2();
				if (userInfo != null) {
					userInfo.setBindMerryCode(mBindMerryCode);
				}
				// The row is hidden whether or not an in-memory user was found to update.
				scanRelativeLayout.setVisibility(View.GONE);
			} else {
				showSweetDialog(this,msg);
			}
		}
	}
	
	@Override
	public void onError(HiaYiResponse result, String message) {
	}

	@Override
	public void onFinished() {
		
	}

	private void showLogoutDialog(){
		new SweetAlertDialog(this)
				.setTitleText(getString(R.string.hint))
				.setContentText(getString(R.string.hint_switch))
				.setCancelText(getString(R.string.cancel))
				.setConfirmText(getString(R.string.confirm))
				.showCancelButton(true)
				.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
					@Override
					public void onClick(SweetAlertDialog sDialog) {
					// Logout order: stop location, re-register push with "*", clear the login flag,
					// report RESULT_OK to the caller, then open login with the phone number prefilled.
					stopLocationService();
					XGPushManager.registerPush(SettingActivity.this,"*");
					changeLoginState(false);
					setResult(RESULT_OK);
					sDialog.dismiss();
					Intent intent = new Intent(SettingActivity.this, LoginActivity.class);
					UserInfo userInfo = MyApplication.getInstance().getUser_2();
					if (userInfo != null) {
						intent.putExtra("data", userInfo.getPhone());
					}
					startActivity(intent);
					// The phone number is read from the cached user before clearMemoryCache runs,
					// so the login screen still receives it.
					finish();
					MyApplication.getInstance().clearMemoryCache();
					}
				})
				.show();
	}
	
	private void showUserInfo(){
		// Reads the stored login from the profile database, not the application's in-memory user.
		UserInfo userInfo = getUserInfo();
		if(!TextUtils.isEmpty(userInfo.getAccount())){
			accountTextView.setText(userInfo.getAccount());
		}
			// A stored bound code makes the scan row unnecessary, so it is hidden each time the
			// screen is created.
			if(!TextUtils.isEmpty(userInfo.getBindMerryCode())){
				scanRelativeLayout.setVisibility(View.GONE);
			}
	}
	
	/**
	 * 获取登录信息
	 * 
	 * @return
	 */
	private UserInfo getUserInfo() {
		ProfileDBHelper profileDBHelper = new ProfileDBHelper(this, userType);
		return profileDBHelper.getLoginInfo(userType);
	}
		
	/**
	 * 关闭定位服务
	 */
	private void stopLocationService(){
		Intent intent = new Intent(this, LocationService.class);
		stopService(intent);
	}
	
	private void shareText() {
		ShareManager.getInstance().showShare(this);
	}
	
	/**
	 * 返回
	 * @param view
	 */
	public void backActivity(View view) {
		finish();
    }
	
	@Override
	public void onBackPressed() {
	   super.onBackPressed();
	   finish();
	}
	
}
