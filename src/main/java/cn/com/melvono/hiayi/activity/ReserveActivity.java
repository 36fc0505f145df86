/*
 * Lets the user pick a service period for the user info that arrives in the launching intent,
 * shows the contract end date that period gives, and passes the updated info on to the contract
 * screen. The chosen month count travels on the period view's tag: the default or the picker
 * writes it, and the commit handler reads it back. The screen stays registered with EventBus from
 * creation until it is destroyed, and closes itself when a result with code 6 is posted.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.hiayi.dialog.wheelpicker.picker.OptionPicker;

import java.util.LinkedHashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * 雇主服务信息
 */
public class ReserveActivity extends BaseActivity implements View.OnClickListener, OptionPicker.OnOptionPickListener {

    /**
     * The period view holds the label shown and, under the tag key tag_first, the month count that
     * goes with it.
     */
    private TextView periodTextView, workDateTextView, contractDateTextView;
    private UserInfo userInfo;
    /**
     * Maps each period label to its month count; the LinkedHashMap keeps insertion order, so the
     * picker lists the periods from shortest to longest.
     */
    private LinkedHashMap<String, Integer> mEmployerMap = new LinkedHashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_reserve);

        // initView must run first because setPeriodData writes into the views, and
        // getEmployerSearchParams must run before setPeriodData because the default end date needs
        // userInfo's start time.
        initView();
        getEmployerSearchParams();
        setPeriodData();
        // Registration is paired with the unregister call in onDestroy, so finish events reach
        // this screen only while it exists.
        EventBus.getDefault().register(this);
        workDateTextView.setText(CommonUtils.formatTimeString(userInfo.getWorkStartTime()));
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
        EventBus.getDefault().unregister(this);//反注册EventBus
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_hire_order_detail);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_hire_order_detail));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        periodTextView = (TextView) findViewById(R.id.workPeriodTextView);
        periodTextView.setOnClickListener(this);
        workDateTextView = (TextView) findViewById(R.id.workDateTextView);
        contractDateTextView = (TextView) findViewById(R.id.contractDateTextView);

        findViewById(R.id.commitTextView).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.workPeriodTextView:
                if (mEmployerMap != null) {
                    employerPeriodDialogPicker(mEmployerMap.keySet().toArray(new String[]{}));
                }
                break;
            case R.id.commitTextView:
                String date = String.valueOf(periodTextView.getText());
                if (checkInput(date)){
                    // The tag was set either by setPeriodData (12) or by onOptionPicked, so a
                    // non-empty label always comes with a month count.
                    int selectMonth = (int) periodTextView.getTag(R.id.tag_first);
                    userInfo.setWorkMonth(selectMonth);
                    Intent intent=new Intent(this, ContractActivity.class);
                    // The same userInfo, now carrying the chosen month count, is handed to the
                    // contract screen under the key "data".
                    intent.putExtra("data",userInfo);
                    startActivity(intent);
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

    @Subscribe(threadMode = ThreadMode.MAIN)//订阅结束页面事件
    public void activityOnFinish(Result result){
       // Only code 6 closes the screen; a null result or any other code is ignored.
       if (result != null && result.getCode() == 6){
           finish();
       }
    }

    private void getEmployerSearchParams() {
        userInfo = getIntent().getParcelableExtra("data");
    }

    private boolean checkInput(String date) {
        if (TextUtils.isEmpty(date)) {
            showSweetDialog(this, "请选择阿姨服务周期");
            return false;
        }
        return true;
    }

    private OptionPicker picker;

    /**
     * 雇主选择服务周期的滚轮选择器
     */
    public void employerPeriodDialogPicker(String[] stringArray) {
        // The picker is built once, on the first tap, from the labels passed then, and is then
        // reused, which keeps the previous choice between openings.
        if (picker == null) {
            picker = new OptionPicker(this, stringArray);
            picker.setSelectedIndex(0);
            picker.setOnOptionPickListener(this);
        }
        picker.show();
    }

    @Override
    public void onOptionPicked(String option) {
        // The picked label is looked up in the map, for example "6个月" gives 6, and the contract
        // date becomes the start time plus 6 months.
        int month = mEmployerMap.get(option);
        periodTextView.setText(option);
        periodTextView.setTag(R.id.tag_first,month);
        contractDateTextView.setText(CommonUtils.calculateDateAddMonthCount(userInfo.getWorkStartTime(),month));
    }

    private void setPeriodData() {
        mEmployerMap.put("1个月", 1);
        mEmployerMap.put("3个月", 3);
        mEmployerMap.put("6个月", 6);
        mEmployerMap.put("1年", 12);
        mEmployerMap.put("2年", 24);
        mEmployerMap.put("3年", 36);
        // Defaults to one year, so the commit can go ahead even if the picker is never opened.
        periodTextView.setText("1年");
        periodTextView.setTag(R.id.tag_first,12);
        contractDateTextView.setText(CommonUtils.calculateDateAddMonthCount(userInfo.getWorkStartTime(),12));
    }

    @Override
    public void onBackPressed() {
        // finish is also called after the default back handling.
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

}
