/*
 * Fills a two-column grid with Item entries. Each cell is a RelativeLayout from item_main_employ
 * holding a text view with the item's drawable above its name. Cell width comes from the screen
 * width and cell height from the value passed to the constructor, and both are set once when a
 * cell is inflated. getTextView builds a similar cell entirely in code, taking its height from the
 * screen width instead.
 */
package cn.com.melvono.hiayi.adapter;

import android.app.Activity;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Item;

import java.util.List;

public class EmployMainAdapter extends ArrayAdapter<Item> {

    private int columnsHeight;

    public EmployMainAdapter(Context context, int resource, List<Item> objects, int height) {
        super(context, resource, objects);
        columnsHeight = height;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_main_employ, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
            // getContext() must be an Activity for this cast. Each cell is half the screen minus
            // one pixel, e.g. 1080 / 2 - 1 = 539, so two cells fit side by side with 2 pixels to
            // spare.
            int screenWidth = CommonUtils.getScreenWidth((Activity) getContext());
            AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(screenWidth / 2 - 1, columnsHeight);
            viewHolder.relativeLayout.setLayoutParams(layoutParams);
            viewHolder.textView = (TextView) convertView.findViewById(R.id.textView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Item item = getItem(position);
        if (item != null) {
            viewHolder.textView.setText(item.getName());
            // The drawable needs explicit bounds, taken from its minimum size, because
            // setCompoundDrawables draws nothing for a drawable without them.
            Drawable drawable = CommonUtils.getDrawable(getContext(), item.getImageId());
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            viewHolder.textView.setCompoundDrawables(null, drawable, null, null);
            viewHolder.textView.setCompoundDrawablePadding(5);
        }
        return convertView;
    }

    private View getTextView(Context context, Item item) {
        TextView textView = new TextView(context);
        textView.setTextColor(CommonUtils.getColor(context, R.color.content_text_color));
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        AbsListView.LayoutParams layoutParams = new AbsListView.LayoutParams(AbsListView.LayoutParams.WRAP_CONTENT, AbsListView.LayoutParams.WRAP_CONTENT);
        textView.setLayoutParams(layoutParams);
        textView.setGravity(Gravity.CENTER);
        textView.setText(item.getName());
        Drawable drawable = CommonUtils.getDrawable(getContext(), item.getImageId());
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        textView.setCompoundDrawables(null, drawable, null, null);
        textView.setCompoundDrawablePadding(5);
        RelativeLayout relativeLayout = new RelativeLayout(context);
        int screenWidth = CommonUtils.getScreenWidth((Activity) context);
        // The height is 30.9 percent of the screen width with integer truncation, e.g. 1080 * 309
        // / 1000 = 333.
        int viewHeight = screenWidth * 309 / 1000;
        AbsListView.LayoutParams gvLayoutParams = new AbsListView.LayoutParams(screenWidth / 2 - 1, viewHeight);
        relativeLayout.setLayoutParams(gvLayoutParams);
        relativeLayout.addView(textView);
        // Centering on the RelativeLayout places the single text view in the middle of the
        // fixed-size cell, on a white background.
        relativeLayout.setGravity(Gravity.CENTER);
        relativeLayout.setBackgroundColor(CommonUtils.getColor(context, R.color.white));
        return relativeLayout;
    }

    private class ViewHolder {
        RelativeLayout relativeLayout;
        TextView textView;
    }
}
