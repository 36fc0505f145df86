/*
 * Shows a paged list of coupon income records from the server, with pull-to-refresh, plus a total
 * amount and a withdrawal summary. onCreate first loads a file cache into the list the adapter
 * shows. It then sends the first list request, with this activity as the callback, and a separate
 * withdrawal count request with its own callback. Pull down reloads from page 1; pull up asks for
 * the next page while fewer rows are loaded than the server's total. All three requests post to
 * the same address and differ only by the tag in their header.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.CouponAdapter;
import cn.com.melvono.hiayi.cache.FileManager;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Order;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的优惠券
 */
public class CouponActivity extends BaseActivity implements View.OnClickListener{

    private PullToRefreshListView mPullRefreshListView;
    private CouponAdapter couponAdapter;
    /**
     * The adapter holds this same list, so after the adapter exists the list must be changed in
     * place with clear and add, never replaced.
     */
    private List<Order> orderList;
    private TextView totalTextView;
    private LinearLayout linearLayout;
    private Button withdrawalButton;
    private LinearLayout drawInfoLinearLayout;
    private TextView drawTotalTextView;
    private TextView drawNumberTextView;

    /**
     * A 1-based index of the page last requested. It is stepped back when a request for a later
     * page fails.
     */
    private int pageIndex = 1;
    /**
     * Holds the server's "Total" and is compared with the number of loaded rows, so it counts
     * rows, not pages. For example, Total 23 with 20 rows loaded lets a pull-up fetch page 3.
     */
    private int pageCount = 0;

