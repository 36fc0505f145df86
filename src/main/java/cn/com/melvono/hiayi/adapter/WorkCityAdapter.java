/*
 * Shows a list of city names, one per row. It uses item_work_city and a holder cached on each
 * row's tag, so a row is inflated once and then rebound by position.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;

import java.util.List;

public class WorkCityAdapter extends ArrayAdapter<String> {
    public WorkCityAdapter(Context context, @LayoutRes int resource, @NonNull List<String> objects) {
        super(context, resource, objects);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Without a recycled view the row is inflated with attachToRoot false and both child views
        // are looked up once. Later binds read them back from the tag.
        if(convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_work_city, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.city = (TextView) convertView.findViewById(R.id.cityTextView);
            viewHolder.delete = (ImageView) convertView.findViewById(R.id.deleteImageView);
            convertView.setTag(viewHolder);
        }
        else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        String selectedCity = getItem(position);
        viewHolder.city.setText(selectedCity);
        return convertView;
    }

    private class ViewHolder {
        TextView city;
        ImageView delete;
    }
}
