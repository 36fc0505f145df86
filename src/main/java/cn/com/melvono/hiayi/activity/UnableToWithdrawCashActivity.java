/*
 * Shows the account's non-withdrawable reward coins as a pull-to-refresh list of orders, with a
 * total row above it. On creation it fills the list from a file cache, then requests page 1 from
 * the server. Pull-down resets to page 1, and pull-up asks for the next page until the list holds
 * as many items as the server's reported total. Responses arrive in onSuccess, which parses each
 * item into an Order, appends it to the shared orderList the adapter displays and rewrites the
 * cache, while onError rolls back the page counter.
 */
package cn.com.melvono.hiayi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.UnableToWithdrawCashAdapter;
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
 * 不可提现的奖币
 */
public class UnableToWithdrawCashActivity extends BaseActivity implements View.OnClickListener {
    
    /**
     * List view whose refresh listener drives paging; initView sets it up, and it must exist
     * before the adapter is attached.
     */
    private PullToRefreshListView mPullRefreshListView;
    
    private UnableToWithdrawCashAdapter unableToWithdrawCashAdapter;
    /**
     * Backing list shared by reference with the adapter, so it is cleared and appended in place
     * and not reassigned after onCreate; a new list object would leave the adapter showing the old
     * one.
     */
    private List<Order>  orderList;
    
    /**
     * One-based page number of the most recent request; onError steps it back when a later page
     * fails.
     */
    private int pageIndex  = 1;
    /**
     * Total item count taken from the server's "Total" field and compared with orderList.size() to
     * decide whether more pages exist.
     */
    private int pageCount = 0;
    
