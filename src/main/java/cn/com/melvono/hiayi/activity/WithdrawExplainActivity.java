/*
 * Shows the withdrawal notes from its layout under a fixed title, and makes no requests.
 */
package cn.com.melvono.hiayi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;

/**
 * 提现说明
 */
public class WithdrawExplainActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdraw_explain);
        initView();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_withdraw_explain);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.nav_title_withdraw_explain));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
    }

    /**
     * No request is made from this screen, so the three network callbacks do nothing.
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

    public void backActivity(View view) {
        finish();
    }
}
