/*
 * Shows a paged, pull-to-refresh list of nanny records that a server returns for the search
 * criteria passed in the launching Intent's "data" extra. onCreate builds a JSON request body from
 * those criteria and posts it. Later pulls reuse the same body (contentObject) and rewrite only
 * its PageIndex. Replies with Status 1 or 2 go to parseJSONObject, which appends records to
 * nannyList and stores Total in pageCount; Status 2 also puts a hint row (account "-1") at the
 * top. Taps and EventBus Result events reuse the launching Intent to open detail or reservation
 * screens, and a Result with code 6 closes the screen.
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
import cn.com.melvono.hiayi.adapter.NannyListAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshListView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * 根据查询月嫂条件展示符合条件的月嫂列表<br/>
 */
public class NannyListActivity extends BaseActivity {
    // 月嫂列表
    private PullToRefreshListView mPullToRefreshListView = null;
    // 列表为空时展示内容
    private TextView emptyTextView = null;
    // 页面传入参数
    private UserInfo userInfo = null;
    // 月嫂列表数据
    private List<UserInfo> nannyList = null;
    // 月嫂列表适配器
    private NannyListAdapter nannyListAdapter = null;
    // 导航标题
    private TextView titleText = null;
    // 提示数据
    private UserInfo mHintUserInfo;

    // 月嫂列表加载数据状态常量
    private final int PULL_DOWN_REFRESH_STATE = 1;
    /**
     * Each state tells refreshListData whether to clear the list before a successful response's
     * rows are added.
     */
    private final int PULL_UP_REFRESH_STATE = 2;
    private final int SEARCH_STATE = 3;

    // 月嫂列表分页初始数据
    private int pageCount = 0;
    /**
     * Pages are 1-based, and pageCount holds the server's Total record count from the latest
     * successful reply.
     */
    private int pageIndex = 1;

    /**
     * Value 0 matches no case in refreshListData, so a response for this state never clears
     * existing rows.
     */
    private int DEFAULT_STATE = 0;

