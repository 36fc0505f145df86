/*
 * Shows withdrawal orders as rows with a fixed title, the amount, a state label, the order number
 * and the time. getView inflates item_withdrawal_order only when no view is recycled and keeps the
 * text views in a holder on the row's tag. Every bind sets all five fields again.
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

import java.math.BigDecimal;
import java.util.List;

public class WithdrawalOrderAdapter extends ArrayAdapter<Order> {
    public WithdrawalOrderAdapter(Context context, int resource, List<Order> objects) {
        super(context, resource, objects);
    }
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_withdrawal_order, parent, false);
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
            holder.titleTextView.setText(R.string.title_withdraw);
            // The payment string is parsed with the BigDecimal constructor. A non-numeric value
            // makes it throw NumberFormatException, and a null one NullPointerException.
            holder.priceTextView.setText(StringUtils.showMoneyTagTwoDecimal(new BigDecimal(item.getPayment())));
            int status = item.getState();
            // State 0 is in progress and 1 has reached the account; any other value, whatever it
            // is, shows as balance not enough. Each branch sets both the colour and the text, so a
            // reused row never keeps an earlier state's colour.
            if (status == 0) {
                holder.tagTextView.setTextColor(CommonUtils.getColor(getContext(), R.color.withdrawal_in_hand));
                holder.tagTextView.setText(R.string.withdrawal_in_hand);
            } else if (status == 1) {
                holder.tagTextView.setTextColor(CommonUtils.getColor(getContext(), R.color.hint_title_text_color));
                holder.tagTextView.setText(R.string.withdrawal_arrival_account);
            } else {
                holder.tagTextView.setTextColor(CommonUtils.getColor(getContext(), R.color.withdrawal_balance_is_not_enough));
                holder.tagTextView.setText(R.string.withdrawal_balance_is_not_enough);
            }
            holder.orderTextView.setText(item.getOrderNo());
            holder.timeTextView.setText(CommonUtils.formatTimeString(item.getTimeMillions()));
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView titleTextView;
        private TextView tagTextView;
        private TextView priceTextView;
        private TextView orderTextView;
        private TextView timeTextView;
    }
}
