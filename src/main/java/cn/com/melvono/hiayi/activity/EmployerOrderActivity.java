/*
 * Hosts the employer order screen. onCreate inflates the layout and puts an EmployerOrderFragment
 * into the fragment_container view. The fragment supplies the order content, and the activity
 * handles only closing and navigating back.
 */
package cn.com.melvono.hiayi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.fragment.EmployerOrderFragment;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;

public class EmployerOrderActivity extends BaseActivity {

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_order);
        // replace, unlike add, swaps out any fragment already in the container, so a recreated
        // activity ends up with one fresh fragment rather than two stacked ones.
        getSupportFragmentManager().beginTransaction().replace(R.id.fragment_container, new EmployerOrderFragment()).commit();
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
        return getString(R.string.nav_title_order);
    }

    @Override
    public void initView() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Has the public void name(View) form that a layout onClick attribute can bind to; it closes
     * the screen.
     */
    public void backActivity(View view) {
        finish();
    }

    /**
     * The network callbacks are empty because this activity sends no requests of its own.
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
