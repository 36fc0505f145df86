/*
 * Shows the signed-in employer's orders in a pull-to-refresh list, filtered by three title tabs:
 * all orders, reserved, and paid. Every load goes through a login check, then builds a JSON filter
 * for the selected tab and posts it. The callback rebuilds orderList in place, refreshes the
 * adapter and writes the list to the file cache. Tapping an order opens its detail screen, and the
 * returned order replaces the matching entry. The selected tab is kept in a static field, so every
 * instance of this fragment shares it.
 */
package cn.com.melvono.hiayi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.BaseActivity;
import cn.com.melvono.hiayi.activity.EmployerOrderDetailActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.adapter.EmployerOrderAdapter;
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

public class EmployerOrderFragment extends Fragment implements View.OnClickListener {
    private BaseActivity mActivity;
    private PullToRefreshListView mPullToRefreshListView;
    private TextView emptyTextView;
    /**
     * Refreshed from the host activity by checkLoginState. onClick and startRequestOrder both read
     * it to decide between loading data and opening the login screen.
     */
    private boolean isLogin = false;
    private boolean isCacheData = false;
    /**
     * Starts false, so onResume treats the fragment as visible until onHiddenChanged reports
     * otherwise.
     */
    private boolean hidden;

    private static final int REQUEST_CODE_PAY = 1; //支付控制
    private static final int REQUEST_CODE_LOGIN = 2; //登陆

    private LinearLayout orderTitleLayout;
    /**
     * Static, so the selected tab outlives this instance and is shared with any other instance in
     * the same process. It is also the tab reloaded after login.
     */
    private static int SELECT_NAV_BAR_STATE = 0;  //0 订单 1 预约 2 已付

    /**
     * The adapter holds this same list object. Updates therefore clear it and add to it in place
     * and then notify the adapter.
     */
    private List<Order> orderList;
    private EmployerOrderAdapter orderAdapter;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hosted by EmployerNewMainActivity (orders tab) and by EmployerOrderActivity.
        mActivity = (BaseActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_employer_order, container, false);
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            startRequestOrder();
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
            checkLoginState();
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // initView must run first because it assigns mPullToRefreshListView, which the following
        // lines use. getView() is non-null by now, since onCreateView has already returned the
        // layout.
        initView();
        showLoadingDialog();
        // The list is created before the adapter so that the adapter wraps the exact list that
        // later requests fill.
        orderList = new ArrayList<Order>();
        orderAdapter = new EmployerOrderAdapter(mActivity, 0, orderList);
        mPullToRefreshListView.setAdapter(orderAdapter);
        startRequestOrder();

