/*
 * Loads a paged list of product orders from a server by POST, shows them in a pull-to-refresh
 * list, and opens a payment screen when an order is tapped. onCreate builds the views, registers
 * with EventBus and requests page 1. Pulling down resets pageIndex to 1; pulling up asks for the
 * next page only while fewer orders are loaded than the server's Total. onSuccess turns the JSON
 * reply into Order objects and appends them to shopList, clearing the list first only for page 1,
 * and onError steps pageIndex back after a failed later page. Payment results posted on the
 * EventBus mark the matching order as paid.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.ShopOrderAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Order;
import cn.com.melvono.hiayi.vo.Result;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 商品订单列表页面
 */
public class ShopOrderActivity extends BaseActivity {

    /**
     * Every page request goes to this endpoint. The body carries only PageIndex and PageSize.
     */
    private static final String LIST_PLACE_ORDER_URL = "https://www.shop-service.example:8707/HYInterface/ListPlaceOrder";

    private PullToRefreshListView mPullToRefreshListView;

    //空视图
    private TextView emptyTextView;
    //拨打客服
    private TextView callTextView;

    /**
     * The adapter is given this same list, so changes must be made to it in place and followed by
     * notifyDataSetChanged. Assigning a new list would leave the adapter showing the old one.
     */
    private List<Order> shopList;

    private ShopOrderAdapter shopOrderAdapter;

    //列表总数量
    private int pageCount = 0;

