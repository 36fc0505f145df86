/*
 * Renders an employer's order rows with no click handling. The status text comes from
 * getOrderState, which combines the pay state, order state and service order number, and its color
 * depends only on the pay state. The order number shown is the service order number when there is
 * one, otherwise the plain order number. Every labelled line is built by pairing a title string
 * with a value through StringUtils.setContentSpannableQuotationString. The time label comes from
 * getTimeTitle, based on the occupation type.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.content.res.Resources;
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

/**
 * Desc 雇主订单适配器
 */

public class EmployerOrderAdapter extends ArrayAdapter<Order> {

    /**
     * The resource id is passed only to the superclass; getView inflates item_employer_order_list
     * itself.
     */
    public EmployerOrderAdapter(Context context, int resource, List<Order> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder = null;
        // Inflate and cache the child views for a new row; a recycled row brings its ViewHolder in
        // the tag.
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_employer_order_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.orderName = (TextView) convertView.findViewById(R.id.orderNameTextView);
            viewHolder.orderState = (TextView) convertView.findViewById(R.id.orderStateTextView);
            viewHolder.orderNo = (TextView) convertView.findViewById(R.id.orderNoTextView);
            viewHolder.address = (TextView) convertView.findViewById(R.id.addressTextView);
            viewHolder.time = (TextView) convertView.findViewById(R.id.timeTextView);
            viewHolder.connect = (TextView) convertView.findViewById(R.id.connectTextView);
            viewHolder.phone = (TextView) convertView.findViewById(R.id.phoneTextView);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Order order = getItem(position);
        Resources resources = getContext().getResources();
        viewHolder.orderName.setText(order.getOrderName());
        viewHolder.orderState.setText(getOrderState(order.getOrderState(), order.getPayState(), order.getServiceOrderNo()));
        // A payState of 1 gets content_text_color2; every other value gets title_press_color.
        // Setting a color on both branches keeps a recycled row from showing the wrong color.
        if (order.getPayState() == 1) {
            viewHolder.orderState.setTextColor(CommonUtils.getColor(getContext(), R.color.content_text_color2));
        } else {
            viewHolder.orderState.setTextColor(CommonUtils.getColor(getContext(), R.color.title_press_color));
        }
        String orderNo;
        // TextUtils.isEmpty is true for both null and "", so either case falls back to getOrderNo.
        if (TextUtils.isEmpty(order.getServiceOrderNo())) {
            orderNo = order.getOrderNo();
        } else {
            orderNo = order.getServiceOrderNo();
        }
        viewHolder.orderNo.setText(StringUtils.setContentSpannableQuotationString(
                resources.getString(R.string.employer_order_no), orderNo));
        viewHolder.address.setText(StringUtils.setContentSpannableQuotationString(
                resources.getString(R.string.title_order_address), order.getAddress()));
        // The label changes with the occupation type, but the value is always the interview time,
        // formatted to minutes.
        viewHolder.time.setText(
                StringUtils.setContentSpannableQuotationString(getTimeTitle(order.getOccupationType()),
                        CommonUtils.formatDateTimeMinutes(order.getInterviewTimeMillions())));
        viewHolder.connect.setText(StringUtils.setContentSpannableQuotationString(
                resources.getString(R.string.title_contact), order.getNannyName()));
        viewHolder.phone.setText(StringUtils.setContentSpannableQuotationString(
                resources.getString(R.string.title_contact_phone), order.getPhone()));

        return convertView;
    }

    /**
     * Occupation types 6, 7 and 8 use the service-time title; every other type, including unknown
     * ones, keeps the interview-time title.
     */
    private String getTimeTitle(int occupationType) {
        String title = getContext().getString(R.string.nanny_interview_time);
        switch (occupationType) {
            case 6:
            case 7:
            case 8:
                title = getContext().getString(R.string.title_service_time);
                break;
        }
        return title;
    }

    /**
     * payState 1 overrides everything and gives "已支付". Otherwise orderState decides. For example,
     * orderState 3 with an empty service number gives "签约中", and with a non-empty one gives "未支付".
     * States 1 and any unlisted value both give "已预约".
     */
    private String getOrderState(int orderState, int payState, String serviceOrderNo) {
        String state = "";
        if (payState == 1) {
            state = "已支付";
        } else {
            switch (orderState) {
                case 1:
                    state = "已预约";
                    break;
                case 2:
                    state = "安排面试";
                    break;
                case 3:
                    //有服务订单编号时显示未支付，否则显示签约中
                    state = TextUtils.isEmpty(serviceOrderNo) ? "签约中" : "未支付";
                    break;
                default:
                    state = "已预约";
                    break;
            }
        }
        return state;
    }

    /**
     * Caches the row's child views, one per labelled line plus the name and status.
     */
    private class ViewHolder {
        TextView orderName;
        TextView orderState;
        TextView orderNo;
        TextView address;
        TextView time;
        TextView connect;
        TextView phone;
    }
}