    private TextView totalTextView;
    private RelativeLayout linearLayout;
    
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_unable_to_withdraw_cash);
        initView();
        
        // readCache must run before the adapter is built, because it either loads cached orders or
        // creates the empty list the adapter wraps.
        readCache();
        // The loading dialog is shown only when nothing cached is on screen; cached rows stay
        // visible while page 1 loads.
        if (!isCacheData) {
            showLoadingDialog(getResources().getString(R.string.hint_loading));
        }
        unableToWithdrawCashAdapter = new UnableToWithdrawCashAdapter(this, 0, orderList);
        mPullRefreshListView.setAdapter(unableToWithdrawCashAdapter);
        responseCouponListFromServer("https://www.service.example:8707/HYInterface/hy/Order",  requestCouponList(pageIndex));
        
        mPullRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {

            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                pageIndex = 1;
                // Clearing here empties the screen at once; onSuccess clears again for page 1, so
                // stale rows never mix with fresh ones.
                orderList.clear();
                unableToWithdrawCashAdapter.notifyDataSetChanged();
                responseCouponListFromServer("https://www.service.example:8707/HYInterface/hy/Order",  requestCouponList(pageIndex));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // With Total 23 and 20 rows loaded, pageIndex moves to 3 and the request fetches
                // the last 3 rows; with 23 rows loaded the user is told there is no more data.
                if (orderList.size() < pageCount) {
                    pageIndex ++;
                    responseCouponListFromServer("https://www.service.example:8707/HYInterface/hy/Order",  requestCouponList(pageIndex));
                } else {
                    CommonUtils.noMoreData(UnableToWithdrawCashActivity.this, mPullRefreshListView);
                }
                
            }});
    }
    @Override
    public String analyticsName() {
        return getString(R.string.unable_to_withdraw_cash);
    }
    
    
    /**
     * Restores the last saved list and takes the total from the first cached order's nanny name
     * field, because onSuccess stores the formatted total there on every order.
     */
    private void readCache() {
        orderList =  FileManager.getInstance().readListCache(".QueryNoDrawMerry");
        if (orderList != null && orderList.size() > 0) {
            isCacheData = true;
            setMerrCodeToView(orderList.get(0).getNannyName());
        } else {
            orderList = new ArrayList<Order>();
        }
    }
    private void writeCache(List<Order> orderList) {
        FileManager.getInstance().writeCache(orderList, ".QueryNoDrawMerry");
    }
    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.unable_to_withdraw_cash));
        
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        
        mPullRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        
        TextView emptyText = (TextView) findViewById(R.id.hint_no_data);
        mPullRefreshListView.setEmptyView(emptyText);
        
        totalTextView = (TextView) findViewById(R.id.totalTextView);
        linearLayout = (RelativeLayout) findViewById(R.id.totalLinearLayout);
    }

    @Override
    public void onClick(View v) {
        
    }
    
    /**
     * Builds the paging body, with both values sent as strings and a fixed page size of 10.
     */
    private JSONObject requestCouponList(int pageIndex){
        JSONObject contentObject = null;
        try  
        {  
            contentObject = new JSONObject();
            contentObject.put("PageIndex", String.valueOf(pageIndex));
            contentObject.put("PageSize", "10");
        }  
        catch(Exception e)  
        {  
            e.printStackTrace();  
        }  
        return contentObject;
    }
    
    /**
     * 获取奖币列表
     */
    public void responseCouponListFromServer(String action, JSONObject params) {
        // Posts the body with the "QueryNoDrawMerry" header for the current account and user type;
        // this activity is the callback, so the reply lands in onSuccess, onError and onFinished
        // below.
        HiaYiParams hyParams = new HiaYiParams();
        hyParams.setUri(action);
        hyParams.setBodyContent(String.valueOf(params));
        hyParams.setRequestHeader(this, "QueryNoDrawMerry", MyApplication.getInstance().getAccount(), MyApplication.getInstance().getUserType());
        HttpXUtils3Manager.postHttpRequest(hyParams,  this);
    }
    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject  jsonObject  = result.getContent();
            // Status 1 means success; any other value shows the server's "Meg" text and leaves the
            // list unchanged.
            int  requestCode  = jsonObject.optInt("Status");
            String  msg  = jsonObject.optString("Meg");
            if (requestCode == 1) {
                // Page 1 replaces the list, which covers both the first load over cached rows and
                // a pull-down refresh; later pages append.
                if (pageIndex == 1) {
                    orderList.clear();
                }
                JSONObject  contentJsonObject  = jsonObject.optJSONObject("Content");
                pageCount  = contentJsonObject.optInt("Total");
                // The total is formatted to two decimals once and shown right away, before any
                // rows are parsed.
                String  merryCodeTotal  = StringUtils.getTwoDecimal(contentJsonObject.optString("NoMerryMoney"));
                setMerrCodeToView(merryCodeTotal);
                
                JSONArray  contentArray  = contentJsonObject.optJSONArray("Contents");
                int  length  = contentArray == null ? 0 : contentArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject  contentItem  = contentArray.optJSONObject(i);
                    Order  order  = new Order();
                    order.setId(contentItem.optString("PID"));
                    order.setTitle(contentItem.optString("Remarks"));
                    order.setOrderNo(contentItem.optString("OrderNo"));
                    order.setSource(contentItem.optString("SourceUserName"));
                    
                    // AddTime arrives in seconds and is scaled to milliseconds, so 1500 becomes
                    // 1500000.
                    long  timeMillions  = contentItem.optLong("AddTime") * 1000L;
                    order.setTimeMillions(timeMillions);
                    
                    order.setPayment(contentItem.optString("TradingAmount"));
                    order.setType(contentItem.optInt("UserType"));
                    // Each order carries the formatted total so that readCache can restore the
                    // total row from the cache.
                    order.setNannyName(merryCodeTotal);
                    
                    orderList.add(order);
                    
                }
                unableToWithdrawCashAdapter.notifyDataSetChanged();
                // The whole accumulated list is written, so the cache holds every page loaded so
                // far rather than only the latest one.
                writeCache(orderList);
                
            } else {
                showSweetDialog(this, msg);
            }
        }
    }
    @Override
    public void onError(HiaYiResponse response, String message) {
        // Stepping back undoes the pull-up increment so that a retry fetches the same page. A
        // failed page 3 resets to 2, and the next pull-up asks for 3 again; page 1 is never
        // lowered.
        if (pageIndex > 1) {
            pageIndex--;
        }
    }
    @Override
    public void onFinished() {
        // Runs after both success and failure, closing the loading dialog and passing the list to
        // CommonUtils.noMoreData.
        dismissDialog();
        CommonUtils.noMoreData(this, mPullRefreshListView);
    }
    
    /**
     * Called from the cache path and from each successful response, with the two-decimal total
     * text.
     */
    private void setMerrCodeToView(String merryCodeTotal) {
        // For "0.00" the text is set as well, and the total row is still shown.
        if (TextUtils.equals(merryCodeTotal, "0.00")) {
            totalTextView.setText(merryCodeTotal);
            linearLayout.setVisibility(View.VISIBLE);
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
    /**
     * 返回
     * @param view
     */
    public void backActivity(View view) {
        finish();
    }
    
}
