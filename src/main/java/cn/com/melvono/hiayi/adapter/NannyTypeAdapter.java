/*
 * Shows a drawable chosen by the item's image string above the item's name; the lookup is done by
 * CommonUtils.getImageIdByName.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Item;

import java.util.List;

/**
 * 服务类型: the type's icon (a drawable named by the item's image) above its name.
 */
public class NannyTypeAdapter extends ArrayAdapter<Item> {

    public NannyTypeAdapter(Context context, int resource, List<Item> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_nanny_type, parent, false);
        }
        Item item = getItem(position);
        ((ImageView) convertView.findViewById(R.id.imageView))
                .setImageResource(CommonUtils.getImageIdByName(getContext(), item.getImageUrl()));
        ((TextView) convertView.findViewById(R.id.nameTextView)).setText(item.getName());
        return convertView;
    }
}
