/*
 * Lists a nanny's contracts. onCreate builds the list first, then posts an empty JSON body with
 * the QueryContract header. BaseActivity's callbacks handle the reply: onSuccess rebuilds
 * orderList from the reply's Content array, onError shows the message, and onFinished closes the
 * loading dialog. orderList is the same list the adapter draws from, so changing it and calling
 * notifyDataSetChanged is how the rows update.
 */
package cn.com.melvono.hiayi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.NannyMountGuardOrderAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.vo.Order;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 我的上岗订单: the nanny's contracts (QueryContract) with their service period and status.
 */
public class NannyMountGuardOrderActivity extends BaseActivity {

    /**
     * Shared with orderAdapter by reference, so this list must be changed in place and never
     * replaced.
     */
    private List<Order> orderList = new ArrayList<Order>();
    private NannyMountGuardOrderAdapter orderAdapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_mount_guard_order);
        // initView runs before the request, so orderAdapter exists by the time onSuccess uses it.
        initView();
        showLoadingDialog(getString(R.string.hint_loading));
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://www.service.example:8707/HYInterface/hy/Order");
        hiaYiParams.setBodyContent(String.valueOf(new JSONObject()));
        hiaYiParams.setRequestHeader(this, "QueryContract", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_mountguard_order);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.nav_title_mountguard_order));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        ListView listView = (ListView) findViewById(R.id.listView);
        // Until the first rows arrive, and whenever the list is empty, the hint_no_data view shows
        // instead.
        listView.setEmptyView(findViewById(R.id.hint_no_data));
        orderAdapter = new NannyMountGuardOrderAdapter(this, 0, orderList);
        listView.setAdapter(orderAdapter);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            if (jsonObject.optInt("Status") == 1) {
                // Cleared first, so each successful reply replaces the list rather than adding
                // duplicates.
                orderList.clear();
                JSONArray contentArray = jsonObject.optJSONArray("Content");
                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject contentObject = contentArray.optJSONObject(i);
                    Order order = new Order();
                    order.setId(contentObject.optString("PID"));
                    order.setOrderNo(contentObject.optString("OrderNo"));
                    // The server sends times in seconds and Order keeps milliseconds. AddTime 60
                    // becomes 60000 ms, and a missing field gives 0.
                    order.setPayOrderTimeMillions(contentObject.optLong("AddTime") * 1000);
                    order.setEmployer(contentObject.optString("EmName"));
                    order.setWorkCity(contentObject.optString("WorkCity"));
                    // Period is copied as sent; the adapter decides how to show it.
                    order.setPeriod(contentObject.optInt("Period"));
                    order.setServiceStartTimeMillions(contentObject.optLong("StartTime") * 1000);
                    order.setServiceEndTimeMillions(contentObject.optLong("EndTime") * 1000);
                    orderList.add(order);
                }
                // Called once after the loop, so the list redraws once per reply rather than once
                // per order.
                orderAdapter.notifyDataSetChanged();
            } else {
                showSweetDialog(this, jsonObject.optString("Meg"));
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    public void backActivity(View view) {
        finish();
    }
}
