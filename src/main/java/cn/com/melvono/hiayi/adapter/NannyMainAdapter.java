/*
 * Supplies a fixed grid of nine icon cells, one drawable each, and sizes every cell to a third of
 * the screen width and a third of the given height, so the nine cells fill a 3x3 block. The
 * constructor fills the icon list before any adapter call, and getCount and getView depend on it.
 * getView reuses inflated cells through a holder kept on the view tag. It also hides the divider
 * lines on the right column and the bottom row.
 */
package cn.com.melvono.hiayi.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.ImageView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 阿姨端首页适配器
 */

public class NannyMainAdapter extends BaseAdapter{

    private Activity mContext;
    private List<Integer> mListIcons;
    /**
     * Total height given to the grid; each cell gets one third of it.
     */
    private int mHeight;

    public NannyMainAdapter(Activity activity, int height){
        mContext = activity;
        mHeight = height;
        // Must run here, because getCount reads mListIcons, which would otherwise be null on the
        // first adapter call.
        initData();
    }

    @Override
    public int getCount() {
        return mListIcons.size();
    }

    @Override
    public Object getItem(int position) {
        return mListIcons.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null){
            holder = new ViewHolder();
            convertView = View.inflate(mContext, R.layout.hiayi_item_nannymain, null);
            holder.mIvBannerIcon = (ImageView) convertView.findViewById(R.id.iv_nannymain_icon);
            holder.mRightLine = convertView.findViewById(R.id.view_nannymain_right_line);
            holder.mBottomLine = convertView.findViewById(R.id.view_nannymain_bottom_line);
            convertView.setTag(holder);
        }else{
            holder = (ViewHolder) convertView.getTag();
        }
        // Recomputed on every bind with integer division. For example, a 1080-pixel screen gives
        // 360-pixel cells, while a 1081-pixel screen also gives 360 and leaves one pixel unused.
        int itemWidth = CommonUtils.getScreenWidth(mContext) / 3;
        int itemHeight = mHeight / 3;
        convertView.setLayoutParams(new AbsListView.LayoutParams(itemWidth, itemHeight));
        // 设置右侧分割线的显示状态
        if (position == 2 || position == 5 || position == 8){
            // Positions 2, 5 and 8 form the last column of a three-wide grid, so they get no right
            // divider. The else branch restores visibility because a recycled cell keeps its old
            // state.
            holder.mRightLine.setVisibility(View.INVISIBLE);
        }else {
            holder.mRightLine.setVisibility(View.VISIBLE);
        }
        // 设置底部分割线的显示状态
        if (position == 6 || position == 7 || position == 8){
            // Positions 6, 7 and 8 form the bottom row. These divider rules assume exactly nine
            // items in three columns.
            holder.mBottomLine.setVisibility(View.INVISIBLE);
        }else {
            holder.mBottomLine.setVisibility(View.VISIBLE);
        }
        // 设置图片资源
        int resId = mListIcons.get(position);
        holder.mIvBannerIcon.setImageResource(resId);
        return convertView;
    }

    /**
     * 初始化数据
     */
    private void initData(){
        // The order of the adds sets grid placement, from position 0 at the top-left to position 8
        // at the bottom-right.
        mListIcons = new ArrayList<>();
        mListIcons.add(R.drawable.hiayi_nannymain_joy_ambassador);
        mListIcons.add(R.drawable.hiayi_nannymain_push_mount_guard);
        mListIcons.add(R.drawable.hiayi_nannymain_progress_audit);
        mListIcons.add(R.drawable.hiayi_nannymain_my_order);
        mListIcons.add(R.drawable.hiayi_nannymain_joy_currency);
        mListIcons.add(R.drawable.hiayi_nannymain_duty_confirm);
        mListIcons.add(R.drawable.hiayi_nannymain_call_for_help);
        mListIcons.add(R.drawable.hiayi_nannymain_sign_board);
        mListIcons.add(R.drawable.hiayi_nannymain_personal_information);
    }

    /**
     * Caches the three child views so that findViewById runs only when a cell is first inflated.
     */
    private static class ViewHolder{
        private ImageView mIvBannerIcon;
        private View mRightLine;
        private View mBottomLine;
    }
}