    /**
     * Both values are set only by the withdrawal count reply, and they stay null until it
     * succeeds.
     */
    private String mDrawTotal;
    private String mDrawNumber;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_coupon);
        initView();
        // Must run before the adapter is created, because it may replace orderList with a new
        // empty list.
        readCache();

        // isCacheData is set in readCache; the loading dialog is shown only when the cache gave
        // nothing to show.
        if (!isCacheData) {
            this.showLoadingDialog(this.getResources().getString(R.string.hint_loading));
        }

        couponAdapter = new CouponAdapter(this, 0, orderList);
        mPullRefreshListView.setAdapter(couponAdapter);

        responseCouponListFromServer("https://api.service.example:8707/HYInterface/hy/Order",
                requestCouponList(pageIndex));
        // This request has its own callback, so its reply never passes through this activity's
        // onSuccess or onFinished.
        responseDrawMoneyCountFromServer("https://api.service.example:8707/HYInterface/hy/Order", null);

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                // The list is emptied at once so the old rows disappear while the reload runs;
                // onSuccess also clears on page 1.
                orderList.clear();
                couponAdapter.notifyDataSetChanged();
                responseCouponListFromServer("https://api.service.example:8707/HYInterface/hy/Order",
                        requestCouponList(pageIndex));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                if (orderList.size() < pageCount) {
                    pageIndex++;
                    responseCouponListFromServer("https://api.service.example:8707/HYInterface/hy/Order",
                            requestCouponList(pageIndex));
                } else {
                    CommonUtils.noMoreData(CouponActivity.this, mPullRefreshListView);
                }
            }
        });

    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_coupon);
    }

    private void readCache() {
        // The cache key is the same one used in writeCache.
        orderList = FileManager.getInstance().readListCache(".QueryMerryCodeDetail");
        if (orderList != null && orderList.size() > 0) {
            isCacheData = true;
            // Every cached row holds the formatted total in its nanny name field (see onSuccess),
            // so row 0 brings back the total shown before.
            setMerryCodeToView(orderList.get(0).getNannyName());
        } else {
            orderList = new ArrayList<>();
        }
    }

    private void writeCache(List<Order> orderList) {
        FileManager.getInstance().writeCache(orderList, ".QueryMerryCodeDetail");
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_coupon));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        TextView emptyText = (TextView) findViewById(R.id.hint_no_data);
        mPullRefreshListView.setEmptyView(emptyText);

        totalTextView = (TextView) findViewById(R.id.totalTextView);
        linearLayout = (LinearLayout) findViewById(R.id.totalLinearLayout);

        withdrawalButton = (Button) findViewById(R.id.withdrawalButton);
        withdrawalButton.setOnClickListener(this);

        drawTotalTextView = (TextView) findViewById(R.id.drawTotalTextView);
        drawNumberTextView = (TextView) findViewById(R.id.drawNumberTextView);

        drawInfoLinearLayout = (LinearLayout) findViewById(R.id.drawInfoLinearLayout);
        drawInfoLinearLayout.setOnClickListener(this);
    }

    private JSONObject requestCouponList(int pageIndex) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("PageIndex", String.valueOf(pageIndex));
            // The page size is fixed at 10, and both values are sent as text.
            contentObject.put("PageSize", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseCouponListFromServer(String url, final JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        // A null body is sent as the text "null", since String.valueOf on a null object gives that
        // string.
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "QueryMerryCodeDetail",
                MyApplication.getInstance().getAccount(), MyApplication.getInstance().getUserType());
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            final int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");

            if (requestCode == 1) {
                // Page 1 replaces the rows, including any loaded from the cache; later pages
                // append.
                if (pageIndex == 1) {
                    orderList.clear();
                }

                pageCount = jsonObject.optInt("Total");
                String merryCodeTotal = StringUtils.getTwoDecimal(
                        jsonObject.optString("MerryCount"));
                setMerryCodeToView(merryCodeTotal);
                JSONArray contentArray = jsonObject.optJSONArray("Content");

                // A missing "Content" array counts as zero rows, but the total and the counters
                // are still updated.
                for (int i = 0, length = contentArray == null ? 0 : contentArray.length(); i < length; i++) {
                    JSONObject contentItem = contentArray.optJSONObject(i);
                    Order order = new Order();
                    order.setId(contentItem.optString("PID"));
                    order.setTitle(contentItem.optString("Remarks"));
                    order.setOrderNo(contentItem.optString("OrderNo"));
                    order.setSource(contentItem.optString("SourceUserName"));
                    // AddTime arrives in seconds and is turned into milliseconds, for example 1500
                    // becomes 1500000.
                    order.setTimeMillions(contentItem.optLong("AddTime") * 1000);
                    order.setPayment(contentItem.optString("TradingAmount"));
                    order.setState(contentItem.optInt("PayStatus"));
                    order.setType(contentItem.optInt("UserType"));
                    // The total is copied into every row so that the written cache carries it for
                    // readCache.
                    order.setNannyName(merryCodeTotal);
                    orderList.add(order);
                }
                couponAdapter.notifyDataSetChanged();
                // The whole list built so far is written, so the cache holds every page loaded in
                // this session.
                writeCache(orderList);
            } else {
                if (pageIndex > 1) {
                    // Stepping back lets the next pull-up ask for the same page again; page 1 is
                    // never stepped below 1.
                    pageIndex--;
                }
                showSweetDialog(CouponActivity.this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        if (pageIndex > 1) {
            pageIndex--;
        }
        showSweetDialog(CouponActivity.this, message);
    }

    @Override
    public void onFinished() {
        // Runs after each list request whatever the result, so the loading dialog shown in
        // onCreate is closed here.
        dismissDialog();
        CommonUtils.noMoreData(this, mPullRefreshListView);
    }

    private void setMerryCodeToView(String merryCodeTotal) {
        // Only the exact text "0.00" hides the total row; any other value, empty included, is
        // shown.
        if (TextUtils.equals(merryCodeTotal, "0.00")) {
            linearLayout.setVisibility(View.GONE);
        } else {
            totalTextView.setText(merryCodeTotal);
            linearLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    public void onClick(View v) {
        // Views are matched by identity against the stored fields.
        if (v == withdrawalButton) {
            responseWithdrawalFromServer("https://api.service.example:8707/HYInterface/hy/Order", null);
        } else if (v == drawInfoLinearLayout) {
            Intent intent = new Intent(CouponActivity.this, WithdrawalOrderActivity.class);
            // Both extras are null if the withdrawal count reply has not succeeded yet.
            intent.putExtra("data", mDrawTotal);
            intent.putExtra("data2", mDrawNumber);
            startActivity(intent);
        }
    }

    public void responseWithdrawalFromServer(String url, final JSONObject body) {
        // This dialog is closed in this request's own onFinished, not in the activity's.
        this.showLoadingDialog(this.getResources().getString(R.string.hint_commit));
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "GetUserBankCard",
                MyApplication.getInstance().getAccount(), MyApplication.getInstance().getUserType());
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    final int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");

                    if (requestCode == 1) {
                        Intent intent = new Intent(CouponActivity.this, WithdrawActivity.class);
                        // The full reply is passed on as JSON text for the next screen to read.
                        intent.putExtra("data", jsonObject.toString());
                        startActivity(intent);
                    } else {
                        showSweetDialog(CouponActivity.this, msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {

            }

            @Override
            public void onFinished() {
                CouponActivity.this.dismissDialog();
            }
        });
    }

    /**
     * Fills the withdrawal summary views and keeps the two values for the click on the summary
     * row.
     */
    public void responseDrawMoneyCountFromServer(String url, final JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "DrawMoneyCount",
                MyApplication.getInstance().getAccount(), MyApplication.getInstance().getUserType());
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    final int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");

                    if (jsonObject.optInt("Status") == 1) {
                        // "Content" must be an object here. Total is read as text before
                        // formatting, so any fraction is kept.
                        JSONObject contentJo = jsonObject.optJSONObject("Content");
                        mDrawTotal = StringUtils.getTwoDecimal(contentJo.optString("Total"));
                        // DrawNumber is shown as the server sent it, with no formatting.
                        mDrawNumber = contentJo.optString("DrawNumber");

                        drawTotalTextView.setText(mDrawTotal);
                        drawNumberTextView.setText(mDrawNumber);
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
}
