/*
 * Hosts the employer home screen: SearchCityFragment fills the container, and a FragmentIndicator
 * bar opens the bill, MaxCard, message and setting screens. The setting screen is opened for a
 * result, and a RESULT_OK from it finishes this screen. Both system back and the on-screen back
 * button ask to confirm logout. Confirming clears the login state, opens the login screen and
 * finishes this one. responseCheckIsCompleteServiceProfileFromServer posts a query whose reply, in
 * onSuccess, can open the confirm screen for the first returned order or the profile screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.fragment.SearchCityFragment;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.vo.UserInfo;
import cn.com.melvono.hiayi.widget.FragmentIndicator;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.tencent.android.tpush.XGPushManager;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 用户主界面
 */

public class EmployerMainActivity extends BaseActivity implements FragmentIndicator.OnIndicateListener {

    private FragmentIndicator mIndicator;
    private SearchCityFragment cityFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_main);
        initView();
        cityFragment = new SearchCityFragment();
        // The container id comes from the com.android.hiayi R class, not from this app's R.
        getSupportFragmentManager().beginTransaction().replace(com.android.hiayi.R.id.container, cityFragment).commit();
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
        return getString(R.string.nav_title_employer_city);
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(this.getResources().getString(R.string.nav_title_employer_city));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        mIndicator = (FragmentIndicator) findViewById(R.id.indicator);
        mIndicator.setOnIndicateListener(this);
    }

    @Override
    public void onIndicate(View v, int which) {
        Intent intent = new Intent();
        // Indexes other than 0 to 3 do nothing, apart from building an unused intent.
        switch (which) {
            case 0://订单管理
                intent.setClass(this, EmployerBillActivity.class);
                startActivity(intent);
                break;
            case 1://MaxCard
                intent.setClass(this, MaxCardActivity.class);
                startActivity(intent);
                break;
            case 2://消息中心
                intent.setClass(this, MessageActivity.class);
                startActivity(intent);
                break;
            case 3://设置
                intent.setClass(this, SettingActivity.class);
                // Request code 1 is the code that onActivityResult checks to finish this screen.
                startActivityForResult(intent, 1);
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only RESULT_OK combined with request code 1 finishes; any other result or code is
        // ignored.
        if(resultCode == RESULT_OK){
            switch (requestCode){
                case 1://退出登录
                    finish();
                    break;
            }
        }
    }

    public void responseCheckIsCompleteServiceProfileFromServer() {
        HiaYiParams params = new HiaYiParams();
        params.setUri("https://app.example:8707/HYInterface/hy/Auntie");
        // No body is set, so the request carries only the "QueryNoContractDetail" action header
        // and the account.
        params.setRequestHeader(this, "QueryNoContractDetail", MyApplication.getInstance().getAccount()
                , 1);
        HttpXUtils3Manager.postHttpRequest(params, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if(result != null && result.getContent() != null){
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            jsonObject.optString("Meg");
            Intent intent = new Intent();
            // Status 1 with a non-empty Content array opens the confirm screen, passing the first
            // item's OrderNo (an empty string if it is missing) under "data". It then returns, so
            // the profile check below is skipped.
            if(requestCode == 1){
                JSONArray contentArray = jsonObject.optJSONArray("Content");
                if(contentArray != null && contentArray.length() > 0){
                    JSONObject itemObject = contentArray.optJSONObject(0);
                    intent.setClass(this, EmployerConfirmActivity.class);
                    intent.putExtra("data", itemObject.optString("OrderNo"));
                    startActivity(intent);
                    return;
                }
            }

            // Total defaults to 0, so the profile screen opens only when Total is positive and the
            // stored user's profile flag is false. For example, Total 2 with no profile opens it,
            // while Total 0 does nothing.
            int total = jsonObject.optInt("Total");
            UserInfo userInfo = MyApplication.getInstance().getUser_2();
            if(total > 0 && !userInfo.isProfile()){
                intent.setClass(this, EmployerProfileActivity.class);
                intent.putExtra("data", true);
                startActivity(intent);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onBackPressed() {
        showLogoutDialog();
    }

    public void backActivity(View view){
        showLogoutDialog();
    }

    private void showLogoutDialog() {
        SweetAlertDialog dialog = new SweetAlertDialog(this)
                .setTitleText(getString(R.string.hint))
                .setContentText(getString(R.string.hint_logout))
                .setCancelText(getString(R.string.cancel))
                .setConfirmText(getString(R.string.confirm))
                .showCancelButton(true);
        dialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sDialog) {
                // Push is registered again under the account string "*" before the login state is
                // cleared.
                XGPushManager.registerPush(EmployerMainActivity.this, "*");
                changeLoginState(false);
                sDialog.dismiss();
                // The result is set before finish, so a caller that opened this screen for a
                // result receives RESULT_OK.
                setResult(RESULT_OK);
                Intent intent = new Intent(EmployerMainActivity.this, LoginActivity.class);
                UserInfo userInfo = MyApplication.getInstance().getUser_2();
                // The stored phone is passed to the login screen only when a user object exists.
                if(userInfo != null)
                    intent.putExtra("data", userInfo.getPhone());
                startActivity(intent);
                finish();
                // The memory cache is cleared after finish is requested; finish does not end this
                // method, so this line still runs.
                MyApplication.getInstance().clearMemoryCache();
            }
        });
        dialog.show();
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Runs on every pause, such as when a tab's screen opens over this one, so the indicator's
        // selection is reset by the time the user comes back.
        if(mIndicator != null)
            mIndicator.setUnSelectStatus();
    }

}
