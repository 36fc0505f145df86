/*
 * Settings screen for a nanny account. initView routes every row's click to one onClick
 * dispatcher, and getUserData then fills in the account name and the scan row's visibility from
 * the stored login record. Binding a code runs in a fixed order: the scan row opens a capture
 * screen, onActivityResult pulls a code from the returned text, requestCheckMerryCode builds the
 * JSON body and records the code in mBindMerryCode, and responseCheckMerryCodeFromServer posts it.
 * onSuccess then reads that same field, so the body must be built before the post. Logout
 * re-registers push, returns to the employer main screen and clears the memory cache.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.net.Uri;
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
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONObject;

/**
 * 月嫂设置
 */
public class NannySettingActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Extra key under which the capture screen hands back the decoded scan text.
     */
    private static final String DECODED_CONTENT_KEY = "codedContent";
    private RelativeLayout scanRelativeLayout;
    private ProfileDBHelper dbHelper;
    /**
     * Links the scan row's startActivityForResult to the matching branch in onActivityResult.
     */
    private final int REQUEST_CODE_SCAN = 3;
    private TextView accountTextView;

    /**
     * Shared between request building and response handling; it holds only the most recently
     * requested code, and onSuccess copies whatever value is there when a reply arrives.
     */
    private String mBindMerryCode;


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_setting);

        // Must run before getUserData, which writes into accountTextView and scanRelativeLayout
        // and would otherwise find them null.
        initView();/*初始化控件*/

        getUserData();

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
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_profile));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        accountTextView = (TextView) findViewById(R.id.accountTextView);

        scanRelativeLayout = (RelativeLayout) findViewById(R.id.scanlayout);

        scanRelativeLayout.setOnClickListener(this);

        TextView versionCodeTextView = (TextView) findViewById(R.id.versionCodeTextView);
        versionCodeTextView.setText(CommonUtils.getVersionName(this));

        findViewById(R.id.personal_layout).setOnClickListener(this);
        findViewById(R.id.profile_layout).setOnClickListener(this);

        findViewById(R.id.myorder_layout).setOnClickListener(this);
        findViewById(R.id.codemoney_layout).setOnClickListener(this);
        findViewById(R.id.security_layout).setOnClickListener(this);
        findViewById(R.id.shareLayout).setOnClickListener(this);
        findViewById(R.id.commentLayout).setOnClickListener(this);
        findViewById(R.id.aboutLayout).setOnClickListener(this);
        findViewById(R.id.logout_Layout).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        // The activity's own launch intent is reused and retargeted with setClass, so any extras
        // it arrived with travel on to the next screen; only the scan case builds a fresh intent.
        Intent intent = getIntent();
        switch (v.getId()) {
            case R.id.security_layout:
                intent.setClass(this, SecurityActivity.class);
                intent.putExtra("data", true);
                startActivity(intent);
                break;
            case R.id.profile_layout:
                intent.setClass(this, EditBProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.scanlayout:
                intent = new Intent(this, CaptureActivity.class);
                startActivityForResult(intent, REQUEST_CODE_SCAN);
                break;
            case R.id.shareLayout:
                shareText();
                break;
            case R.id.commentLayout:
                CommentAppInStore();
                break;
            case R.id.aboutLayout:
                intent.setClass(this, WebViewActivity.class);
                intent.putExtra("data", getString(R.string.nav_title_about));
                intent.putExtra("data2", "http://not.app.example/abouth5.html");
                startActivity(intent);
                break;
            case R.id.logout_Layout:
                showLogoutDialog();
                break;
            case R.id.personal_layout:
                intent.setClass(this, NannyProfileActivity.class);
                startActivity(intent);
                break;
            case R.id.myorder_layout:
                intent.setClass(this, NannyMountGuardOrderActivity.class);
                startActivity(intent);
                break;
            case R.id.codemoney_layout:
                intent.setClass(this, CouponActivity.class);
                startActivity(intent);
                break;
            default:
                break;

        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // A cancelled scan, a null result intent or empty content does nothing; only a non-empty
        // decoded string reaches the server check.
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_SCAN:
                    if (data != null) {
                        String content = data.getStringExtra(DECODED_CONTENT_KEY);
                        if (!TextUtils.isEmpty(content)) {
                            String url = "https://www.app.example:8707/HYInterface/hy/Auntie";
                            String merryCode = StringUtils.getMerryCode(content);
                            responseCheckMerryCodeFromServer(url, requestCheckMerryCode(merryCode));
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Reads login record 0. The account name replaces the layout text only when non-empty, and an
     * already stored bind code hides the scan row, so a bound account is not offered scanning
     * here.
     */
    private void getUserData() {
        createDataBaseIfNull();
        UserInfo userInfo = dbHelper.getLoginInfo(0);

        if (userInfo != null) {
            if (!TextUtils.isEmpty(userInfo.getAccount())) {
                accountTextView.setText(userInfo.getAccount());
            }

            if (!TextUtils.isEmpty(userInfo.getBindMerryCode())) {
                scanRelativeLayout.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Creates the helper on first use and reuses it on later calls.
     */
    private void createDataBaseIfNull() {
        if (dbHelper == null) {
            dbHelper = new ProfileDBHelper(this, 0);
        }
    }

    /**
     * Returns null only if building the object throws; String.valueOf then turns that into the
     * text "null" for the body. mBindMerryCode changes only after the put succeeds.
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
     * Passes this activity as the callback, so the reply arrives later through onSuccess, onError
     * and onFinished rather than as a return value.
     */
    public void responseCheckMerryCodeFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "CodeBingMerryCode", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result == null || result.getContent() == null) {
            return;
        }
        JSONObject jsonObject = result.getContent();

        // optInt yields 0 when Status is absent, so a reply without it takes the dialog branch
        // like any non-1 status.
        int requestCode = jsonObject.optInt("Status");
        String msg = jsonObject.optString("Meg");

        if (requestCode == 1) {
            // Updates only the in-memory user object; this class writes nothing back to
            // ProfileDBHelper.
            UserInfo userInfo = MyApplication.getInstance().getUser_2();
            if (userInfo != null) {
                userInfo.setBindMerryCode(mBindMerryCode);
            }

            // Hiding the row here matches what getUserData does on the next launch when a bind
            // code is found.
            scanRelativeLayout.setVisibility(View.GONE);
        } else {
            showSweetDialog(this, msg);
        }

    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {

    }

    private void showLogoutDialog() {
        new SweetAlertDialog(this)
                .setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_logout))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.confirm))
                .showCancelButton(true)
                .setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
                    @Override
                    public void onClick(SweetAlertDialog sDialog) {
                        // 反注册信鸽
                        XGPushManager.registerPush(NannySettingActivity.this, "*");

                        sDialog.dismiss();

                        // Tells a caller that started this screen for a result that the user
                        // logged out.
                        NannySettingActivity.this.setResult(RESULT_OK);
                        Intent intent = new Intent(NannySettingActivity.this, EmployerNewMainActivity.class);
                        // CLEAR_TOP reuses an existing EmployerNewMainActivity and closes every activity
                        // above it, including this one.
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        NannySettingActivity.this.startActivity(intent);
                        NannySettingActivity.this.finish();

                        // Still runs after finish(), which only schedules destruction; the cache
                        // is cleared once navigation has been requested.
                        MyApplication.getInstance().clearMemoryCache();
                    }
                }).show();
    }

    private void shareText() {
        ShareManager.getInstance().showShare(this);
    }

    private void CommentAppInStore() {
        try {
            // If no installed app handles the market scheme, startActivity throws and the empty
            // catch swallows it, so the tap silently does nothing.
            Uri uri = Uri.parse("market://details?id=" + getPackageName());
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            // Opens the store listing in its own task instead of on top of this screen.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
            startActivity(intent);
        } catch (Exception e) {
        }
    }

    /**
     * Public with a single View parameter, the signature a layout's onClick attribute requires.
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
