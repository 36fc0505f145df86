/*
 * Lists orders whose reward coins cannot be withdrawn, each in the coupon row layout. Each row
 * shows a sentence naming where the coins came from and what kind of user that was. getView reuses
 * rows through a holder and fills them from the Order, while the private helpers only build
 * strings and hold no state.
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
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Order;

import java.util.List;

public class UnableToWithdrawCashAdapter extends ArrayAdapter<Order> {
    public UnableToWithdrawCashAdapter(Context context, int resource, List<Order> objects) {
        super(context, resource, objects);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        // The row is inflated with attachToRoot false so the list attaches it, and the holder
        // keeps the five text views on the row's tag for later reuse.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_coupon, parent, false);
            holder = new ViewHolder();
            holder.titleTextView = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.tagTextView = (TextView) convertView.findViewById(R.id.tagTextView);
            holder.priceTextView = (TextView) convertView.findViewById(R.id.priceTextView);
            holder.orderTextView = (TextView) convertView.findViewById(R.id.orderTextView);
            holder.timeTextView = (TextView) convertView.findViewById(R.id.timeTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }
        Order item = getItem(position);
        if (item != null) {
            holder.titleTextView.setText(item.getTitle());
            // The tag line combines the order's source name with a label chosen from its type
            // code.
            holder.tagTextView.setText(getSource(item.getSource(), userType(item.getType())));
            holder.priceTextView.setText(showTotalMerryCode(item.getPayment()));
            holder.priceTextView.setTextColor(CommonUtils.getColor(getContext(), R.color.coupon_top_bg));
            holder.orderTextView.setText(item.getOrderNo());
            holder.timeTextView.setText(setTimeText(item.getTimeMillions()));
        }
        return convertView;
    }

    /**
     * Prefixes a plus sign, formats the amount to two decimals through StringUtils and appends the
     * yuan unit string.
     */
    private String showTotalMerryCode(String total) {
        return "+" + StringUtils.getTwoDecimal(total) + getContext().getString(R.string.yuan);
    }

    private String setTimeText(long time) {
        return "" + CommonUtils.formatTimeString(time);
    }

    /**
     * Builds one fixed sentence with the source name and the user label in brackets, ending in a
     * newline.
     */
    private String getSource(String name, String identify) {
        StringBuilder sb = new StringBuilder();
        sb.append("此欢快币来源于").append(name).append("(").append(identify).append(")");
        sb.append("，系统作为奖励发放给用户。");
        sb.append("\n");
        return sb.toString();
    }

    /**
     * Codes 0 to 3 map to four user-kind labels. Any other code, negative ones included, falls
     * through to the system-issued label.
     */
    private String userType(int type) {
        String userType;
        switch (type) {
            case 0:
                userType = "阿姨";
                break;
            case 1:
                userType = "雇主";
                break;
            case 2:
                userType = "推广门店";
                break;
            case 3:
                userType = "招聘门店";
                break;
            default:
                userType = "系统发放";
                break;
        }
        return userType;
    }
    private class ViewHolder {
        private TextView titleTextView;
        private TextView tagTextView;
        private TextView priceTextView;
        private TextView orderTextView;
        private TextView timeTextView;
    }
}
