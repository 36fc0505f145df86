/*
 * Binds a list of Advertise records to rows of item_advertise_photo, each showing a photo, a
 * prefixed title, a colored audit-state label and a formatted time. getView inflates a row only
 * when the list passes in no recycled view. It keeps the row's child views in a ViewHolder stored
 * as the view's tag, then rebinds every field from the item at that position. getAuditState builds
 * the state label that getView puts into the state text view.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Advertise;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.List;

public class AdvertisePhotoAdapter extends ArrayAdapter<Advertise> {

    public AdvertisePhotoAdapter(Context context, int resource, List<Advertise> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // convertView is null only when there is no row to recycle, so findViewById runs once per
        // row view and later binds reuse the tagged holder.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext())
                    .inflate(R.layout.item_advertise_photo, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.photoImage = (ImageView) convertView.findViewById(R.id.imageView);
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.stateTextView = (TextView) convertView.findViewById(R.id.stateTextView);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Advertise advertise = getItem(position);
        if (advertise != null) {
            // Only the first URL is shown. With a null or empty list the image view is
            // cleared.
            if (advertise.getAdvUrlList() != null && advertise.getAdvUrlList().size() > 0) {
                ImageLoader.getInstance().displayImage(advertise.getAdvUrlList().get(0), viewHolder.photoImage);
            } else {
                // Cancelling the pending load matters on a recycled row: without it, an image
                // requested for the earlier item could still arrive and land in this row.
                ImageLoader.getInstance().cancelDisplayTask(viewHolder.photoImage);
                viewHolder.photoImage.setImageDrawable(null);
            }
            viewHolder.titleTextView.setText(getContext().getResources().getString(R.string.title_remark_message) + advertise.getTitle());
            viewHolder.stateTextView.setText(getAuditState(getContext(),advertise.getAuditState()));
            viewHolder.timeTextView.setText(CommonUtils.formatTimeString(advertise.getTimeMillions()));
        }
        return convertView;
    }

    /**
     * The label is the title_audit_status resource followed by a status text. State 0 and any
     * unknown value share the same text, while states 1 and 2 each have their own.
     */
    private SpannableStringBuilder getAuditState(Context context, int state) {
        String status;
        SpannableStringBuilder sb = new SpannableStringBuilder(context.getResources().getString(R.string.title_audit_status));
        switch (state) {
            case 0:
                status = "等待审核";
                break;
            case 1:
                status = "审核通过";
                break;
            case 2:
                status = "审核不通过";
                break;
            default:
                status = "等待审核";
                break;
        }
        sb.append(status);
        // Only the appended status is colored. With a 5-character prefix and a 4-character status,
        // the span runs from 9 - 4 = 5 to 9, so the prefix keeps its default color.
        sb.setSpan(new ForegroundColorSpan(Color.rgb(185,114,252)),sb.length()-status.length(),sb.length(), Spannable.SPAN_EXCLUSIVE_INCLUSIVE);
        return sb;
    }

    private class ViewHolder {
        ImageView photoImage;
        TextView titleTextView;
        TextView stateTextView;
        TextView timeTextView;
    }
}
