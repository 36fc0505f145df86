package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentTransaction;
import android.view.View;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.db.DbOpenHelper;
import cn.com.melvono.hiayi.db.ProfileDBHelper;
import cn.com.melvono.hiayi.fragment.EmployerMainFragment;
import cn.com.melvono.hiayi.fragment.EmployerOrderFragment;
import cn.com.melvono.hiayi.fragment.EmployerSettingFragment;
import cn.com.melvono.hiayi.fragment.ShopFragment;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.LocationService;
import cn.com.melvono.hiayi.vo.UserInfo;
import cn.com.melvono.hiayi.widget.FragmentIndicator2;

import org.json.JSONObject;

public class EmployerNewMainActivity extends BaseActivity implements FragmentIndicator2.OnIndicateListener{
    public static final String TAG_ICON_0 = "mainFragment";
    public static final String TAG_ICON_1 = "shopFragment";
    public static final String TAG_ICON_2 = "orderFragment";
    public static final String TAG_ICON_3 = "settingFragment";

    private FragmentIndicator2 mIndicator;
    private FragmentTransaction trans = null;
    private EmployerMainFragment mainFragment;
    private ShopFragment shopFragment;
    private EmployerOrderFragment orderFragment;
    private EmployerSettingFragment settingFragment;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_new_main_employ);
        initView();
        setLoginUserAccount();
        showFragment(0);
        FragmentIndicator2.setIndicator(0);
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
        DbOpenHelper.getInstance(this).closeDB();
        stopLocationService();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_main_employ);
    }

    @Override
    public void initView() {
        mIndicator = (FragmentIndicator2) findViewById(R.id.indicator2);
        mIndicator.setOnIndicateListener(this);
    }

    @Override
    public void onBackPressed() {
        moveTaskToBack(true);
    }

    public void backActivity(View view) {
        moveTaskToBack(true);
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        if(hasFocus && getLoginState()){
            String url = "https://www.service.example:8707/Interface/api/Auntie";
            responseMessageCountFromServer(url);
        }
    }

    private void stopLocationService() {
        Intent intent = new Intent(EmployerNewMainActivity.this, LocationService.class);
        stopService(intent);
    }

    @Override
    public void onIndicate(View v, int which) {
        showFragment(which);
    }

    private void showFragment(int pageIndex) {
        trans = getSupportFragmentManager().beginTransaction();
        hideFragment(trans);
        setFragment(pageIndex, trans);
        trans.commit();
    }

    private void hideFragment(FragmentTransaction trans) {
        if (mainFragment != null)
            trans.hide(mainFragment);
        if (shopFragment != null)
            trans.hide(shopFragment);
        if (orderFragment != null)
            trans.hide(orderFragment);
        if (settingFragment != null)
            trans.hide(settingFragment);
    }

    private void setFragment(int pageIndex, FragmentTransaction trans) {
        switch (pageIndex) {
            case 0:
                if (mainFragment == null) {
                    mainFragment = new EmployerMainFragment();
                    trans.add(R.id.fragment_container, mainFragment, TAG_ICON_0);
                } else {
                    trans.show(mainFragment);
                }
                break;
            case 1:
                if (shopFragment == null) {
                    shopFragment = new ShopFragment();
                    trans.add(R.id.fragment_container, shopFragment, TAG_ICON_1);
                } else {
                    trans.show(shopFragment);
                }
                break;
            case 2:
                if (orderFragment == null) {
                    orderFragment = new EmployerOrderFragment();
                    trans.add(R.id.fragment_container, orderFragment, TAG_ICON_2);
                } else {
                    trans.show(orderFragment);
                }
                break;
            case 3:
                if (settingFragment == null) {
                    settingFragment = new EmployerSettingFragment();
                    trans.add(R.id.fragment_container, settingFragment, TAG_ICON_3);
                } else {
                    trans.show(settingFragment);
                }
                break;
        }
    }

    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {

    }

    public void responseMessageCountFromServer(String url) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(new JSONObject()));
        hiaYiParams.setRequestHeader(this, "QueryCountMeg", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback(){

            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1){
                        int megCount = jsonObject.optInt("MegCount") ;
                        if (megCount > 0){
                            mIndicator.showUnReadIcon();
                        }else{
                            mIndicator.hideUnReadIcon();
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {

            }

            @Override
            public void onFinished() {

            }
        });
    }

    /**************************
     * 获取登录用户账号
     * ************************/
    private void setLoginUserAccount() {
        boolean isLogin = getLoginState();
        if (isLogin) {
            ProfileDBHelper dbHelper = new ProfileDBHelper(this, 1);
            UserInfo userInfo = dbHelper.getLoginInfo(1);
            if (userInfo != null) {
                MyApplication.getInstance().setAccount(userInfo.getAccount());
            }
        }
    }
}