    //当前请求结果页数
    private int pageIndex = 1;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_shop_order);
        // initView must run before callService, because callService sets a listener on
        // callTextView, which initView assigns.
        initView();

        // Registered here and unregistered in onDestroy, so payment results arrive only while the
        // activity exists.
        EventBus.getDefault().register(this);
        callService();

        // The list and adapter are created before the first request is sent, because onSuccess
        // writes into both.
        shopList = new ArrayList<>();
        shopOrderAdapter = new ShopOrderAdapter(this, 0, shopList);
        mPullToRefreshListView.setAdapter(shopOrderAdapter);

        responseShopOrderListDataFromServer(LIST_PLACE_ORDER_URL, requestShopOrderListData(pageIndex));

        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // onSuccess clears shopList when pageIndex is 1, so a refreshed first page
                // replaces the list instead of being added to it.
                pageIndex = 1;
                responseShopOrderListDataFromServer(LIST_PLACE_ORDER_URL, requestShopOrderListData(pageIndex));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // pageCount holds the server's Total. For example, with 10 orders loaded and a
                // Total of 23, page 2 is requested; once 23 are loaded, no further request is
                // sent.
                if(shopList.size() < pageCount) {
                    pageIndex++;
                    responseShopOrderListDataFromServer(LIST_PLACE_ORDER_URL, requestShopOrderListData(pageIndex));
                } else {
                    CommonUtils.noMoreData(ShopOrderActivity.this, mPullToRefreshListView);
                }
            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = (Order) parent.getItemAtPosition(position);

                Intent shopOrderIntent = new Intent(ShopOrderActivity.this, ShopOrderPayActivity.class);
                // Intent extras accept only serializable or parcelable values, so Order must be
                // one of these for the pay screen to receive it.
                shopOrderIntent.putExtra("data", order);
                startActivity(shopOrderIntent);
            }
        });
    }

    /**
     * Delivered on the main thread, so shopList and the adapter can be changed here directly.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void shopOrderPayResult(Result result) {
        if(result != null) {
            // A code of 1 means the payment succeeded, and getData holds the order number. The
            // loop marks only the first order with that number and then returns; if no order
            // matches, nothing changes.
            if (result.getCode() == 1) {
                String orderNo = result.getData();
                String id;
                int length = shopList.size();
                for(int i = 0; i < length; i++) {
                    Order order = shopList.get(i);
                    id = order.getOrderNo();
                    if(TextUtils.equals(orderNo, id)) {
                        // Uses the same pay-state field that onSuccess fills from PayStatus.
                        order.setPayState(1);
                        shopList.set(i, order);
                        shopOrderAdapter.notifyDataSetChanged();
                        return;
                    }
                }
            }

        }
    }


    @Override
    protected void onResume() {
        super.onResume();

    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();

    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_title_shop_order_list));

        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        // The list view shows emptyTextView whenever the adapter has no rows.
        mPullToRefreshListView.setEmptyView(emptyTextView);

        callTextView = (TextView) findViewById(R.id.rightTextView);
        callTextView.setVisibility(View.VISIBLE);
        callTextView.setText(getString(R.string.bt_call_service));
    }

    // 设置客户服务电话点击事件Listener
    private void callService() {
        callTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                CommonUtils.makePhoneCall(ShopOrderActivity.this, getString(R.string.service_phone_no));
            }
        });
    }

    /**
     * 订单数据
     *
     * @return requestContentObject 请求的报文体
     */
    private JSONObject requestShopOrderListData(int pageIndex) {

        JSONObject requestContentObject = null;
        try {
            requestContentObject = new JSONObject();

            // Both values are sent as strings, and the page size is fixed at 10, matching the
            // increments by which pull-up paging advances.
            requestContentObject.putOpt("PageIndex", String.valueOf(pageIndex));
            requestContentObject.putOpt("PageSize", "10");

        } catch (Exception e) {
            // The object is created before the putOpt calls, so on failure a partly filled object
            // is returned rather than null.
            e.printStackTrace();
        }

        return requestContentObject;
    }

    /**
     * 加載數據
     */
    public void responseShopOrderListDataFromServer(String requestURI, JSONObject requestContentObject) {

        HiaYiParams params = new HiaYiParams();
        params.setUri(requestURI);
        // String.valueOf turns a null body into the text "null" instead of throwing.
        params.setBodyContent(String.valueOf(requestContentObject));
        // The header carries the logged-in account from the application instance.
        params.setRequestHeader(this, "QueryUserPorductOrder", MyApplication.getInstance().getAccount(), 1);

        // This activity receives the outcome through onSuccess, onError and onFinished.
        HttpXUtils3Manager.postHttpRequest(params, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null) {
            JSONObject jsonObject = result.getContent();
            if (jsonObject != null) {
                // Only Status 1 changes the list. Any other value leaves shopList and pageCount as
                // they were.
                int requestCode = jsonObject.optInt("Status");
                jsonObject.optString("Meg");
                switch (requestCode) {
                    case 1:

                        String imageUrl = jsonObject.optString("ImgUrl");

                        // A reply for a later page is appended, while a reply for page 1 replaces
                        // everything.
                        if(pageIndex == 1) {
                            shopList.clear();
                        }

                        // 申请List列表总数量，以判断是否全部请求完毕
                        pageCount = jsonObject.optInt("Total");

                        JSONArray jsonArray = jsonObject.optJSONArray("Content");
                        // A missing Content array is treated as an empty page, so no orders are
                        // added.
                        int length = jsonArray == null ? 0 : jsonArray.length();

                        for (int i = 0; i < length; i++) {

                            JSONObject orderJsonObject = jsonArray.optJSONObject(i);

                            Order order = new Order();

                            order.setId(orderJsonObject.optString("ProductID"));
                            order.setOrderName(orderJsonObject.optString("ProductName"));
                            order.setOrderNo(orderJsonObject.optString("OrderNo"));
                            // time
                            order.setPayOrderTimeMillions(orderJsonObject.optLong("AddTime") * 1000);


                            // images
                            String imageArrayString = orderJsonObject.optString("ProductImg");
                            if(!TextUtils.isEmpty(imageArrayString)) {
                                // Each comma-separated name is joined to the ImgUrl base from the
                                // reply, and setGoodImage is called once for each name.
                                String[] imageArray = imageArrayString.split(",");
                                int imageArrayLength = imageArray.length;
                                for (int k = 0; k < imageArrayLength; k++) {
                                    order.setGoodImage(imageUrl.concat(imageArray[k]));
                                }
                            }

                            // price
                            order.setPrice(orderJsonObject.optString("Price"));
                            // 是否显示低价理由
                            order.setIsShowLowPrice(Double.compare(orderJsonObject.optDouble("Price"), orderJsonObject.optDouble("MarketPrice")));

                            order.setCount(orderJsonObject.optInt("PayNumber"));
                            order.setTotal(orderJsonObject.optString("total"));

                            order.setConsignee(orderJsonObject.optString("ReceiptPeople"));
                            order.setCourierNumber(orderJsonObject.optString("LogisticsNum"));
                            order.setPhone(orderJsonObject.optString("MobileNo"));
                            order.setAddressId(orderJsonObject.optString("AdderssID"));
                            order.setAddress(orderJsonObject.optString("Adderss"));

                            // This field is later set to 1 by shopOrderPayResult when a payment
                            // for this order succeeds.
                            order.setPayState(orderJsonObject.optInt("PayStatus"));

                            shopList.add(order);

                        }

                        // Refreshes the list once after the whole page is parsed, not once per
                        // order.
                        shopOrderAdapter.notifyDataSetChanged();
                        break;
                    case 0:
                    default:
                        break;

                }
            }
        }
    }

    @Override
    public void onError(HiaYiResponse response, String message) {
        // A failed later page is requested again on the next pull-up.
        if (pageIndex > 1) {
            // On page 1 the index stays at 1, so a later pull-down still asks for the first page.
            pageIndex--;
        }
    }

    @Override
    public void onFinished() {
        // Runs after each request outcome, so it hides the dialog and ends the list's pull state
        // whether the request succeeded or failed.
        dismissDialog();
        CommonUtils.noMoreData(this, mPullToRefreshListView);
    }

    @Override
    public String analyticsName() {
        return getResources().getString(R.string.nav_title_shop_order_list);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling.
        finish();
    }

    /**
     * Takes a View so it can serve as a click handler, and closes the screen.
     */
    public void backActivity(View view) {
        finish();
    }

}
