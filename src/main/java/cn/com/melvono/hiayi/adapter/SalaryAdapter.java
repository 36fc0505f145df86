/*
 * Shows a list of city strings as wrap-content chips at least 100 dp wide. The first entry gets
 * the highlighted background and white text; the others get the plain city background. The row's
 * tag holds the TextView directly, instead of a holder class.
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

import java.util.List;

/**
 * 城市工资
 */
public class SalaryAdapter extends ArrayAdapter<String> {
    /**
     * Holds only the view from the most recent getView call and is overwritten on every bind.
     */
    private TextView cityTextView;

    public SalaryAdapter(Context context, int resource, List<String> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_city, parent, false);
            cityTextView = (TextView) convertView.findViewById(R.id.cityTextView);
            convertView.setTag(cityTextView);
        } else {
            cityTextView = (TextView) convertView.getTag();
        }
        // The existing layout params are changed in place, and the change takes effect at the next
        // layout pass.
        cityTextView.getLayoutParams().width = ViewGroup.LayoutParams.WRAP_CONTENT;
        cityTextView.getLayoutParams().height = ViewGroup.LayoutParams.WRAP_CONTENT;
        cityTextView.setMinWidth(CommonUtils.dp2px(getContext(), 100));
        // Both branches set the background and the text colour, because a recycled chip would
        // otherwise keep the highlight from another position.
        if (position == 0) {
            cityTextView.setBackgroundResource(R.drawable.selector_register);
            cityTextView.setTextColor(CommonUtils.getColor(getContext(), R.color.white));
        } else {
            cityTextView.setBackgroundResource(R.drawable.shape_city_bg);
            cityTextView.setTextColor(CommonUtils.getColor(getContext(), R.color.content_text_color2));
        }
        // Stores the position as a string on the TextView's own tag; for example, the fourth city
        // gets "3".
        cityTextView.setTag("" + position);
        String text = getItem(position);
        cityTextView.setText(text);
        return convertView;
    }
}