    /**
     * Request body shared by all loads: it is created in requestNannyListData, its PageIndex is
     * rewritten by getMoreListData, and parseJSONObject reads its OccupationName.
     */
    private JSONObject contentObject = null;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_nanny_list);
        // The dialog is closed in the request callback's onFinished, after either success or
        // error.
        showLoadingDialog(getResources().getString(R.string.hint_loading));
        initView();
        // The "data" extra must be present, because requestNannyListData dereferences it right
        // away.
        userInfo = getIntent().getParcelableExtra("data");
        // 实例化月嫂数据列表
        nannyList = new ArrayList<>();
        // 实例化月嫂列表适配器
        nannyListAdapter = new NannyListAdapter(this, nannyList);
        // The adapter wraps the same list instance, so later edits to nannyList appear after
        // notifyDataSetChanged.
        mPullToRefreshListView.setAdapter(nannyListAdapter);
        String url = "https://www.nanny-service.example:8707/HYInterface/hy/Product";
        // The first load uses DEFAULT_STATE, so nothing is cleared; the list is still empty at
        // this point.
        responseNannyListDataFromServer(url, requestNannyListData(pageIndex, userInfo), DEFAULT_STATE);

        // 注册EventBus
        EventBus.getDefault().register(this);

        // 列表下拉刷新，上拉加载更多事件监听
        mPullToRefreshListView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<ListView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 下拉刷新
                pageIndex = 1;
                // Resetting to page 1 in the shared body, together with PULL_DOWN_REFRESH_STATE,
                // replaces the list with the first page on success.
                getMoreListData(pageIndex);
                String url = "https://www.nanny-service.example:8707/HYInterface/hy/Product";
                responseNannyListDataFromServer(url, contentObject, PULL_DOWN_REFRESH_STATE);
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<ListView> refreshView) {
                // 上拉加载更多
                if (nannyList.size() - (nannyList.contains(mHintUserInfo) ? 1 : 0) < pageCount) {
                    // The index is raised before the request, and onError lowers it again so the
                    // same page can be retried.
                    pageIndex = pageIndex + 1;
                    getMoreListData(pageIndex);
                    String url = "https://www.nanny-service.example:8707/HYInterface/hy/Product";
                    responseNannyListDataFromServer(url, contentObject, PULL_UP_REFRESH_STATE);
                } else {
                    CommonUtils.noMoreData(NannyListActivity.this, mPullToRefreshListView);
                }
            }
        });
        /**
         * 列表项点击，进入月嫂信息详细页<br/>
         */
        mPullToRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The item is read through the parent's adapter, so the position matches the
                // adapter the list view actually holds.
                UserInfo userInfo = (UserInfo) parent.getAdapter().getItem(position);
                // The hint row carries account "-1" and does not open a detail page.
                if (!"-1".equals(userInfo.getAccount())) {
                    intentNannyDetail(userInfo.getAccount(), userInfo.getName(), NannyDetailActivity.class);
                }
            }
        });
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
        // 注销EventBus
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_list);
    }

    /**
     * 实例化控件
     */
    @Override
    public void initView() {
        titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_list));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        mPullToRefreshListView = (PullToRefreshListView) findViewById(R.id.pull_refresh_listview);
        emptyTextView = (TextView) findViewById(R.id.emptyTextView);
    }

    /**
     * 关闭当前页面事件监听<br/>
     *
     * @param result 关闭当前页面事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)        // 事件执行在主线程中
    public void activityOnFinish(Result result) {
        if (result != null) {
            // Both subscribers receive every Result. Only code 6 closes the screen, and codes 7
            // and 8 are handled in buttonOnClickListener.
            if (result.getCode() == 6) {
                finish();
            }
        }
    }

    /**
     * 拼装查询月嫂列表请求参数
     *
     * @param pageIndex 第几页数据
     * @return 查询月嫂列表请求参数
     */
    private JSONObject requestNannyListData(int pageIndex, UserInfo userInfo) {
        try {
            // Each call replaces the shared body with a new object. PageSize is always sent as the
            // string "10".
            contentObject = new JSONObject();
            contentObject.put("PageSize", "10");
            contentObject.put("PageIndex", String.valueOf(pageIndex));
            // An age of 0 is sent as an empty string instead of "0".
            if (userInfo.getAge() == 0) {
                contentObject.put("Age", "");
            } else {
                contentObject.put("Age", String.valueOf(userInfo.getAge()));
            }
            contentObject.put("OccupationName", userInfo.getOccupation());
            // Integer division truncates, so 1500000999 becomes "1500000".
            contentObject.put("PostsTime", String.valueOf(userInfo.getWorkStartTime() / 1000));
            contentObject.put("Province", userInfo.getProvince());
            contentObject.put("ReleaseSalary", userInfo.getShowSalary());
            contentObject.put("WorkCity", userInfo.getWorkCity());
        } catch (Exception e) {
            // Even after an exception, the partly filled object is still returned and kept in
            // contentObject.
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 上拉加载更多或下拉刷新月嫂列表分页数据
     *
     * @param pageIndex 分页索引值
     */
    private void getMoreListData(int pageIndex) {
        try {
            // putOpt overwrites the existing PageIndex key. It relies on contentObject having been
            // built by requestNannyListData in onCreate.
            contentObject.putOpt("PageIndex", String.valueOf(pageIndex));
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    /**
     * 向服务端发送查询月嫂列表请求<br/>
     * 包含上拉加载更多、下拉刷新、查询(新查询)
     *
     * @param url   请求地址
     * @param body  请求参数
     * @param state 页面数据加载状态值(上拉加载更多、下拉刷新、查询)
     */
    public void responseNannyListDataFromServer(String url, final JSONObject body, final int state) {
        // 实例化HiaYiParams
        HiaYiParams hiaYiParams = new HiaYiParams();
        // 设定请求url
        hiaYiParams.setUri(url);
        // 请求体
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "AuntieQuery", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    final int requestCode = jsonObject.optInt("Status");
                    final String msg = jsonObject.optString("Meg");
                    // For Status 1 and 2 the list is cleared (depending on state) before parsing.
                    // For Status 2 the hint is inserted before the records are appended, so it
                    // stays at index 0.
                    if (requestCode == 1) {
                        // 上拉加载数据不需要清空原有数据
                        refreshListData(state);
                        parseJSONObject(requestCode, jsonObject);
                    } else if (requestCode == 2) {
                        refreshListData(state);
                        addLisViewHeader(msg);
                        parseJSONObject(requestCode, jsonObject);
                        // 禁用列表越界拉动刷新
                        mPullToRefreshListView.setPullToRefreshOverScrollEnabled(false);
                    } else {
                        // 列表数据为空时给出提示内容
                        showNoSearchResultTips(msg);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                // Only pull-up changed pageIndex before the request, so only that state undoes it.
                if (state == PULL_UP_REFRESH_STATE) {
                    pageIndex = pageIndex - 1;
                }
                showSweetDialog(NannyListActivity.this, message);
            }

            @Override
            public void onFinished() {
                // Runs after both success and error, closing the initial loading dialog and ending
                // the refresh animation.
                dismissDialog();
                mPullToRefreshListView.onRefreshComplete();
            }
        });
    }

    /**
     * 增加列表提示条<br/>
     * @param tips 提示文字
     */
    private void addLisViewHeader(String tips) {
        // The previous hint is removed first, so the list holds at most one hint row, and its
        // replacement is placed at index 0.
        if (mHintUserInfo != null) {
            nannyList.remove(mHintUserInfo);
        }
        mHintUserInfo = new UserInfo();
        mHintUserInfo.setAccount("-1");
        mHintUserInfo.setAddress(tips);
        nannyList.add(0, mHintUserInfo);
    }

    /**
     * 解析服务端返回数据并赋值给对应参数
     *
     */
    private void parseJSONObject(int resultCode, JSONObject jsonObject) {
        String imageUrl = jsonObject.optString("ImgUrl");
        // Overwritten by every parsed reply; optInt gives 0 when Total is missing.
        pageCount = jsonObject.optInt("Total");
        // 月嫂列表信息
        JSONArray contentArray = jsonObject.optJSONArray("Content");
        if (contentArray != null && contentArray.length() > 0) {
            int length = contentArray.length();
            for (int i = 0; i < length; i++) {
                JSONObject itemObject = contentArray.optJSONObject(i);
                UserInfo userInfo = new UserInfo();
                userInfo.setAccount(itemObject.optString("UserID"));
                userInfo.setName(itemObject.optString("UserName"));
                // Birthday is multiplied by 1000 to get milliseconds for Date, the inverse of the
                // division used for PostsTime.
                int age = CommonUtils.getAgeByBirthday(new Date(itemObject.optLong("Birthday") * 1000));
                userInfo.setAge(age);
                userInfo.setRating(itemObject.optInt("Star"));
                userInfo.setProvince(itemObject.optString("Province"));
                userInfo.setCity(itemObject.optString("City"));
                userInfo.setShowSalary(itemObject.optString("ReleaseSalary"));
                // For Status 1, every row takes the occupation sent in the request. Otherwise each
                // row takes the first comma-separated part of its own field, so "A,B" gives "A".
                if (resultCode == 1) {
                    userInfo.setOccupation(contentObject.optString("OccupationName"));
                } else {
                    userInfo.setOccupation(itemObject.optString("OccupationName").split(",")[0]);
                }
                String headImage = itemObject.optString("HeadImage");
                if (!TextUtils.isEmpty(headImage)) {
                    // The avatar is the reply's ImgUrl prefix joined to HeadImage; an empty
                    // HeadImage leaves the avatar unset.
                    userInfo.setAvatar(imageUrl + headImage);
                }
                nannyList.add(userInfo);
            }
            // The adapter is notified only when the reply carries at least one record.
            nannyListAdapter.notifyDataSetChanged();
        }
    }

    /**
     * 刷新列表数据<br/>
     * 下拉刷新和查询时清空原有列表数据
     *
     * @param state 列表刷新时不同加载状态
     */
    private void refreshListData(int state) {
        // PULL_UP_REFRESH_STATE keeps the rows so the new page is appended; DEFAULT_STATE matches
        // no case.
        switch (state) {
            case PULL_DOWN_REFRESH_STATE:
                nannyList.clear();
                break;
            case PULL_UP_REFRESH_STATE:
                break;
            case SEARCH_STATE:
                nannyList.clear();
                break;
        }
    }

    /**
     * 列表为空时给出提示内容<br/>
     * 在未查询到月嫂列表信息的情况下给出提示内容
     *
     * @param tips 提示内容文本
     */
    private void showNoSearchResultTips(String tips) {
        emptyTextView.setText(tips);
        emptyTextView.setVisibility(View.VISIBLE);
        // As the empty view, the text shows only while the adapter has no rows.
        mPullToRefreshListView.setEmptyView(emptyTextView);
    }

    /**
     * 参数传递(预约按钮)
     * <p>
     * 跳转至月嫂预约页面
     *
     * @param result 按钮点击监听事件
     */
    @Subscribe(threadMode = ThreadMode.MAIN)        // 事件执行在主线程中
    public void buttonOnClickListener(Result result) {
        if (result != null) {
            switch (result.getCode()) {
                // For both codes, getObject is stringified as the account and getData is passed as
                // the name.
                case 7:
                    // 月嫂预约页面
                    intentNannyDetail(String.valueOf(result.getObject()), result.getData(), ReserveActivity.class);
                    break;
                case 8:
                    // 月嫂信息详细页面
                    intentNannyDetail(String.valueOf(result.getObject()), result.getData(), NannyDetailActivity.class);
                    break;
            }
        }
    }

    /**
     * 跳转至不同页面
     * <p>
     * 重新设定UserInfo对象中的具体参数在进行跳转
     *
     * @param account 月嫂账号
     * @param name    月嫂姓名
     * @param cls     跳转目的Activity
     */
    private void intentNannyDetail(String account, String name, Class<?> cls) {
        // The launching Intent is reused and changed in place, so its other extras travel to the
        // target, and later calls see the new class and overwritten fields.
        Intent intent = getIntent();
        // 目的页面
        intent.setClass(this, cls);
        // UserInfo对象
        UserInfo userInfo = intent.getParcelableExtra("data");
        userInfo.setAccount(account);
        userInfo.setName(name);
        intent.putExtra("data", userInfo);
        // 月嫂账号
        intent.putExtra("data2", account);
        startActivity(intent);
    }

    /**
     * These activity-level callbacks are empty; the list requests use their own anonymous
     * XUtils3Callback.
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

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * 后退按钮
     *
     * @param view 触发该事件的视图
     */
    public void backActivity(View view) {
        // The public signature with a single View parameter suits an android:onClick attribute in
        // the layout.
        finish();
    }
}
