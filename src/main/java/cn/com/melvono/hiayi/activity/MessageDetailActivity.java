/*
 * Shows one message passed in through the "data" extra as a serialized MessageItem: its title, a
 * fixed source label, its formatted time and its content. The screen makes no network request, so
 * its callback methods are empty.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.MessageItem;

/**
 * <p>消息详情页</p>
 */
public class MessageDetailActivity extends BaseActivity {
    private TextView titleText, sourceTextView, timeTextView, contentTextView;
    //用户类型
    private int userType = 0;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_message_detail);
        userType = MyApplication.getInstance().getUserType();
        // initView must run before the message is shown, because it assigns the text view fields
        // used below.
        initView();
        Intent intent = getIntent();
        // If there is no intent or no "data" extra, the cast is skipped and the text views keep
        // their layout defaults.
        if (intent != null && intent.getSerializableExtra("data") != null) {
            MessageItem messageItem = (MessageItem) intent.getSerializableExtra("data");
            //设置内容
            titleText.setText(messageItem.getTitle());
            // The source is always shown as "system message", whatever the message itself
            // contains.
            sourceTextView.setText("来源：系统消息");
            // The time stored in the item is turned into display text by
            // CommonUtils.formatTimeString.
            timeTextView.setText(CommonUtils.formatTimeString(messageItem.getTime()));
            contentTextView.setText(messageItem.getContent());
        }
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
        return this.getString(R.string.nav_title_message_detail);
    }

    @Override
    public void initView() {
        //标题栏
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(this.getResources().getString(R.string.nav_title_message_detail));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        titleText = (TextView) findViewById(R.id.titleText);
        sourceTextView = (TextView) findViewById(R.id.sourceTextView);
        timeTextView = (TextView) findViewById(R.id.timeTextView);
        contentTextView = (TextView) findViewById(R.id.contentTextView);
    }

    /**
     * This screen sends no requests, so these callbacks have nothing to handle.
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
        this.finish();
    }

    public void backActivity(View view) {
        this.finish();
    }
}
