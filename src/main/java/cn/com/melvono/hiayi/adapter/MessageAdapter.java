/*
 * Shows each message's title, content and formatted time, reusing rows through a ViewHolder. A dot
 * marks each message whose isRead is 0.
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

/**
 * 消息列表: title, content, date, and a mark while the message is unread (isRead 0).
 */
public class MessageAdapter extends ArrayAdapter<MessageItem> {

    public MessageAdapter(Context context, int resource, List<MessageItem> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_message, parent, false);
            holder = new ViewHolder();
            holder.title = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.content = (TextView) convertView.findViewById(R.id.contentTextView);
            holder.time = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.unread = convertView.findViewById(R.id.unreadView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        MessageItem item = getItem(position);
        holder.title.setText(item.getTitle());
        holder.content.setText(item.getContent());
        holder.time.setText(CommonUtils.formatTimeString(item.getTime()));
        // Only 0 shows the mark; any other value hides it. INVISIBLE keeps the dot's space, so
        // read and unread rows line up the same way.
        holder.unread.setVisibility(item.getIsRead() == 0 ? View.VISIBLE : View.INVISIBLE);
        return convertView;
    }

    private class ViewHolder {
        TextView title;
        TextView content;
        TextView time;
        View unread;
    }
}
