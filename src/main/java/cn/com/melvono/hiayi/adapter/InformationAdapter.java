/*
 * Lists MessageItems with a title, a content line, a formatted time and a category badge. Rows are
 * inflated once and their child views are cached in a ViewHolder kept in the tag. The badge's
 * text, text color and background all come from setTextAppearance, based on the item's flag.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.MessageItem;

import java.util.List;

public class InformationAdapter extends ArrayAdapter<MessageItem> {

    /**
     * The resource id goes only to the superclass; getView inflates item_information itself.
     */
    public InformationAdapter(Context context, int resource, List<MessageItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // A new row inflates the layout and stores the holder as its tag; recycled rows read it
        // back.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_information, parent, false);
            holder.flagText = (TextView) convertView.findViewById(R.id.flagTextView);
            holder.titleText = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.contentText = (TextView) convertView.findViewById(R.id.contentTextView);
            holder.timeText = (TextView) convertView.findViewById(R.id.timeTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        // A null item leaves a recycled row showing its previous content.
        final MessageItem item = getItem(position);
        if (item != null) {
            holder.titleText.setText(item.getTitle());
            holder.contentText.setText(item.getContent());
            // The item's time value is passed as is to CommonUtils.formatTimeString.
            holder.timeText.setText(CommonUtils.formatTimeString(item.getTime()));
            setTextAppearance(getContext(), holder.flagText, item.getFlag());
        }

        return convertView;
    }

    /**
     * 往 TextView 中添加文本内容，并依据类型设置其对应的样式
     *
     * @param context  Context
     * @param text     TextView
     * @param flag     1：学习，2：知识，3：资讯
     */
    public void setTextAppearance(Context context, TextView text, int flag) {
        // Flags 1, 2 and 3 map to "学习" in blue, "知识" in yellow and "资讯" in green. Any other flag,
        // including 0, gets the same green "资讯" style as 3. Only flags 1 and 2 use filled shape
        // backgrounds; 3 and the default use a green border drawable.
        switch (flag) {
            case 1:
                text.setText("学习");
                text.setTextColor(CommonUtils.getColor(context, R.color.information_blue_bg));
                text.setBackgroundResource(R.drawable.shape_blue_background);
                break;
            case 2:
                text.setText("知识");
                text.setTextColor(CommonUtils.getColor(context, R.color.information_yellow_bg));
                text.setBackgroundResource(R.drawable.shape_yellow_background);
                break;
            case 3:
                text.setText("资讯");
                text.setTextColor(CommonUtils.getColor(context, R.color.information_green_bg));
                text.setBackgroundResource(R.drawable.shape_green_border);
                break;
            default:
                text.setText("资讯");
                text.setTextColor(CommonUtils.getColor(context, R.color.information_green_bg));
                text.setBackgroundResource(R.drawable.shape_green_border);
                break;
        }
    }

    /**
     * Holds the badge plus the three text lines of a row.
     */
    private class ViewHolder {
        TextView flagText;
        TextView titleText;
        TextView contentText;
        TextView timeText;
    }
}
