/*
 * Lists the user's withdrawal orders ten per page in a pull-to-refresh list, with header totals
 * taken from the launch intent. In onCreate, a file cache fills orderList before the adapter wraps
 * it; when the cache exists, cached rows show at once and no loading dialog appears. Each page
 * reply reaches onSuccess, which clears the list on page 1, appends the parsed orders, refreshes
 * the adapter and rewrites the cache. Pull-down restarts at page 1, and pull-up asks for the next
 * page while fewer orders than the server total are loaded. The pull handlers, onSuccess and
 * onError all share pageIndex, and onError steps it back after a failed page.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.WithdrawalOrderAdapter;
import cn.com.melvono.hiayi.cache.FileManager;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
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
 * 提现订单界面
 */
public class WithdrawalOrderActivity extends BaseActivity {

    private PullToRefreshListView mPullRefreshListView;
    private WithdrawalOrderAdapter adapter;
    /**
     * The same list instance the adapter holds. It is changed in place and never reassigned after
     * onCreate, so notifyDataSetChanged picks up each change.
     */
    private List<Order> orderList;

    private TextView orderQuantity;
    private TextView cumulativeCashWithdrawal;

    /**
     * Counts from 1. Pull-up raises it before requesting, and onError lowers it again if that
     * request fails.
     */
    private int pageIndex = 1;  //当前第几页
    private int userType = 0;   // 用户类型

    /**
     * Total order count from the server. It is compared with orderList.size() to decide whether
     * another page exists.
     */
    private int pageCount = 0;  // 总条数

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_withdrawal_order);

        userType = MyApplication.getInstance().getUserType();

        initView();

        // Must run before the adapter is built, because it supplies orderList and sets the
        // inherited isCacheData flag.
        readCache();

        if (!isCacheData) {
            showLoadingDialog(getResources().getString(R.string.hint_loading));
        }
        adapter = new WithdrawalOrderAdapter(this, 0, orderList);
        mPullRefreshListView.setAdapter(adapter);

        // The first load always asks for page 1, and a successful reply replaces any cached rows.
        responseWithdrawHistoryFromServer("https://service.example:8707/HYInterface/hy/Order", requestCouponList(pageIndex));

        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;  //重置为第一页
                responseWithdrawHistoryFromServer("https://service.example:8707/HYInterface/hy/Order", requestCouponList(pageIndex));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

                // Example: with Total 25 and 20 orders loaded, pageIndex goes from 2 to 3; with
                // all 25 loaded, no request is sent.
                if (orderList.size() < pageCount) {
                    pageIndex += 1;
                    responseWithdrawHistoryFromServer("https://service.example:8707/HYInterface/hy/Order", requestCouponList(pageIndex));
                } else {
                    CommonUtils.noMoreData(WithdrawalOrderActivity.this, mPullRefreshListView);
                }
            }
        });
    }

    @Override
    public String analyticsName() {
        return getString(R.string.withdrawal_order);
    }

    /**
     * 读取缓存
     */
    private void readCache() {
        // A null result is replaced by an empty list, so orderList is never null after this.
        orderList = FileManager.getInstance().readListCache(".QueryDrawMoneyList");
        if (orderList != null) {
            isCacheData = true;
        }else{
            orderList = new ArrayList<>();
        }
    }

    /**
     * 写缓存
     */
    private void writeCache(List<Order> orderList) {
        FileManager.getInstance().writeCache(orderList, ".QueryDrawMoneyList");
    }

    /**
     * 加载视图
     */
    @Override
    public void initView() {

        //主标题
        ((TextView) findViewById(R.id.titleTextView)).setText(R.string.withdrawal_order);
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);   //返回按键

        cumulativeCashWithdrawal = (TextView) findViewById(R.id.cumulativeCashWithdrawal);  //累计提现
        orderQuantity = (TextView) findViewById(R.id.orderQuantity);    //提现订单数量
        //下拉刷新
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        TextView emptyText = (TextView) findViewById(R.id.hint_no_data);
        mPullRefreshListView.setEmptyView(emptyText);

        // Header totals are set here, before any page is requested.
        updateUI();
    }

    /**
     * 更新视图
     */
    private void updateUI() {
        Intent intent = getIntent();
        if (intent != null) {
            // data holds the cumulative withdrawal amount and data2 the order count. Either label
            // keeps its layout text when its extra is empty.
            String cumulativeCashWithdrawalStr = intent.getStringExtra("data");
            String orderQuantityStr = intent.getStringExtra("data2");

            if (!TextUtils.isEmpty(cumulativeCashWithdrawalStr)) {
                cumulativeCashWithdrawal.setText(String.format(getString(R.string.cumulative_cash_withdrawal), StringUtils.showMoneyTagTwoDecimal(cumulativeCashWithdrawalStr)));
            }
            if (!TextUtils.isEmpty(orderQuantityStr)) {
                orderQuantity.setText(String.format(getString(R.string.withdrawal_order_quantity), orderQuantityStr));
            }
        }
    }

    /**
     * 组装分页请求消息体
     *
     * @return
     */
    private JSONObject requestCouponList(int page) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // Page size is fixed at 10, so page n covers orders 10(n-1)+1 through 10n, for example
            // 21 to 30 on page 3.
            contentObject.put("PageIndex", String.valueOf(page));   //页码
            contentObject.put("PageSize", "10");   //每页数量
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 查询提现记录
     */
    public void responseWithdrawHistoryFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "QueryDrawMoneyList", MyApplication.getInstance().getAccount(), MyApplication.getInstance().getUserType());
        // The reply goes to this activity's onSuccess, onError and onFinished.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {

        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");

            if (requestCode == 1) {
                // Only a page-1 reply clears the list, so pull-down replaces the rows and pull-up
                // appends to them.
                if (pageIndex == 1)
                    orderList.clear();

                pageCount = jsonObject.optInt("Total");

                JSONArray contentArray = jsonObject.optJSONArray("Content");

                int length = contentArray == null ? 0 : contentArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject contentItem = contentArray.optJSONObject(i);
                    Order order = new Order();
                    order.setId(contentItem.optString("PID"));
                    // AddTime arrives in seconds and is multiplied by 1000 for milliseconds, so 90
                    // becomes 90000.
                    order.setTimeMillions(contentItem.optLong("AddTime") * 1000);
                    order.setPayment(contentItem.optString("Total"));
                    order.setOrderNo(contentItem.optString("OrderNo"));
                    order.setState(contentItem.optInt("Status"));
                    orderList.add(order);
                }
                adapter.notifyDataSetChanged();
                // The whole accumulated list is cached, so the next launch shows every page loaded
                // so far.
                writeCache(orderList);
            } else {
                // A Status other than 1 shows the server's Meg text and leaves the list and
                // pageCount unchanged.
                showSweetDialog(WithdrawalOrderActivity.this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        // Undoes the raise from a failed pull-up, so the next pull-up retries the same page. Page
        // 1 stays at 1.
        if (pageIndex > 1)
            pageIndex -= 1;
    }

    @Override
    public void onFinished() {
        dismissDialog();
        CommonUtils.noMoreData(WithdrawalOrderActivity.this, mPullRefreshListView);
    }

    /**
     * 系统返回键
     */
    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 控件点击
     *
     * @param view
     */
    public void backActivity(View view) {
        finish();
    }
}
