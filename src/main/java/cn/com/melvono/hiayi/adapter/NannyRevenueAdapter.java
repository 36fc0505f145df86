/*
 * Shows income bill rows. Each row has a title, a message built from the current user's name and
 * the bill's year and month, the payment to two decimals, the bill number and the pay date. Every
 * row has the same disabled "paid" button, and the detail link is always hidden. Rows reuse the
 * item_employer_bill_list layout and are recycled through a holder kept on the view tag.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Order;
import cn.com.melvono.hiayi.vo.UserInfo;

import java.util.List;

/**
 * 阿姨端 - 收入账单
 */

public class NannyRevenueAdapter extends ArrayAdapter<Order> {

    /**
     * Cached once in the constructor and used for the format templates in getView.
     */
    private Resources resources;

    public NannyRevenueAdapter(Context context, int resource, List<Order> objects) {
        super(context, resource, objects);
        resources = context.getResources();
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_employer_bill_list, parent, false);
            holder.title = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.content = (TextView) convertView.findViewById(R.id.contentTextView);
            holder.price = (TextView) convertView.findViewById(R.id.priceTextView);
            holder.orderNo = (TextView) convertView.findViewById(R.id.orderNoTextView);
            holder.time = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.button = (TextView) convertView.findViewById(R.id.buttonTextView);
            holder.mTvSearchDetail = (TextView) convertView.findViewById(R.id.checkTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Hidden on every bind, before the null check, so even a row with no order never shows the
        // detail link.
        holder.mTvSearchDetail.setVisibility(View.GONE);

        Order order = getItem(position);
        // When the item is null, the texts are not reset and a recycled row keeps the previous
        // row's content.
        if (order != null) {
            holder.title.setText(order.getTitle());
            holder.content.setText(getContentString(order.getBillTimeMillions()));
            holder.price.setText(StringUtils.getTwoDecimal(order.getPayment()));
            holder.orderNo.setText(String.format(resources.getString(R.string.order_no), order.getBillOrderNo()));
            holder.time.setVisibility(View.VISIBLE);
            // The button only shows status here. It is disabled and always carries the paid text
            // and colour.
            holder.button.setEnabled(false);
            holder.button.setText(resources.getString(R.string.btn_paid));
            holder.time.setText(String.format(resources.getString(R.string.order_pay_date), CommonUtils.formatTimeString(order.getPayOrderTimeMillions())));
            holder.button.setBackgroundColor(CommonUtils.getColor(getContext(), R.color.order_paid_normal_color));
        }

        return convertView;
    }

    /**
     * Builds the notice from the logged-in user's name, the fixed Chinese text and the bill's year
     * and month.
     */
    private String getContentString(long billTimeMillions){
        StringBuilder sb = new StringBuilder();
        // Read from the application on every call. When there is no user, the message starts
        // directly with "阿姨，", with no name.
        UserInfo userInfo = MyApplication.getInstance().getUser_2();
        if (userInfo != null){
            sb.append(userInfo.getName());
        }
        // 说明：姓名 + 阿姨，年月 + 工作报酬，已支付到你的账户，请注意查收。
        sb.append("阿姨，").append(CommonUtils.formatYearMonthString(billTimeMillions)).append("工作报酬，已支付到你的账户，请注意查收。");
        return sb.toString();
    }

    private class ViewHolder {
        TextView title;
        TextView content;
        TextView price;
        TextView orderNo;
        TextView time;
        TextView button;
        TextView mTvSearchDetail;
    }
}
