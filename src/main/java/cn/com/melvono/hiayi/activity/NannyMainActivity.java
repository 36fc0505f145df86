/*
 * Home screen for a nanny. A grid of tiles from NannyMainAdapter maps each tile's position to a
 * screen class in tileScreens, and a tap starts that screen. The title bar's right text opens
 * NannySettingActivity. The screen sends no requests, so BaseActivity's network callbacks are
 * empty.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.NannyMainAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.utils.CommonUtils;

/**
 * 阿姨端首页: the nine tiles of NannyMainAdapter, each opening the screen its icon names; the
 * title bar's right text opens the nanny settings.
 */
public class NannyMainActivity extends BaseActivity {

    public static String mPayStatus;

    /**
     * In NannyMainAdapter's icon order.
     */
    private final Class<?>[] tileScreens = {MaxCardActivity.class, NannyPushResumeActivity.class,
            AuditActivity.class, NannyMountGuardOrderActivity.class, CouponActivity.class,
            NannyDutyConfirmActivity.class, NannyCallForHelpActivity.class, SignBoardActivity.class,
            NannyProfileActivity.class};

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_main);
        initView();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_main);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.nav_title_nanny_main));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        findViewById(R.id.rightTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                startActivity(new Intent(NannyMainActivity.this, NannySettingActivity.class));
            }
        });
        GridView gridView = (GridView) findViewById(R.id.gridView);
        // The screen width is passed in, so the adapter can size its tiles from it.
        gridView.setAdapter(new NannyMainAdapter(this, CommonUtils.getScreenWidth(this)));
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position indexes tileScreens directly. The array must keep the adapter's
                // order and have an entry for each tile, otherwise a tap opens the wrong screen or
                // throws. For example, position 2 opens AuditActivity and data2 is true; position
                // 0 opens MaxCardActivity and data2 is false.
                Intent intent = new Intent(NannyMainActivity.this, tileScreens[position]);
                // hides the audit screen's enter button, which would open this home again
                intent.putExtra("data2", tileScreens[position] == AuditActivity.class);
                startActivity(intent);
            }
        });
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

    public void backActivity(View view) {
        finish();
    }
}
