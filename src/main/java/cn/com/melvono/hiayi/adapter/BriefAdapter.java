/*
 * Shows each item's name over its content, inflating a row only when there is no old one to reuse.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.vo.Item;

import java.util.List;

/**
 * 服务简介: a name over its short content.
 */
public class BriefAdapter extends ArrayAdapter<Item> {

    public BriefAdapter(Context context, int resource, List<Item> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_brief, parent, false);
        }
        // The views are looked up on every call, since no holder is kept in the tag.
        Item item = getItem(position);
        ((TextView) convertView.findViewById(R.id.nameTextView)).setText(item.getName());
        ((TextView) convertView.findViewById(R.id.contentTextView)).setText(item.getContent());
        return convertView;
    }
}
