/*
 * Binds AssistanceInfo records to item_assistance rows that show a circular avatar, a name and a
 * province/city line. getView inflates a row only when no recycled view is passed in, keeps the
 * found child views in a ViewHolder stored as the tag, and rebinds all three fields on every call.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.CheckBox;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.avatar.CircularImageView;
import cn.com.melvono.hiayi.utils.ImageLoadOptions;
import cn.com.melvono.hiayi.vo.AssistanceInfo;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AssistanceAdapter extends ArrayAdapter<AssistanceInfo> {

    public AssistanceAdapter(Context context, int resource, List<AssistanceInfo> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_assistance, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.nameTextView = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.locationTextView = (TextView) convertView.findViewById(R.id.locationTextView);
            viewHolder.avatar = (CircularImageView) convertView.findViewById(R.id.avatarLayout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final AssistanceInfo assistanceInfo = getItem(position);
        if (assistanceInfo != null) {
            // The avatar load uses the options obtained for R.drawable.default_avatar and is
            // issued on every bind, so a recycled row's old avatar is replaced by this item's
            // request.
            ImageLoader.getInstance().displayImage(assistanceInfo.getAvatar(), viewHolder.avatar, ImageLoadOptions.getOptions(R.drawable.default_avatar));
            viewHolder.nameTextView.setText(assistanceInfo.getName());
            // The location is joined as province, a slash, then city, e.g. "Zhejiang/Hangzhou".
            viewHolder.locationTextView.setText(assistanceInfo.getProvince() + "/" + assistanceInfo.getCity());
        }
        return convertView;
    }

    private class ViewHolder {
        CheckBox homeCheckBox;
        CheckBox lifeCheckBox;
        CheckBox workCheckBox;
        TextView locationTextView;
        TextView nameTextView;
        CircularImageView avatar;
    }
}
