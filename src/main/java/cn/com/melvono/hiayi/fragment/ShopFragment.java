/*
 * Shows a paged grid of products from the product-table endpoint, with pull-down reload, pull-up
 * paging, item taps that open a detail screen, and a cart button that leads to orders after login.
 * requestShopListData builds the page body. responseShopListDataFromServer posts that body through
 * HttpXUtils3Manager and, on success, adds the parsed items to shopList, which the adapter shares
 * and is then told to redraw. pageIndex is the shared cursor: reloads reset it to 1, pull-up
 * raises it, and a failed later page lowers it again. The host must be an EmployerNewMainActivity,
 * and views are wired in onActivityCreated before the first request goes out.
 */
package cn.com.melvono.hiayi.fragment;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.TextView;
import android.widget.Toast;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerNewMainActivity;
import cn.com.melvono.hiayi.activity.NewLoginActivity;
import cn.com.melvono.hiayi.activity.ShopDetailActivity;
import cn.com.melvono.hiayi.activity.ShopOrderActivity;
import cn.com.melvono.hiayi.adapter.ShopListAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Shop;

import com.handmark.pulltorefresh.library.PullToRefreshBase;
import com.handmark.pulltorefresh.library.PullToRefreshGridView;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * @Description: 商城fragment
 */
public class ShopFragment extends Fragment {

    //请求码
    private final int REQUEST_CODE_LOGIN = 1;

    /**
     * Host cast in onCreate and used for login state, the loading dialog, header context and
     * toasts; it stays null before onCreate.
     */
    private EmployerNewMainActivity mActivity;
    private PullToRefreshGridView mPullToRefreshGridView;
    private TextView emptyTextView;

    /**
     * Wraps shopList itself, so changes made to that list appear after notifyDataSetChanged.
     */
    private ShopListAdapter shopListAdapter;
    private List<Shop> shopList;
    /**
     * Item total taken from the server's Total field; pull-up compares it with shopList.size() to
     * decide whether another page exists.
     */
    private int pageCount = 0;
    /**
     * 1-based page number sent as PageIndex; a response is applied only if its page still equals
     * this value when it arrives.
     */
    private int pageIndex = 1;

    private TextView rightTextView;

    /**
     * Last value passed to onHiddenChanged; it starts false, so a fragment that was never hidden
     * counts as visible.
     */
    private boolean hidden;

