/*
 * Shows a nanny list that mixes two row types. Items whose account is "-1" are header rows: a bare
 * TextView showing the item's address on a gray background. All other items are nanny cards with
 * avatar, name, occupation, age, salary, region and rating. getItemViewType and getViewTypeCount
 * let the ListView recycle each type separately, so a recycled header arrives only for a header
 * position. The choose and detail buttons post a Result on the default EventBus with code 7 or 8,
 * carrying the nanny's account and name; tapping the avatar opens PreviewImageActivity with a
 * one-element URL list.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.RatingBar;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.PreviewImageActivity;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Desc 阿姨列表适配器
 */
public class NannyListAdapter extends ArrayAdapter<UserInfo> {
    /**
     * View type ids. TYPE_MAX_COUNT is 2, one above the highest id, because ListView expects types
     * in the range 0 to count−1.
     */
    private static final int TYPE_NANNY_LIST = 0;
    private static final int TYPE_HEADER = 1;
    private static final int TYPE_MAX_COUNT = TYPE_HEADER + 1;
    private Context mContext;
    private Resources resources;

    public NannyListAdapter(Context context, List<UserInfo> appList) {
        // Passes 0 as the resource id because getView inflates both layouts itself.
        super(context, 0, appList);
        mContext = context;
        resources = mContext.getResources();
    }

    @Override
    public int getItemViewType(int position) {
        int type = TYPE_NANNY_LIST;
        UserInfo info = getItem(position);
        String account = info.getAccount();
        // "-1".equals(account) returns false for a null account, so such items are treated as
        // nanny rows.
        if (info != null && "-1".equals(account)) {
            type = TYPE_HEADER;
        }
        return type;
    }

    @Override
    public int getViewTypeCount() {
        return TYPE_MAX_COUNT;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        // The type is computed first because it decides both the layout to inflate and whether the
        // holder tag exists.
        final int type = getItemViewType(position);
        final UserInfo item = getItem(position);

        if (convertView == null) {
            holder = new ViewHolder();
            switch (type) {
                case TYPE_NANNY_LIST:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.item_nanny_list, parent, false);
                    holder.avatarImage = (ImageView) convertView.findViewById(R.id.avatarImageView);
                    holder.nameText = (TextView) convertView.findViewById(R.id.nameTextView);
                    holder.ageText = (TextView) convertView.findViewById(R.id.ageTextView);
                    holder.occupationText = (TextView) convertView.findViewById(R.id.occupationTextView);
                    holder.addressText = (TextView) convertView.findViewById(R.id.addressTextView);
                    holder.salaryText = (TextView) convertView.findViewById(R.id.salaryTextView);
                    holder.ratingBar = (RatingBar) convertView.findViewById(R.id.ratingBar);
                    holder.chooseTextView = (TextView) convertView.findViewById(R.id.chooseTextView);
                    holder.detailTextView = (TextView) convertView.findViewById(R.id.detailTextView);
                    convertView.setTag(holder);
                    break;
                case TYPE_HEADER:
                    convertView = LayoutInflater.from(mContext).inflate(R.layout.layout_listview_header, parent, false);
                    // The header layout's root must itself be a TextView, since the inflated view
                    // is cast directly.
                    TextView headerText = (TextView) convertView;
                    String headerContent = item.getAddress();
                    setHeaderData(headerContent, headerText);
                    // Header rows return here without a tag. That is why the recycled branch
                    // checks the type before calling getTag.
                    return convertView;
            }
        } else {
            if (type == TYPE_HEADER) {
                TextView headerText = (TextView) convertView;
                String headerContent = item.getAddress();
                setHeaderData(headerContent, headerText);
                return convertView;
            }
            holder = (ViewHolder) convertView.getTag();
        }

        // Position 0 gets the full-frame selector and later positions get the bottom-only one. If
        // position 0 is a header it has already returned, so this line only applies when the first
        // item is a nanny.
        if (position == 0) {
            setBackgroundResourceWithPadding(convertView, R.drawable.apk_all_spread_kuang_selector);
        } else {
            setBackgroundResourceWithPadding(convertView, R.drawable.apk_all_spread_kuang_bottom_selector);
        }

