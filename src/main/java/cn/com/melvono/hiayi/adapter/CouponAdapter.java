/*
 * Binds Order records to item_coupon rows that show a title, a signed amount, a tag line, an order
 * number and a labeled time. getView splits rows by whether the payment string contains a minus
 * sign. Those rows are shown as withdrawals; the rest are shown as credits. A credit's tag text is
 * composed by getSource from the order's source name and the label userType picks for its type.
 * setTimeText prefixes the formatted time with the time_with_colon resource.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.support.annotation.DrawableRes;
import android.support.annotation.NonNull;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Order;

import java.util.List;

public class CouponAdapter extends ArrayAdapter<Order> {

    public CouponAdapter(Context context, int resource, List<Order> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_coupon, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            viewHolder.tagTextView = (TextView) convertView.findViewById(R.id.tagTextView);
            viewHolder.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
            viewHolder.orderTextView = (TextView) convertView.findViewById(R.id.orderTextView);
            viewHolder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        Order order = getItem(position);
        if (order != null) {
            viewHolder.titleTextView.setText(order.getTitle());
            String price = order.getPayment();
            // A minus sign anywhere in the payment marks a withdrawal. Its sign already comes from
            // the string, so no prefix is added. A credit gets an explicit "+" before
            // StringUtils.getTwoDecimal of the payment, followed by the yuan string.
            if (!TextUtils.isEmpty(price) && price.indexOf("-") >= 0) {
                viewHolder.priceTextView.setTextColor(CommonUtils.getColor(getContext(), R.color.hint_title_text_color));
                viewHolder.priceTextView.setText(StringUtils.getTwoDecimal(price) + getContext().getString(R.string.yuan));
                viewHolder.tagTextView.setText(R.string.hint_withdraw);
            } else {
                viewHolder.priceTextView.setTextColor(CommonUtils.getColor(getContext(), R.color.coupon_top_bg));
                viewHolder.priceTextView.setText("+" + StringUtils.getTwoDecimal(price) + getContext().getString(R.string.yuan));
                viewHolder.tagTextView.setText(getSource(order.getSource(), userType(order.getType())));
            }
            viewHolder.orderTextView.setText(order.getOrderNo());
            viewHolder.timeTextView.setText(setTimeText(order.getTimeMillions()));
        }
        return convertView;
    }

    private String setTimeText(long timeMillions) {
        StringBuilder sb = new StringBuilder();
        sb.append(getContext().getString(R.string.time_with_colon)).append(CommonUtils.formatTimeString(timeMillions));
        return sb.toString();
    }

    /**
     * setBackgroundResource can replace the view's padding with that of the new drawable, so the
     * four padding values are read first and written back afterwards.
     */
    private void setBackgroundResourceWithPadding(@NonNull final View view, @DrawableRes int bgRes) {
        int pl = view.getPaddingLeft();
        int pt = view.getPaddingTop();
        int pr = view.getPaddingRight();
        int pb = view.getPaddingBottom();

        //noinspection ResourceType
        view.setBackgroundResource(bgRes);
        view.setPadding(pl, pt, pr, pb);
    }

    /**
     * Produces the source name with the identity label in parentheses, then a fixed sentence and a
     * trailing newline, so the tag text always ends in a line break.
     */
    private String getSource(String name, String identify) {
        StringBuilder sb = new StringBuilder();
        sb.append("此欢快币来源于").append(name).append("(").append(identify).append(")").append("，系统作为奖励发放给用户。").append("\n");
        return sb.toString();
    }

    /**
     * Types 0 to 3 each map to their own label. Any other value, including a negative one, falls
     * back to the default label.
     */
    private String userType(int type) {
        String identify;
        switch (type) {
            case 0:
                identify = "阿姨";
                break;
            case 1:
                identify = "雇主";
                break;
            case 2:
                identify = "推广门店";
                break;
            case 3:
                identify = "招聘门店";
                break;
            default:
                identify = "系统发放";
                break;
        }
        return identify;
    }

    private class ViewHolder {
        private TextView titleTextView;
        private TextView tagTextView;
        private TextView priceTextView;
        private TextView orderTextView;
        private TextView timeTextView;
    }
}
