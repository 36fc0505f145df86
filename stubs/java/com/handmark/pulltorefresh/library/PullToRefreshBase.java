// Stand-in for Android-PullToRefresh's com.handmark.pulltorefresh.library.PullToRefreshBase: a LinearLayout holding a view that refreshes on a vertical pull at its top or bottom.
package com.handmark.pulltorefresh.library;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;

public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

    public interface OnRefreshListener2<V extends View> {
        void onPullDownToRefresh(PullToRefreshBase<V> refreshView);

        void onPullUpToRefresh(PullToRefreshBase<V> refreshView);
    }

    final FrameLayout wrapper;
    private final T refreshableView;
    private final float threshold;
    private OnRefreshListener2<T> listener;
    private boolean refreshing;
    private float topAnchor;
    private float bottomAnchor;

    public PullToRefreshBase(Context context, AttributeSet attrs) {
        super(context, attrs);
        setOrientation(VERTICAL);
        threshold = 60 * getResources().getDisplayMetrics().density;
        refreshableView = createRefreshableView(context, attrs);
        wrapper = new FrameLayout(context);
        wrapper.addView(refreshableView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        addView(wrapper, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
    }

    protected abstract T createRefreshableView(Context context, AttributeSet attrs);

    abstract boolean isReadyForPullStart();

    abstract boolean isReadyForPullEnd();

    /** Shows the given text in the pull indicator, or hides it for null. */
    void setIndicator(String text) {
    }

    public final T getRefreshableView() {
        return refreshableView;
    }

    public final void setOnRefreshListener(OnRefreshListener2<T> listener) {
        this.listener = listener;
    }

    public final void onRefreshComplete() {
        refreshing = false;
        setIndicator(null);
    }

    /** Over-scroll bounce is not drawn by this stand-in. */
    public final void setPullToRefreshOverScrollEnabled(boolean enabled) {
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        super.dispatchTouchEvent(ev);
        float y = ev.getY();
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            topAnchor = y;
            bottomAnchor = y;
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE) {
            if (!isReadyForPullStart()) {
                topAnchor = y;
            }
            if (!isReadyForPullEnd()) {
                bottomAnchor = y;
            }
            if (!refreshing && listener != null) {
                if (y - topAnchor > threshold) {
                    refreshing = true;
                    setIndicator("正在刷新…");
                    listener.onPullDownToRefresh(this);
                } else if (bottomAnchor - y > threshold) {
                    refreshing = true;
                    setIndicator("正在加载…");
                    listener.onPullUpToRefresh(this);
                }
            }
        }
        return true;
    }
}
