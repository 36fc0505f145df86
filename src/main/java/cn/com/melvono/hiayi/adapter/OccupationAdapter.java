/*
 * Binds each Occupation's name as the text of a CheckBox row, and recycles rows through a holder
 * kept on the view tag. Only the text is set here; the checked state is left as the reused
 * CheckBox already holds it.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.support.annotation.LayoutRes;
import android.support.annotation.NonNull;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.vo.Occupation;

import java.util.List;

public class OccupationAdapter extends ArrayAdapter<Occupation> {

    public OccupationAdapter(Context context, @LayoutRes int resource, @NonNull List<Occupation> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_occupation, parent, false);
            viewHolder.occupationCheckBox = (CheckBox) convertView.findViewById(R.id.occupationCheckBox);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Occupation occupation = getItem(position);
        viewHolder.occupationCheckBox.setText(occupation.getName());

        return convertView;
    }

    /**
     * The field is public, so code holding a row view can reach its CheckBox through getTag.
     */
    public class ViewHolder {
        public CheckBox occupationCheckBox;
    }
}