        if (item != null) {
            ImageLoader.getInstance().displayImage(item.getAvatar(), holder.avatarImage);
            holder.nameText.setText(item.getName());
            holder.occupationText.setText(setSpannableText(resources.getString(R.string.occupation), item.getOccupation()));
            // The age number gets "岁" appended after the R.string.age prefix, so an age of 35 ends
            // in "35岁".
            holder.ageText.setText(setSpannableText(resources.getString(R.string.age), item.getAge() + "岁"));
            holder.salaryText.setText(setSpannableText(resources.getString(R.string.salary), StringUtils.getTwoDecimal(item.getShowSalary())));

            // Only the province is shown. An empty or null province clears the text so a recycled
            // row does not keep the old region.
            String addr = item.getProvince();
            if (!TextUtils.isEmpty(addr)) {
                holder.addressText.setText(setSpannableText(resources.getString(R.string.area), addr));
            } else {
                holder.addressText.setText("");
            }

            // A rating of 0 is displayed as 1; any other value passes through, so 4 stays 4.
            int rating = item.getRating() == 0 ? 1 : item.getRating();
            holder.ratingBar.setRating(rating);
            // The preview opens only when the avatar URL is non-empty, and it is passed as an
            // ArrayList of one under "data".
            holder.avatarImage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    String url = item.getAvatar();
                    if (!TextUtils.isEmpty(url)) {
                        Intent intent = new Intent(getContext(), PreviewImageActivity.class);
                        ArrayList<String> urls = new ArrayList<String>();
                        urls.add(url);
                        intent.putExtra("data", urls);
                        getContext().startActivity(intent);
                    }
                }
            });
            holder.chooseTextView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Code 7 marks the choose button so subscribers can tell it apart from the
                    // detail button's code 8.
                    buttonClickListener(7, item.getAccount(), item.getName());
                }
            });
        }

        // Bound on every call so a recycled card reports the account and name of its current item.
        holder.detailTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                buttonClickListener(8, item.getAccount(), item.getName());
            }
        });

        return convertView;
    }

    /**
     * Shows the header item's address and sets the int returned by CommonUtils.getColor as the
     * background color.
     */
    private void setHeaderData(String headerContent, TextView headerText) {
        headerText.setText(headerContent);
        int resId = CommonUtils.getColor(mContext, R.color.empty_gray_bg);
        headerText.setBackgroundColor(resId);
    }

    /**
     * 设置背景时保持原有内边距不变
     */
    private void setBackgroundResourceWithPadding(@NonNull View view, @DrawableRes int resId) {
        // setBackgroundResource can replace the view's padding with the drawable's own padding, so
        // the four values are read first and restored afterwards.
        int paddingTop = view.getPaddingTop();
        int paddingRight = view.getPaddingRight();
        int paddingLeft = view.getPaddingLeft();
        int paddingBottom = view.getPaddingBottom();
        view.setBackgroundResource(resId);
        view.setPadding(paddingLeft, paddingTop, paddingRight, paddingBottom);
    }

    /**
     * Packs the code, the account as object and the name as data into a Result and posts it on the
     * default EventBus. Subscribers tell the actions apart by code.
     */
    private void buttonClickListener(int code, String account, String data) {
        Result result = new Result();
        result.setCode(code);
        result.setObject(account);
        result.setData(data);
        EventBus.getDefault().post(result);
    }

    /**
     * Colors only the label prefix, rgb(86, 86, 86), over the range 0 to type.length(); a
     * 3-character label covers indices 0–2, and the value keeps the default color.
     * SPAN_EXCLUSIVE_INCLUSIVE means text later inserted at the span's end would take the color
     * too.
     */
    private SpannableStringBuilder setSpannableText(String type, String name) {
        SpannableStringBuilder spannableString = new SpannableStringBuilder(type);
        spannableString.append(name);

        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(86, 86, 86));
        spannableString.setSpan(colorSpan, 0, type.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return spannableString;
    }

    /**
     * Caches a nanny card's child views; header rows never get one.
     */
    private class ViewHolder {
        ImageView avatarImage;
        TextView nameText;
        TextView ageText;
        TextView occupationText;
        TextView addressText;
        TextView salaryText;
        RatingBar ratingBar;
        TextView chooseTextView;
        TextView detailTextView;
    }
}