    /**
     * Each time the fragment is shown again, the list is reloaded from page 1 (asking for the
     * current page again would append it a second time).
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        this.hidden = hidden;
        if (!hidden) {
            //请求web数据
            pageIndex = 1;
            responseShopListDataFromServer("https://shop.example:8707/HYInterface/ProductTable", requestShopListData(pageIndex));
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        if (!hidden) {
        }
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Attaching this fragment to any other activity type throws ClassCastException here.
        mActivity = (EmployerNewMainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.activity_shop, container, false);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化控件
        initView();
        // initView has just assigned mPullToRefreshGridView and rightTextView, which the lines
        // below dereference; the list is created once and shared with the adapter, so later code
        // changes it in place rather than replacing it.
        shopList = new ArrayList<>();
        shopListAdapter = new ShopListAdapter(getActivity(), 0, shopList);
        mPullToRefreshGridView.setAdapter(shopListAdapter);
        //获取服务器数据
        responseShopListDataFromServer("https://shop.example:8707/HYInterface/ProductTable", requestShopListData(pageIndex));
        //右侧操作按钮监听事件
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The cart needs a logged-in user; otherwise login opens for a result, and
                // onActivityResult continues to the order screen when login returns RESULT_OK.
                if (mActivity != null && mActivity.getLoginState()) {
                    //用户已经登录
                    startIntentOrder();
                } else {
                    //用户没有登录
                    Intent intent = new Intent(getActivity(), NewLoginActivity.class);
                    startActivityForResult(intent, REQUEST_CODE_LOGIN);
                }
            }
        });
        //上拉下拉监听事件
        mPullToRefreshGridView.setOnRefreshListener(new PullToRefreshBase.OnRefreshListener2<GridView>() {
            @Override
            public void onPullDownToRefresh(PullToRefreshBase<GridView> refreshView) {
                // Resetting first makes this request the current one, so a late answer for a
                // deeper page no longer matches and is dropped.
                pageIndex = 1;
                responseShopListDataFromServer("https://shop.example:8707/HYInterface/ProductTable", requestShopListData(pageIndex));
            }

            @Override
            public void onPullUpToRefresh(PullToRefreshBase<GridView> refreshView) {
                // More pages exist while fewer items are loaded than Total. For example, Total 25
                // with 20 loaded asks for page 3, while Total 20 with 20 loaded shows the
                // no-more-data notice instead.
                if (shopList.size() < pageCount) {
                    // The index moves before the request so that the callback's page check
                    // matches; onError steps it back if this page fails.
                    pageIndex++;
                    responseShopListDataFromServer("https://shop.example:8707/HYInterface/ProductTable", requestShopListData(pageIndex));
                } else {
                    CommonUtils.noMoreData(mActivity, mPullToRefreshGridView);
                }
            }
        });
        mPullToRefreshGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Shop shop = (Shop) parent.getAdapter().getItem(position);
                Intent intent = new Intent(getActivity(), ShopDetailActivity.class);
                // Only the product id goes to the detail screen, under the extra key data.
                intent.putExtra("data", shop.getId());
                startActivity(intent);
            }
        });
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    /**
     * 初始化控件
     */
    private void initView() {
        // All wiring is skipped when getView() is null, which leaves the view fields unset.
        View view = getView();

        if (view != null) {
            TextView titleTextView = (TextView) view.findViewById(R.id.titleTextView);
            titleTextView.setText(getResources().getString(R.string.nav_title_shop));

            // Back arrow hidden because this screen is a top-level tab of the host.
            view.findViewById(R.id.backImageView).setVisibility(View.GONE);

            rightTextView = (TextView) view.findViewById(R.id.rightTextView);
            rightTextView.setVisibility(View.VISIBLE);
            Drawable drawable = CommonUtils.getDrawable(mActivity, R.drawable.selector_shopping_cart);
            // setCompoundDrawables draws using the drawable's bounds, so they are set to the
            // intrinsic size first; without this the cart icon would have zero size.
            drawable.setBounds(0, 0, drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight());
            rightTextView.setCompoundDrawables(drawable, null, null, null);

            mPullToRefreshGridView = (PullToRefreshGridView) view.findViewById(R.id.pull_refresh_listview);

            // The grid shows this view whenever the adapter is empty, such as before the first
            // page arrives or when the server returns no items.
            emptyTextView = (TextView) view.findViewById(R.id.emptyTextView);
            //设置没有数据时的监听视图
            mPullToRefreshGridView.setEmptyView(emptyTextView);
        }
    }

    /**
     * @param requestCode 请求码
     * @param resultCode  结果码
     * @param data
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // Only a successful return from the login request goes on to orders; a cancelled login
        // leaves the user on this screen.
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_LOGIN:
                    startIntentOrder();
                    break;
            }
        }
    }

    /**
     * (商户端)跳转我的商品订单界面
     */
    private void startIntentOrder() {
        Intent intent = new Intent(getActivity(), ShopOrderActivity.class);
        startActivity(intent);
    }

