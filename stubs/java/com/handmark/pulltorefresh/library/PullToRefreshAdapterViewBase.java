// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshAdapterViewBase: list/grid plumbing shared by the refreshable AbsListViews.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.FrameLayout;
import android.widget.ListAdapter;

public abstract class PullToRefreshAdapterViewBase<T extends AbsListView> extends PullToRefreshBase<T> {

    public PullToRefreshAdapterViewBase(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setAdapter(ListAdapter adapter) {
        getRefreshableView().setAdapter(adapter);
    }

    public void setOnItemClickListener(AdapterView.OnItemClickListener listener) {
        getRefreshableView().setOnItemClickListener(listener);
    }

    /** Moves the empty view into this widget, over the list, so an empty list can still be pulled. */
    public final void setEmptyView(View emptyView) {
        if (emptyView.getParent() instanceof ViewGroup) {
            ((ViewGroup) emptyView.getParent()).removeView(emptyView);
        }
        ViewGroup.LayoutParams lp = emptyView.getLayoutParams();
        wrapper.addView(emptyView, lp == null
                ? new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.CENTER)
                : new FrameLayout.LayoutParams(lp.width, lp.height, Gravity.CENTER));
        getRefreshableView().setEmptyView(emptyView);
    }

    @Override
    boolean isReadyForPullStart() {
        T v = getRefreshableView();
        if (v.getAdapter() == null || v.getAdapter().isEmpty()) {
            return true;
        }
        View first = v.getChildAt(0);
        return v.getFirstVisiblePosition() == 0 && (first == null || first.getTop() >= v.getPaddingTop());
    }

    @Override
    boolean isReadyForPullEnd() {
        T v = getRefreshableView();
        if (v.getAdapter() == null || v.getAdapter().isEmpty()) {
            return true;
        }
        View last = v.getChildAt(v.getChildCount() - 1);
        return v.getLastVisiblePosition() == v.getCount() - 1
                && (last == null || last.getBottom() <= v.getHeight() - v.getPaddingBottom());
    }
}
