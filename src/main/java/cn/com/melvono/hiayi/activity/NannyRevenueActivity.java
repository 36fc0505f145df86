/*
 * Lists the user's wage records with paging. onCreate first loads the cached list from file so the
 * adapter shows it at once, then requests page 1. Pulling down reloads page 1; pulling up asks for
 * the next page while fewer records are held than the server's Total. Each successful reply clears
 * the list when on page 1, appends the parsed Order objects, refreshes the adapter and rewrites
 * the whole list to the cache. pageIndex is shared state: it is advanced before a request and
 * stepped back when that request fails, so the next pull-up retries the same page.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.NannyRevenueAdapter;
import cn.com.melvono.hiayi.cache.FileManager;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Order;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class NannyRevenueActivity extends BaseActivity {

    private PullToRefreshListView mPullToRefreshListView;

    private TextView emptyTextView;

    //缓存
    private List<Order> orderList;

    private NannyRevenueAdapter revenueAdapter;

    /**
     * 1-based page last requested; pull-down resets it to 1.
     */
    private int pageIndex = 1;
    //服务器返回的总条数
    private int pageCount;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hiayi_activity_nanny_revenue);
        initView();
        // Must run before the adapter is built, because it is what sets orderList to the cached
        // list or to a new empty one.
        readCache();
        revenueAdapter = new NannyRevenueAdapter(this,0,orderList);
        mPullToRefreshListView.setAdapter(revenueAdapter);
        //请求数据
        responseSalaryListFromServer("https://www.homecare.example:8707/HYInterface/hy/Order", requestSalaryList(pageIndex));

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                responseSalaryListFromServer("https://www.homecare.example:8707/HYInterface/hy/Order", requestSalaryList(pageIndex));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                //判断是否加载下一页
                if (orderList.size() < pageCount) {
                    ++pageIndex;
                    responseSalaryListFromServer("https://www.homecare.example:8707/HYInterface/hy/Order", requestSalaryList(pageIndex));
                } else {
                    CommonUtils.noMoreData(NannyRevenueActivity.this, mPullToRefreshListView);
                }
            }
        });
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_revenue);
    }

    private void readCache(){
        // A null result means there is no cache; isCacheData is not declared here and is only set
        // to true when cached rows exist.
        orderList = FileManager.getInstance().readListCache(".QueryWages");
        if(orderList!=null){
            isCacheData = true;
        }else {
            orderList = new ArrayList<Order>();
        }
    }

    /**
     * Writes the full list under the same key that readCache reads, replacing the previous cache.
     */
    private void  writeCache(List<Order> orderList){
        FileManager.getInstance().writeCache(orderList,".QueryWages");
    }




    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_title_nanny_revenue));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        emptyTextView = (TextView) findViewById(R.id.hint_no_data);
        emptyTextView.setText(getString(R.string.hint_empty_order_list));
        mPullToRefreshListView.setEmptyView(emptyTextView);
        setListViewItemOnClick();
    }

    private void setListViewItemOnClick(){
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent(NannyRevenueActivity.this, SalaryDetailActivity.class);
                // Sends the tapped row's Order to SalaryDetailActivity under the key data.
                intent.putExtra("data", (Order) parent.getItemAtPosition(position));
                startActivity(intent);
            }
        });
    }
    /**
     * 获取薪水列表
     */
    private JSONObject requestSalaryList(int page){
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // Both values are sent as strings; the page size stays 10 for every page.
            contentObject.put("PageIndex", String.valueOf(page));
            contentObject.put("PageSize", "10");
        }
        catch (Exception e) {
            e.printStackTrace();
        }

        return contentObject;
    }

    public void responseSalaryListFromServer(String url,JSONObject  body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "QueryWages", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    // Total is read before Status is checked, so a failed reply without Total
                    // resets pageCount to 0 and stops further pull-ups until a successful reply.
                    pageCount = jsonObject.optInt("Total");
                    if (requestCode == 1) {
                        // Only page 1 clears the list, so cached rows are replaced by fresh data
                        // while later pages append.
                        if(pageIndex == 1){
                            orderList.clear();
                        }

                        JSONArray jsonArray = jsonObject.optJSONArray("Content");
                        // A missing Content array counts as zero rows; page 1 then leaves an empty
                        // list, and that is still saved to the cache.
                        int length = jsonArray == null ? 0 : jsonArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject contentObject = jsonArray.optJSONObject(i);
                            Order order = new Order();
                            order.setId(contentObject.optString("PID"));
                            order.setEmployer(contentObject.optString("UserName"));
                            order.setPayment(contentObject.optString("Total"));
                            order.setSalary(contentObject.optString("ActuaTotal"));
                            order.setFee(contentObject.optString("Fee"));
                            order.setDeduct(contentObject.optString("Deduction"));
                            order.setBank(contentObject.optString("BankName"));
                            order.setBankNo(contentObject.optString("BankNo"));
                            order.setBillOrderNo(contentObject.optString("BillOrderNo"));
                            // Server times are seconds; multiplying by 1000 gives the milliseconds
                            // the Order setters take.
                            order.setPayOrderTimeMillions(contentObject.optLong("AddTime")*1000);
                            order.setBillTimeMillions(contentObject.optLong("IssuedTime")*1000);
                            order.setMonth(contentObject.optInt("Month"));
                            order.setOrderState(contentObject.optInt("Status"));
                            order.setTitle(contentObject.optString("Title"));
                            order.setResultNo(contentObject.optString("TradeNO"));
                            orderList.add(order);
                        }
                        revenueAdapter.notifyDataSetChanged();
                        writeCache(orderList);
                    } else if (pageIndex > 1) {
                        --pageIndex;
                    }
                } else if (pageIndex > 1) {
                    --pageIndex;
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String msg) {
                if (pageIndex > 1) {
                    --pageIndex;
                }
            }

            @Override
            public void onFinished() {
                // onFinished runs after either outcome: it closes any dialog and calls noMoreData
                // on the list.
                dismissDialog();
                CommonUtils.noMoreData(NannyRevenueActivity.this, mPullToRefreshListView);
            }
        });
    }

    /**
     * Requests here pass their own anonymous callback, so these activity-level callbacks receive
     * nothing from this class's requests.
     */
    @Override
    public void onSuccess(HiaYiResponse result) {

    }

    @Override
    public void onError(HiaYiResponse mTResult, String msg) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }
}
