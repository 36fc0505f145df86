/*
 * Shows a paged list of messages. It first fills the list from the ".QueryMeg" file cache, then
 * fetches page 1 from the server, and pull-to-refresh and load-more fetch further pages. List
 * replies come back through this activity's own onSuccess, onError and onFinished, which are
 * shared by every page request, so pageIndex and messageList are the state that ties the requests
 * to their replies. Opening an item starts the detail screen and sends an "UpMeg" request.
 * Deleting an item sends a "DelMeg" request. Each of these two requests has its own callback, and
 * the callback finds the message again by id before it changes the list.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.MessageAdapter;
import cn.com.melvono.hiayi.cache.FileManager;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.swipemenulistview.PullToRefreshSwipeMenuListView;
import cn.com.melvono.hiayi.swipemenulistview.RefreshTime;
import cn.com.melvono.hiayi.swipemenulistview.SwipeMenu;
import cn.com.melvono.hiayi.swipemenulistview.SwipeMenuCreator;
import cn.com.melvono.hiayi.swipemenulistview.SwipeMenuItem;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.MessageItem;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 消息页
 */
public class MessageActivity extends BaseActivity implements PullToRefreshSwipeMenuListView.IXListViewListener {
    private PullToRefreshSwipeMenuListView mPullRefreshListView;
    private MessageAdapter adapter;
    private List<MessageItem> messageList;
    /**
     * The page number sent to the server starts at 1. It goes up on each load-more and goes back
     * down on a failed request, so the next load-more asks for the same page again.
     */
    private int pageIndex = 1;
    /**
     * Sent twice with every request: once in the JSON body and once in the request header.
     */
    private int userType = 0;
    /**
     * Holds the server's "Total" field, which is the total number of messages and not a number of
     * pages. onLoadMore compares it with the size of messageList.
     */
    private int pageCount = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message);

        //用户类型
        userType = MyApplication.getInstance().getUserType();

        initView();
        createSwipeMenu();
        // readCache must run before the adapter is built, because it makes sure messageList is
        // never null. The loading dialog is only shown when there is no cached list to display
        // meanwhile.
        readCache();
        if (!isCacheData) {
            showLoadingDialog(getResources().getString(R.string.hint_loading));
        }
        // The adapter wraps the same messageList instance. Later changes therefore need only
        // notifyDataSetChanged, and the list must never be replaced by a new object.
        adapter = new MessageAdapter(this, 0, messageList);
        mPullRefreshListView.setAdapter(adapter);

        //获取消息列表
        responseMessageFromServer("https://api.example:8707/HYInterface/hy/Auntie", requestMessageBody(pageIndex, userType));

        //设置滑动菜单点击监听器
        mPullRefreshListView.setOnMenuItemClickListener(new PullToRefreshSwipeMenuListView.OnMenuItemClickListener() {
            @Override
            public void onMenuItemClick(int position, SwipeMenu menu, int index) {
                // The swipe position indexes messageList directly. The index values 0 and 1 follow
                // the order in which createSwipeMenu adds its items.
                MessageItem message = messageList.get(position);
                switch (index) {
                    //打开
                    case 0:
                        openMessage(message, position);
                        break;
                    //删除
                    case 1:
                        responseDeleteMessageFromServer("https://api.example:8707/HYInterface/hy/Auntie", requestMessageState(String.valueOf(message.getId())), position);
                        break;
                }
            }
        });

        //设置列表子项点击监听器
        mPullRefreshListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The item comes from the list view's adapter at position.
                MessageItem messageItem = (MessageItem) parent.getAdapter().getItem(position);
                // The position passed here is one less than the row position. The read-state reply
                // does not use the position, because it finds the message by id.
                openMessage(messageItem, position - 1);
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
    }

    @Override
    public String analyticsName() {
        return this.getString(R.string.nav_title_message);
    }

    /**
     * 读取缓存数据
     */
    private void readCache() {
        // The same ".QueryMeg" key is used by writeCache. A missing cache leaves isCacheData unset
        // and starts an empty list.
        messageList = FileManager.getInstance().readListCache(".QueryMeg");
        if (messageList != null) {
            isCacheData = true;
        } else {
            messageList = new ArrayList<>();
        }
    }

    /**
     * 写入缓存数据
     *
     * @param messageList
     */
    private void writeCache(List<MessageItem> messageList) {
        FileManager.getInstance().writeCache(messageList, ".QueryMeg");
    }

    @Override
    public void initView() {
        //初始化Actionbar
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(this.getResources().getString(R.string.nav_title_message));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        mPullRefreshListView = (PullToRefreshSwipeMenuListView) findViewById(R.id.pull_refresh_listview);
        TextView emptyText = (TextView) findViewById(R.id.hint_no_data);
        // The hint text view replaces the list whenever the adapter has no rows.
        mPullRefreshListView.setEmptyView(emptyText);

        // 允许下拉刷新
        mPullRefreshListView.setPullRefreshEnable(true);
        // 允许上拉加载
        mPullRefreshListView.setPullLoadEnable(true);
        // 设监听器
        mPullRefreshListView.setXListViewListener(this);
    }

    //下拉刷新
    @Override
    public void onRefresh() {
        // Clearing the list and resetting to page 1 before the request makes the reply rebuild the
        // list from scratch. onSuccess also clears it when pageIndex is 1.
        pageIndex = 1;
        messageList.clear();
        adapter.notifyDataSetChanged();
        responseMessageFromServer("https://api.example:8707/HYInterface/hy/Auntie", requestMessageBody(pageIndex, userType));
    }

    //上拉加载
    @Override
    public void onLoadMore() {
        // Example: Total is 25 and 20 items are loaded, so pageIndex goes from 2 to 3. Once all 25
        // are loaded, only the indicators are stopped.
        if (messageList.size() < pageCount) {
            pageIndex += 1;
            responseMessageFromServer("https://api.example:8707/HYInterface/hy/Auntie", requestMessageBody(pageIndex, userType));
        } else {
            stopRefresh();
        }
    }

    //要跳转的界面
    private void openMessage(MessageItem message, int position) {
        Intent intent = new Intent(MessageActivity.this, MessageDetailActivity.class);
        intent.putExtra("data", message);
        startActivity(intent);

        // The read-state request is sent on every open, whatever the current isRead value.
        // The reply looks the message up again by its id, so the list may change in the meantime.
        responseUpMessageStatusFromServer("https://api.example:8707/HYInterface/hy/Auntie", requestMessageState(message.getId()), position);
    }

    /**
     * 请求消息列表（用户类型，页序号，分页大小）
     */
    private JSONObject requestMessageBody(int pageIndex, int userType) {
        // The object is created before any put. If a put throws, the object is still returned with
        // the keys added so far.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("UserType", String.valueOf(userType));
            contentObject.put("PageIndex", String.valueOf(pageIndex));
            // The page size is fixed at 10. All values are sent as strings.
            contentObject.put("PageSize", "10");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 发起获取消息列表请求
     */
    public void responseMessageFromServer(String url, JSONObject sb) {
        HiaYiParams params = new HiaYiParams();
        params.setUri(url);
        params.setBodyContent(String.valueOf(sb));
        params.setRequestHeader(MessageActivity.this, "QueryMeg", MyApplication.getInstance().getAccount(), (userType));
        // This activity is passed as the callback, so list replies arrive in the onSuccess,
        // onError and onFinished below.
        HttpXUtils3Manager.postHttpRequest(params, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        // Only Status 1 changes the list. Any other status, or a reply with no content, leaves the
        // list and the cache as they were.
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            if (requestCode == 1) {
                // Page 1 replaces the list, including anything shown from the cache. Later pages
                // are appended.
                if (pageIndex == 1) {
                    messageList.clear();
                }
                //获取消息总数
                pageCount = jsonObject.optInt("Total");
                JSONArray contentArray = jsonObject.optJSONArray("Content");
                // A missing "Content" array counts as zero items, but "Total" and the cache are
                // still updated.
                int length = contentArray == null ? 0 : contentArray.length();
                for (int i = 0; i < length; i++) {
                    JSONObject contentObject = contentArray.optJSONObject(i);
                    MessageItem messageItem = new MessageItem();
                    messageItem.setId(contentObject.optString("PID"));
                    messageItem.setTitle(contentObject.optString("Title"));
                    messageItem.setContent(contentObject.optString("Content"));
                    messageItem.setFlag(contentObject.optInt("TypeMeg"));
                    // AddTime is multiplied by 1000. For example, a server value of 60 is stored
                    // as 60000.
                    messageItem.setTime(contentObject.optLong("AddTime") * 1000);
                    messageItem.setIsRead(contentObject.optInt("Statas"));
                    messageList.add(messageItem);
                }
                adapter.notifyDataSetChanged();
                //写入缓存
                writeCache(messageList);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        // Undoes the increment made by onLoadMore. For example, if page 3 fails, pageIndex goes
        // back to 2, and the next load-more asks for 3 again. Page 1 is never lowered.
        if (pageIndex > 1) {
            pageIndex -= 1;
        }
    }

    @Override
    public void onFinished() {
        // Runs after both success and error. It closes the dialog opened in onCreate and stops
        // whichever indicator is active.
        dismissDialog();
        stopRefresh();
    }

    /**
     * 更新消息阅读状态（消息Id）
     */
    private JSONObject requestMessageState(String messageId) {
        // The body carries only "PID". It is shared by the read-state request and the delete
        // request.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("PID", messageId);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * Scans the list from the start and returns the first item whose id matches. It returns -1 for
     * a null id or when no item matches.
     */
    private int indexOfMessage(String messageId) {
        for (int i = 0; i < messageList.size(); i++) {
            if (messageId != null && messageId.equals(messageList.get(i).getId())) {
                return i;
            }
        }
        return -1;
    }

    /**
     * 更新消息阅读状态
     */
    public void responseUpMessageStatusFromServer(String url, JSONObject sb, final int position) {
        // The id is read back from the body before the request, so the callback can find the
        // message after the list has changed.
        final String messageId = sb != null ? sb.optString("PID") : null;
        HiaYiParams params = new HiaYiParams();
        params.setUri(url);
        params.setBodyContent(String.valueOf(sb));
        params.setRequestHeader(MessageActivity.this, "UpMeg", MyApplication.getInstance().getAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // The message is found again by its id, since the list may have been
                        // refreshed or shortened since it was opened.
                        int index = indexOfMessage(messageId);
                        if (index >= 0) {
                            MessageItem messageItem = messageList.get(index);
                            messageItem.setIsRead(1);
                            messageList.remove(index);
                            // Removing the item and adding it back at the same index keeps its
                            // place in the list. The adapter is then told to redraw.
                            messageList.add(index, messageItem);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        // A non-success reply shows the server's "Meg" text. Network errors are
                        // ignored without any message.
                        showSweetDialog(MessageActivity.this, msg);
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

    /**
     * 删除消息
     */
    public void responseDeleteMessageFromServer(String url, JSONObject sb, final int position) {
        final String messageId = sb != null ? sb.optString("PID") : null;
        HiaYiParams params = new HiaYiParams();
        params.setUri(url);
        params.setBodyContent(String.valueOf(sb));
        params.setRequestHeader(MessageActivity.this, "DelMeg", MyApplication.getInstance().getAccount(), userType);
        HttpXUtils3Manager.postHttpRequest(params, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");
                    if (requestCode == 1) {
                        // The message is found again by its id, so the list may have changed
                        // since the swipe.
                        int index = indexOfMessage(messageId);
                        if (index >= 0) {
                            // Only the local copy is removed here. The cache file is rewritten
                            // only by the next successful page load.
                            messageList.remove(index);
                            adapter.notifyDataSetChanged();
                        }
                    } else {
                        showSweetDialog(MessageActivity.this, msg);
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

    /**
     * 创建滑动菜单
     */
    private void createSwipeMenu() {
        SwipeMenuCreator creator = new SwipeMenuCreator() {
            @Override
            public void create(SwipeMenu menu) {
                // Items are added in order: "open" first, then delete. That order makes them index
                // 0 and 1 in onMenuItemClick.
                SwipeMenuItem openItem = new SwipeMenuItem(MessageActivity.this);
                openItem.setBackground(new ColorDrawable(Color.rgb(0xC9, 0xC9, 0xCE)));
                // 90 dp is converted to pixels so the width of each button is the same on any
                // screen density.
                openItem.setWidth(CommonUtils.dp2px(MessageActivity.this, 90));
                openItem.setTitle("打开");
                openItem.setTitleSize(16);
                openItem.setTitleColor(Color.WHITE);
                menu.addMenuItem(openItem);

                SwipeMenuItem deleteItem = new SwipeMenuItem(MessageActivity.this);
                deleteItem.setBackground(new ColorDrawable(Color.rgb(0xF9, 0x3F, 0x25)));
                deleteItem.setWidth(CommonUtils.dp2px(MessageActivity.this, 90));
                deleteItem.setIcon(R.drawable.ic_delete);
                menu.addMenuItem(deleteItem);
            }
        };
        // set creator
        mPullRefreshListView.setMenuCreator(creator);
    }

    private void stopRefresh() {
        // Stops both the refresh and the load-more indicators whichever one is active, and shows
        // the time from RefreshTime.
        mPullRefreshListView.setRefreshTime(RefreshTime.getRefreshTime(this));
        mPullRefreshListView.stopRefresh();
        mPullRefreshListView.stopLoadMore();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        this.finish();
    }

    /**
     * Has the View-parameter signature that a layout onClick binding requires.
     */
    public void backActivity(View view) {
        this.finish();
    }
}
