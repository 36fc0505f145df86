package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.vo.City;

import java.util.List;

/**
 * 热门城市: each cell is tagged with its city name, so the chosen one can be found with
 * findViewWithTag and highlighted.
 */
public class CityAdapter extends ArrayAdapter<City> {

    public CityAdapter(Context context, int resource, List<City> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TextView textView = (TextView) convertView;
        if (textView == null) {
            textView = (TextView) LayoutInflater.from(getContext()).inflate(R.layout.item_hot_city, parent, false);
        }
        String name = getItem(position).getName();
        textView.setText(name);
        textView.setTag(name);
        return textView;
    }
}