    //===========================================获取商城列表信息=========================================================
    /**
     * 获取商城列表信息
     */
    private JSONObject requestShopListData(int pageIndex) {
        // Stays null only if building the object throws; the sender then posts the text null as
        // the body and falls back to the field pageIndex for its page check.
        JSONObject contentObject = null;

        try {
            //Content数据
            contentObject = new JSONObject();
            // Both values go out as JSON strings; page 3 gives PageIndex "3" and PageSize "10".
            contentObject.put("PageIndex", String.valueOf(pageIndex));
            contentObject.put("PageSize", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }

        return contentObject;
    }

    /**
     * 请求商城列表数据
     * @param url
     * @param content
     */
    public void responseShopListDataFromServer(String url, JSONObject content) {
        //创建请求参数
        HiaYiParams hiaYiParams = new HiaYiParams();
        //设置请求的跟地址
        hiaYiParams.setUri(url);
        //设置请求内容
        hiaYiParams.setBodyContent(String.valueOf(content));
        //设置请求头数据
        hiaYiParams.setRequestHeader(mActivity, "ProductTable", MyApplication.getInstance().getAccount(), 1);
        // The page is captured now because the callback runs later, after pageIndex may have
        // moved; optInt turns the string "3" back into 3.
        final int requestPageIndex = content != null ? content.optInt("PageIndex", pageIndex) : pageIndex;
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                // Any Status other than 1, including a missing one that reads as 0, leaves the
                // list and Total unchanged.
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();

                    int requestCode = jsonObject.optInt("Status");
                    String requestMessage = jsonObject.optString("Meg");

                    if (requestCode == 1 && requestPageIndex == pageIndex) {
                        // This uses the page number that was sent; a response for a page that is
                        // no longer current is ignored.
                        if (requestPageIndex == 1) {
                            // Clearing only for page 1 means a reload replaces the grid while
                            // later pages append to it.
                            shopList.clear();
                        }
                        // Overwritten on each applied page, so the latest response decides whether
                        // pull-up may continue.
                        pageCount = jsonObject.optInt("Total");
                        // Prefix joined to each relative image name; a prefix P with list
                        // a.jpg,b.jpg passes P+a.jpg and then P+b.jpg to setImageUrl, in that
                        // order.
                        String imageServerUrl = jsonObject.optString("ImgUrl");
                        JSONArray contentJSONArray = jsonObject.optJSONArray("Content");

                        int length = contentJSONArray.length();
                        for (int i = 0; i < length; i++) {
                            JSONObject contentObject = contentJSONArray.optJSONObject(i);
                            Shop shop = new Shop();
                            shop.setId(contentObject.optString("PID"));
                            shop.setName(contentObject.optString("ProductName"));
                            shop.setPrice(contentObject.optString("Price"));
                            shop.setOriginalPrice(contentObject.optString("MarketPrice"));
                            //获取图片列表
                            if (!TextUtils.isEmpty(contentObject.optString("ProductImgList"))) {
                                String[] imageUrls = contentObject.optString("ProductImgList").split(",");
                                int imageUrlsLength = imageUrls.length;
                                for (int j = 0; j < imageUrlsLength; j++) {
                                    //拼接图片服务器路径
                                    shop.setImageUrl(imageServerUrl + imageUrls[j]);
                                }
                            }
                            shopList.add(shop);
                        }
                        // Redraw runs once, after the whole page has been added.
                        shopListAdapter.notifyDataSetChanged();

                    }

                }
            }

            @Override
            public void onError(HiaYiResponse result, String exception) {
                //请求异常
                if (requestPageIndex > 1 && requestPageIndex == pageIndex) {
                    pageIndex--;
                }
                // Offline failures also arrive here with a fixed message; the toast is skipped
                // when there is no host or no text.
                if (mActivity != null && !TextUtils.isEmpty(exception)) {
                    Toast.makeText(mActivity, exception, Toast.LENGTH_SHORT).show();
                }
            }

            // Runs for every finished request, successful or not; when the device is offline it
            // runs before onError.
            @Override
            public void onFinished() {
                //请求完成
                dismissDialog();
                //没有数据提示
                CommonUtils.noMoreData(mActivity, mPullToRefreshGridView);
            }
        });
    }

    /**
     * 关闭Dialog
     */
    private void dismissDialog() {
        // Guarded because mActivity is unset until onCreate.
        if (mActivity != null) {
            mActivity.dismissDialog();
        }
    }

    /**
     * 显示Dialog
     */
    private void showLoadingDialog() {
        if (mActivity != null) {
            mActivity.showLoadingDialog(getString(R.string.hint_loading));
        }
    }
}