        // Only a pull-down starts a request. It reloads the current tab without showing the
        // loading dialog.
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                startRequestOrder();
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {

            }
        });

        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Order order = (Order) parent.getItemAtPosition(position);
                Intent intent = new Intent(mActivity, EmployerOrderDetailActivity.class);
                intent.putExtra("data", order);
                // The detail screen receives position minus one as "data2". onActivityResult uses
                // it as the orderList index, so list-view position 3 maps to orderList index 2.
                intent.putExtra("data2", position - 1);
                startActivityForResult(intent, REQUEST_CODE_PAY);
            }
        });
    }

    /**
     * 请求订单数据
     */
    private void startRequestOrder() {
        // Reads the login flag again before each load. When the user is logged out, the loading
        // dialog shown in onActivityCreated is closed and login opens; a successful login reloads
        // the data through onActivityResult.
        checkLoginState();
        if (isLogin) {
            startRequestDataFromServerBySelectedTitle(SELECT_NAV_BAR_STATE);
        } else {
            dismissLoadingDialog();
            goToLoginActivity();
        }
    }

    /**
     * Views are looked up only when getView() returns a layout. The three title views share this
     * fragment's onClick.
     */
    public void initView() {
        View view = getView();
        if (view != null) {
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            titleTextView.setText(getResources().getString(R.string.nav_title_order));
            view.findViewById(R.id.backImageView).setVisibility(View.GONE);

            mPullToRefreshListView = (PullToRefreshListView) view.findViewById(R.id.pull_refresh_listview);
            emptyTextView = (TextView) view.findViewById(R.id.hint_no_data);
            mPullToRefreshListView.setEmptyView(emptyTextView);

            orderTitleLayout = (LinearLayout) view.findViewById(R.id.orderTitleLayout);
            view.findViewById(R.id.allOrderTitle).setOnClickListener(this);
            view.findViewById(R.id.reserveOrderTitle).setOnClickListener(this);
            view.findViewById(R.id.payedOrderTitle).setOnClickListener(this);
        }
    }

    @Override
    public void onPause() {
        super.onPause();
        dismissLoadingDialog();
    }

    @Override
    public void onClick(View v) {
        // While logged out, a tap on any title opens the login screen and does not change the tab.
        if (!isLogin) {
            goToLoginActivity();
        } else {
            switch (v.getId()) {

                case R.id.allOrderTitle: { //总订单
                    int selectId = 0;
                    // Tapping the tab that is already selected sends no request. The request
                    // starts before the static state changes, but the state is updated before the
                    // asynchronous reply arrives.
                    if (SELECT_NAV_BAR_STATE != selectId) {
                        showLoadingDialog();
                        startRequestDataFromServerBySelectedTitle(selectId);
                        SELECT_NAV_BAR_STATE = selectId;
                    }
                }
                break;

                case R.id.reserveOrderTitle: { //预约中
                    int selectId = 1;
                    if (SELECT_NAV_BAR_STATE != selectId) {
                        showLoadingDialog();
                        startRequestDataFromServerBySelectedTitle(selectId);
                        SELECT_NAV_BAR_STATE = selectId;
                    }
                }
                break;

                case R.id.payedOrderTitle: { //已付
                    int selectId = 2;
                    if (SELECT_NAV_BAR_STATE != selectId) {
                        showLoadingDialog();
                        startRequestDataFromServerBySelectedTitle(selectId);
                        SELECT_NAV_BAR_STATE = selectId;
                    }
                }
                break;
            }

            // Runs for every tap, so the empty-list hint matches the tab just chosen.
            showOrderTitleBar();
        }
    }

    private void goToLoginActivity() {
        Intent intent = new Intent(getActivity(), NewLoginActivity.class);
        startActivityForResult(intent, REQUEST_CODE_LOGIN);
    }

    /**
     * 根据所选的视图，服务器请求相应的数据
     *
     * @param state 0 订单 1 预约 2 已付
     */
    private void startRequestDataFromServerBySelectedTitle(int state) {
        // All three tabs post to this one address and differ only in the request body.
        String mHost = "https://service.example:8707/HYInterface/hy/Order";

        switch (state) {
            case 0: { //订单
                // The "all orders" tab sends an empty object, "{}", with no filter.
                responseEmployedNannyOrderListFromServer(mHost, new JSONObject());
            }
            break;

            case 1: { //预约
                // putOpt skips null values, so this body is {"Status":"0,1,2"} with no PayStatus
                // key.
                responseEmployedNannyOrderListFromServer(mHost, requestEmployedNannyOrderList(null, "0,1,2"));
            }
            break;

            case 2: { //已付
                // Likewise this body is {"PayStatus":"0,1"} with no Status key.
                responseEmployedNannyOrderListFromServer(mHost, requestEmployedNannyOrderList("0,1", null));
            }
            break;
        }
    }

    private void clearListData() {
        // The adapter is notified only when something was removed, so clearing an already empty
        // list triggers no redraw.
        if (orderList != null && orderList.size() > 0) {
            orderList.clear();
            orderAdapter.notifyDataSetChanged();
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent intent) {
        super.onActivityResult(requestCode, resultCode, intent);
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case 1: { //订单详情返回的结果
                    if (intent != null) {
                        // The index the detail screen sends back in "data2" picks the entry to
                        // replace. The replacement happens only if the list is not empty.
                        int position = intent.getIntExtra("data2", 0);
                        Order order = (Order) intent.getSerializableExtra("data");
                        if (orderList != null && orderList.size() > 0) {
                            orderList.set(position, order);
                            orderAdapter.notifyDataSetChanged();
                        }
                    }
                }
                break;

                case 2: { //登陆操作
                    // After a successful login this loads the list of the tab SELECT_NAV_BAR_STATE
                    // holds.
                    startRequestDataFromServerBySelectedTitle(SELECT_NAV_BAR_STATE);
                }
                break;
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 封装客户端请求参数，字符串类型
     *
     * @param payStatus 支付状态
     * @param status    订单状态
     * @return 请求参数
     */
    private JSONObject requestEmployedNannyOrderList(String payStatus, String status) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // org.json's putOpt does nothing when the value is null, which lets one method build
            // each tab's filter.
            contentObject.putOpt("PayStatus", payStatus);
            contentObject.putOpt("Status", status);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 查询订单列表---服务器
     *
     * @param url  服务器地址
     * @param body 请求参数
     */
    public void responseEmployedNannyOrderListFromServer(String url, JSONObject body) {
        // The body is the JSON object's text form. The header carries the operation name
        // "QuerySubscribeOrderAll" and the account taken from MyApplication.
        HiaYiParams params = new HiaYiParams();

        //设置请求uri
        params.setUri(url);

        //设置消息体的内容
        params.setBodyContent(String.valueOf(body));

        //初始化请求头信息
        params.setRequestHeader(mActivity, "QuerySubscribeOrderAll", MyApplication.getInstance().getAccount(), 1);

        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse hiaYiResponse) {

                // A null response or content leaves the current list untouched. Only onFinished
                // then runs its cleanup.
                if (hiaYiResponse != null && hiaYiResponse.getContent() != null) {
                    JSONObject jsonObject = hiaYiResponse.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    jsonObject.optString("Meg");
                    // A Status of 1 marks success. Any other value empties the list, so the
                    // empty-view hint shows.
                    if (requestCode == 1) {
                        clearListData();

                        JSONArray contentArray = jsonObject.optJSONArray("Content");
                        // A missing "Content" array gives length 0. The list then stays empty but
                        // is still redrawn and written to the cache.
                        int length = contentArray == null ? 0 : contentArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject contentObject = contentArray.optJSONObject(i);
                            Order order = new Order();
                            order.setId(contentObject.optString("PID"));
                            int occupationType = contentObject.optInt("OrderType");
                            order.setOccupationType(occupationType);
                            // The order name comes from getOrderName, using the same "OrderType"
                            // value stored as the occupation type.
                            order.setOrderName(getOrderName(occupationType));
                            order.setOrderState(contentObject.optInt("Status"));
                            order.setPayState(contentObject.optInt("PayStatus"));
                            order.setOrderNo(contentObject.optString("OrderNo"));
                            order.setNannyName(contentObject.optString("Contacts"));
                            // InterviewTime arrives in seconds and is stored in milliseconds, so
                            // 1500 becomes 1500000.
                            order.setInterviewTimeMillions(contentObject.optLong("InterviewTime") * 1000);
                            order.setPhone(contentObject.optString("MobileNo"));
                            order.setAddress(contentObject.optString("ServiceArea"));
                            // ServiceOrderNo is set only when the key is present, so the Order
                            // keeps its own default otherwise.
                            if (contentObject.has("ServiceOrderNo")) {
                                order.setServiceOrderNo(contentObject.optString("ServiceOrderNo"));
                            }
                            orderList.add(order);
                        }
                        orderAdapter.notifyDataSetChanged();
                        writeCache(orderList);
                    } else {
                        clearListData();
                    }

                }
            }

            @Override
            public void onError(HiaYiResponse hiaYiResponse, String s) {
                // On error the list keeps its earlier contents. The hint is only updated if the
                // list is empty.
                showOrderTitleBar();
            }

            @Override
            public void onFinished() {
                // The loading dialog is dismissed here as well, in addition to the pull-to-refresh
                // list being passed to CommonUtils.noMoreData.
                CommonUtils.noMoreData(mActivity, mPullToRefreshListView);
                dismissLoadingDialog();
            }
        });
    }

    private String getOrderName(int type) {
        // Types 1 through 8 each map to a display name. Any other type leaves the name null.
        String nannyName = null;
        switch (type) {
            case 1:
                nannyName = "家务服务员订单";
                break;

            case 2:
                nannyName = "母婴家政员订单";
                break;

            case 3:
                nannyName = "育儿家政员订单";
                break;

            case 4:
                nannyName = "护理家政员订单";
                break;

            case 5:
                nannyName = "福洁士订单";
                break;

            case 6:
                nannyName = "开荒保洁订单";
                break;

            case 7:
                nannyName = "企业保洁订单";
                break;
            case 8:
                nannyName = "定制服务";
                break;
        }
        return nannyName;
    }


    private void showOrderTitleBar() {
        // Only the hint text changes here. The list view shows emptyTextView on its own, through
        // setEmptyView, whenever the adapter is empty.
        if (orderList == null || orderList.size() == 0) {
            if (SELECT_NAV_BAR_STATE == 0) {
                emptyTextView.setText(mActivity.getString(R.string.hint_empty_order));
            } else if (SELECT_NAV_BAR_STATE == 1) {
                emptyTextView.setText(mActivity.getString(R.string.hint_empty_reserve_order));
            } else if (SELECT_NAV_BAR_STATE == 2) {
                emptyTextView.setText(mActivity.getString(R.string.hint_empty_pay_order));
            }
        }
    }

    private void showLoadingDialog() {
        // Both dialog helpers do nothing when there is no host activity.
        if (mActivity != null) {
            mActivity.showLoadingDialog(getString(R.string.hint_loading));
        }
    }

    private void dismissLoadingDialog() {
        if (mActivity != null) {
            mActivity.dismissDialog();
        }
    }

    /**
     * 读取缓存
     */
    private void readCache() {
        // Reads the same cache name that writeCache uses and falls back to a new empty list when
        // nothing is stored.
        orderList = FileManager.getInstance().readListCache(".QueryContract");
        if (orderList != null) {
            isCacheData = true;
        } else {
            orderList = new ArrayList<Order>();
        }
    }

    /**
     * 写入缓存
     *
     * @param orderList 订单列表
     */
    private void writeCache(List<Order> orderList) {
        // Writes the whole current list under the cache name that readCache reads. It is called
        // after each successful load.
        FileManager.getInstance().writeCache(orderList, ".QueryContract");
    }

    private void checkLoginState() {
        if (mActivity != null) {
            // When there is no activity, isLogin keeps its previous value, which starts as false.
            isLogin = mActivity.getLoginState();
        }
    }

}
