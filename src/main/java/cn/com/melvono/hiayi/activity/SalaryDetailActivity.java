/*
 * Shows the read-only details of one salary payment. onCreate inflates the layout, binds the text
 * views through initView, and then fills them from the Order passed in the launching Intent under
 * "data". No network call is made here, so the response callbacks are empty. The back button and
 * back image both just finish the activity.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Order;

/**
 * description: 工资详情页面
 */
public class SalaryDetailActivity extends BaseActivity {

   /**
    * Bound in initView and written once in onCreate. They stay at their layout defaults when no
    * Order is passed.
    */
   private TextView totalTextView, serviceFeeTextView, deductFeeTextView;
    private TextView payeeTextView, bankTextView, bankAccountTextView, tradeNoTextView,reasonTextView,timeTextView;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary_detail);
        initView();

        // 获取传来的订单信息
        Intent intent = getIntent();
        // The extra is read twice, once for the null check and once for the cast. Without an Order
        // under "data", every field keeps its layout text.
        if (intent != null && intent.getSerializableExtra("data") !=null) {
            Order order = (Order) intent.getSerializableExtra("data");
            totalTextView.setText(StringUtils.getTwoDecimal(order.getPayment()));
            // The fee and the deduction are not set directly. Each is a format argument to a
            // string resource, so the resource's pattern decides the label and the number layout.
            serviceFeeTextView.setText(String.format(getString(R.string.title_nanny_service),order.getFee()));
            deductFeeTextView.setText(String.format(getString(R.string.title_nanny_deduct),order.getDeduct()));
            payeeTextView.setText(order.getEmployer());
            bankTextView.setText(order.getBank());
            bankAccountTextView.setText(order.getBankNo());
            tradeNoTextView.setText(order.getBillOrderNo());
            reasonTextView.setText(order.getTitle());
            // The payment time is a millisecond value turned into display text by
            // CommonUtils.formatTimeString.
            timeTextView.setText(CommonUtils.formatTimeString(order.getPayOrderTimeMillions()));
        }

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
        return getString(R.string.nav_title_salary_detail);
    }

    /**
     * Must run before the Order fields are filled, because it assigns every TextView field that
     * onCreate writes to.
     */
    @Override
    public void initView() {

        TextView titleTextView = findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_title_salary_detail));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        totalTextView = findViewById(R.id.totalTextView);
        serviceFeeTextView = findViewById(R.id.serviceFeeTextView);
        deductFeeTextView = findViewById(R.id.deductFeeTextView);
        payeeTextView = findViewById(R.id.payeeTextView);
        bankTextView = findViewById(R.id.bankTextView);
        bankAccountTextView = findViewById(R.id.bankAccountTextView);
        tradeNoTextView = findViewById(R.id.tradeNoTextView);
        reasonTextView = findViewById(R.id.reasonTextView);
        timeTextView = findViewById(R.id.timeTextView);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String errorCodeCanNotDisplay) {

    }

    @Override
    public void onFinished() {

    }

    /**
     * Bound to the back view by name, so it must stay public and take a single View.
     */
    public void backActivity(View view) {
        finish();
    }
}
