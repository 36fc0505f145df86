/*
 * Handles touches in dispatchTouchEvent before the ListView sees them. The first move past the
 * touch slop fixes one mode for the gesture: SWIPE scrolls the touched row sideways to show its
 * buttons, and PULL grows the header at the top or, on release, asks for more items at the bottom.
 * Once a gesture is claimed, the ListView gets one cancel and no further events. setAdapter wraps
 * the caller's adapter in MenuAdapter so each row is a Row with buttons from the SwipeMenuCreator.
 * The refreshing and loading flags stay set until the caller calls stopRefresh or stopLoadMore.
 */
package cn.com.melvono.hiayi.swipemenulistview;

import android.content.Context;
import android.database.DataSetObserver;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.ListAdapter;
import android.widget.ListView;
import android.widget.TextView;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;
import java.util.Locale;

import cn.com.melvono.hiayi.R;

/**
 * A ListView with pull-down refresh, pull-up load more, and rows that slide left to reveal a
 * swipe menu. The refresh header counts as list position 0.
 */
public class PullToRefreshSwipeMenuListView extends ListView {

    /**
     * onRefresh fires on release with the header pulled to threshold. onLoadMore fires on an
     * upward drag longer than threshold while the last slot is visible.
     */
    public interface IXListViewListener {
        void onRefresh();

        void onLoadMore();
    }

    /**
     * position is the index in the caller's adapter, not counting the header; index is the
     * button's place in the menu.
     */
    public interface OnMenuItemClickListener {
        void onMenuItemClick(int position, SwipeMenu menu, int index);
    }

    /**
     * The mode is unset until the first move past the touch slop, then stays fixed until the next
     * ACTION_DOWN.
     */
    private static final int NONE = 0, SWIPE = 1, PULL = 2;
    private final TextView header;
    private final TextView footer;
    /**
     * This is 60 dp in pixels, for example 120 at density 2. It is the pull needed to refresh, the
     * upward drag needed to load more, and four times the label padding.
     */
    private final int threshold;
    private final int touchSlop;
    private IXListViewListener listener;
    private OnMenuItemClickListener menuListener;
    private SwipeMenuCreator menuCreator;
    /**
     * consumed marks a gesture already taken from the ListView. pullRefresh and pullLoad start
     * false, so both pulls stay off until enabled.
     */
    private boolean pullRefresh, pullLoad, refreshing, loading, consumed;
    private String refreshTime;
    private float downX, downY, lastY;
    /**
     * startScroll is the row's scrollX when the swipe began, so a swipe on an open row continues
     * from where the row sits.
     */
    private int mode, startScroll;
    /**
     * touchRow is under the current gesture; openRow is the one row left showing its menu.
     */
    private Row touchRow, openRow;

    public PullToRefreshSwipeMenuListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        // Must be set before label is called, since label uses it for the padding.
        threshold = (int) (60 * getResources().getDisplayMetrics().density);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        // Height 0 keeps the header hidden until a pull.
        header = label(context, 0);
        footer = label(context, LinearLayout.LayoutParams.WRAP_CONTENT);
        footer.setText(R.string.xlist_load_more);
        footer.setVisibility(GONE);
        addHeaderView((View) header.getParent(), null, false);
        addFooterView((View) footer.getParent(), null, false);
    }

    /**
     * Wraps a centred TextView in a LinearLayout and returns the text view; callers add its parent
     * to the list.
     */
    private TextView label(Context context, int height) {
        LinearLayout box = new LinearLayout(context);
        TextView text = new TextView(context);
        text.setGravity(Gravity.CENTER);
        text.setPadding(0, threshold / 4, 0, threshold / 4);
        box.addView(text, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, height));
        return text;
    }

    public void setXListViewListener(IXListViewListener listener) {
        this.listener = listener;
    }

    public void setOnMenuItemClickListener(OnMenuItemClickListener menuListener) {
        this.menuListener = menuListener;
    }

    public void setMenuCreator(SwipeMenuCreator menuCreator) {
        this.menuCreator = menuCreator;
    }

    public void setPullRefreshEnable(boolean enable) {
        pullRefresh = enable;
    }

    public void setPullLoadEnable(boolean enable) {
        pullLoad = enable;
        footer.setVisibility(enable ? VISIBLE : GONE);
    }

    public void setRefreshTime(String time) {
        refreshTime = time;
    }

    /**
     * Call this once onRefresh's work ends. Until then, pulls cannot grow the header or start
     * another refresh.
     */
    public void stopRefresh() {
        refreshing = false;
        setHeaderHeight(0);
    }

    /**
     * No further onLoadMore is sent until this runs.
     */
    public void stopLoadMore() {
        loading = false;
        footer.setText(R.string.xlist_load_more);
    }

    private void setHeaderHeight(int height) {
        height = Math.max(0, height);
        header.getLayoutParams().height = height;
        header.requestLayout();
        // Refreshing wins; otherwise the text reads release-to-refresh once the height reaches
        // threshold, and pull-to-refresh below it. refreshTime is appended on a second line when
        // set.
        int state = refreshing ? R.string.xlist_refreshing
                : height >= threshold ? R.string.xlist_release_refresh : R.string.xlist_pull_refresh;
        header.setText(getContext().getString(state) + (refreshTime == null || refreshTime.isEmpty() ? "" : "\n" + refreshTime));
    }

    @Override
    public void setAdapter(ListAdapter adapter) {
        // The wrapping turns every row into a Row with menu buttons; null clears the adapter as
        // usual.
        super.setAdapter(adapter == null ? null : new MenuAdapter(adapter));
    }

    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float x = ev.getX(), y = ev.getY();
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = lastY = y;
                mode = NONE;
                consumed = false;
                // pointToPosition gives INVALID_POSITION (-1) off any row, so the child index goes
                // negative and getChildAt returns null. Header and footer are not Rows either.
                View child = getChildAt(pointToPosition((int) x, (int) y) - getFirstVisiblePosition());
                touchRow = child instanceof Row ? (Row) child : null;
                // Touching anywhere except the open row closes it.
                if (openRow != null && openRow != touchRow) {
                    openRow.scrollTo(0, 0);
                    openRow = null;
                }
                break;
            case MotionEvent.ACTION_MOVE:
                // A swipe needs a row with buttons and a horizontal move past the slop that is
                // larger than the vertical move. Any other vertical move past the slop becomes a
                // pull.
                if (mode == NONE && touchRow != null && touchRow.menuWidth > 0
                        && Math.abs(x - downX) > touchSlop && Math.abs(x - downX) > Math.abs(y - downY)) {
                    mode = SWIPE;
                    startScroll = touchRow.getScrollX();
                } else if (mode == NONE && Math.abs(y - downY) > touchSlop) {
                    mode = PULL;
                }
                if (mode == SWIPE) {
                    // The row scrolls by the leftward travel, clamped to 0..menuWidth. With
                    // menuWidth 200 and a start of 0, a finger 80 px left gives scrollX 80, and
                    // any point right of the start gives 0.
                    touchRow.scrollTo(Math.max(0, Math.min(touchRow.menuWidth, (int) (startScroll + downX - x))), 0);
                    return consume(ev);
                }
                int headerHeight = header.getLayoutParams().height;
                // Works only at the top. The header starts opening on a downward move and, once
                // open, also shrinks on upward moves.
                if (mode == PULL && pullRefresh && !refreshing && getFirstVisiblePosition() == 0
                        && (headerHeight > 0 || y > lastY)) {
                    // Half the finger travel is applied: 40 px down since the last move adds 20
                    // px.
                    setHeaderHeight(headerHeight + (int) ((y - lastY) / 2));
                    lastY = y;
                    setSelection(0);
                    return consume(ev);
                }
                // A vertical drag the header does not take goes on to the ListView, so normal
                // scrolling still works.
                lastY = y;
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mode == SWIPE) {
                    // The row snaps open when more than half the menu shows: with menuWidth 200,
                    // scrollX 120 opens the row and 90 closes it.
                    boolean open = touchRow.getScrollX() > touchRow.menuWidth / 2;
                    touchRow.scrollTo(open ? touchRow.menuWidth : 0, 0);
                    openRow = open ? touchRow : null;
                } else if (!refreshing && header.getLayoutParams().height >= threshold) {
                    refreshing = true;
                    setHeaderHeight(threshold);
                    RefreshTime.setRefreshTime(getContext(), new SimpleDateFormat("yyyy-MM-dd HH:mm", Locale.CHINA).format(new Date()));
                    if (listener != null) {
                        listener.onRefresh();
                    }
                } else if (!refreshing && header.getLayoutParams().height > 0) {
                    setHeaderHeight(0);
                }
                // downY - y is the total upward travel of the gesture. getCount includes the
                // header and footer slots, so the footer's slot must be in view.
                if (mode == PULL && pullLoad && !loading && downY - y > threshold
                        && getLastVisiblePosition() == getCount() - 1) {
                    loading = true;
                    footer.setText(R.string.xlist_loading);
                    if (listener != null) {
                        listener.onLoadMore();
                    }
                }
                // The ListView already got a cancel from consume, so the up event is not passed
                // on.
                if (consumed) {
                    return true;
                }
                break;
        }
        return super.dispatchTouchEvent(ev);
    }

    /** Takes the rest of the gesture from the list (it gets one cancel, so no click or scroll follows). */
    private boolean consume(MotionEvent ev) {
        if (!consumed) {
            consumed = true;
            // A copy is switched to ACTION_CANCEL so the caller's event stays intact, and recycle
            // returns the copy to the pool.
            MotionEvent cancel = MotionEvent.obtain(ev);
            cancel.setAction(MotionEvent.ACTION_CANCEL);
            super.dispatchTouchEvent(cancel);
            cancel.recycle();
        }
        return true;
    }

    /** One row: the adapter's view, followed off-screen by the menu buttons. */
    private class Row extends LinearLayout {
        /**
         * Built once when the Row is created and kept while the Row is reused.
         */
        final SwipeMenu menu = new SwipeMenu();
        /**
         * The sum of the button widths in pixels, which is the farthest the row can scroll; 0
         * means the row cannot be swiped.
         */
        int menuWidth;
        /**
         * Refreshed on every bind by MenuAdapter.getView, so clicks report the current item.
         */
        int position;

        Row(View content) {
            super(PullToRefreshSwipeMenuListView.this.getContext());
            // The content fills the row's width, so the buttons added after it sit past the right
            // edge until the row scrolls.
            setContent(content);
            if (menuCreator != null) {
                menuCreator.create(menu);
            }
            List<SwipeMenuItem> items = menu.getMenuItems();
            for (int i = 0; i < items.size(); i++) {
                SwipeMenuItem item = items.get(i);
                TextView button = new TextView(getContext());
                button.setGravity(Gravity.CENTER);
                button.setBackgroundDrawable(item.background);
                button.setCompoundDrawablesWithIntrinsicBounds(null, item.icon, null, null);
                if (item.title != null) {
                    button.setText(item.title);
                    button.setTextColor(item.titleColor);
                    button.setTextSize(item.titleSize);
                }
                final int index = i;
                button.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        // Closes the row before reporting, so the menu is hidden whatever the
                        // listener does.
                        Row.this.scrollTo(0, 0);
                        openRow = null;
                        if (menuListener != null) {
                            menuListener.onMenuItemClick(position, menu, index);
                        }
                    }
                });
                addView(button, new LayoutParams(item.width, LayoutParams.MATCH_PARENT));
                menuWidth += item.width;
            }
        }

        void setContent(View content) {
            ViewGroup.LayoutParams lp = content.getLayoutParams();
            // Keeps the content's own height when it has layout params and wraps it otherwise; the
            // width always fills the row.
            addView(content, 0, new LayoutParams(LayoutParams.MATCH_PARENT, lp == null ? LayoutParams.WRAP_CONTENT : lp.height));
        }
    }

    private class MenuAdapter extends BaseAdapter {
        private final ListAdapter adapter;

        MenuAdapter(ListAdapter adapter) {
            this.adapter = adapter;
            adapter.registerDataSetObserver(new DataSetObserver() {
                @Override
                public void onChanged() {
                    notifyDataSetChanged();
                }

                @Override
                public void onInvalidated() {
                    notifyDataSetInvalidated();
                }
            });
        }

        @Override
        public View getView(int position, View convertView, ViewGroup parent) {
            Row row = (Row) convertView;
            // The inner adapter gets the recycled content view, not the Row, as its convertView.
            View content = adapter.getView(position, row == null ? null : row.getChildAt(0), parent);
            if (row == null) {
                row = new Row(content);
            } else if (row.getChildAt(0) != content) {
                row.removeViewAt(0);
                row.setContent(content);
            }
            // ListView wraps this adapter for its header, so the position here already excludes
            // the header.
            row.position = position;
            // A recycled row may have been left scrolled open; binding shows it closed.
            row.scrollTo(0, 0);
            return row;
        }

        @Override
        public int getCount() {
            return adapter.getCount();
        }

        @Override
        public Object getItem(int position) {
            return adapter.getItem(position);
        }

        @Override
        public long getItemId(int position) {
            return adapter.getItemId(position);
        }

        /**
         * Delegated so ListView reuses Rows only between items of the same inner view type.
         */
        @Override
        public int getItemViewType(int position) {
            return adapter.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return adapter.getViewTypeCount();
        }
    }
}
