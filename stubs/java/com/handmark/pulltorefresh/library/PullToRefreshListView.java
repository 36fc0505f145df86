// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshListView: a refreshable ListView whose one header is the pull indicator (item positions start at 1).
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

public class PullToRefreshListView extends PullToRefreshAdapterViewBase<ListView> {
    private TextView indicator;

    public PullToRefreshListView(Context context) {
        this(context, null);
    }

    public PullToRefreshListView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    @Override
    protected ListView createRefreshableView(Context context, AttributeSet attrs) {
        ListView listView = new ListView(context, attrs);
        listView.setId(android.R.id.list);
        indicator = new TextView(context);
        indicator.setGravity(Gravity.CENTER);
        int pad = (int) (8 * getResources().getDisplayMetrics().density);
        indicator.setPadding(0, pad, 0, pad);
        indicator.setVisibility(View.GONE);
        FrameLayout header = new FrameLayout(context);
        header.addView(indicator, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        listView.addHeaderView(header, null, false);
        return listView;
    }

    @Override
    void setIndicator(String text) {
        indicator.setText(text);
        indicator.setVisibility(text == null ? View.GONE : View.VISIBLE);
    }
}
