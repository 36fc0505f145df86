/*
 * Renders one row per order. The order number, order date, employer name, work city, period and
 * service span are each formatted into a string-resource template. A status label and its colour
 * come from comparing the service start and end times with the current time. Rows are recycled
 * through a holder kept on the view tag. Status is worked out at bind time, so it changes only
 * when the list binds the row again.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.content.res.Resources;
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

public class NannyMountGuardOrderAdapter extends ArrayAdapter<Order> {

    public NannyMountGuardOrderAdapter(Context context, int resource, List<Order> objects) {
        super(context, resource, objects);
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            // Passing parent with false applies the parent's layout params to the row root without
            // attaching the row; the ListView attaches it itself.
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.hiayi_item_nanny_mountguard_order_list, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.orderNo = (TextView) convertView.findViewById(R.id.orderNoTextView);
            viewHolder.orderDate = (TextView) convertView.findViewById(R.id.orderDateTextView);
            viewHolder.nannyName = (TextView) convertView.findViewById(R.id.nameTextView);
            viewHolder.mTvWorkCity = (TextView) convertView.findViewById(R.id.orderworkcityTextView);
            viewHolder.period = (TextView) convertView.findViewById(R.id.orderPeriodTextView);
            viewHolder.serviceDate = (TextView) convertView.findViewById(R.id.serviceDateTextView);
            viewHolder.button = (TextView) convertView.findViewById(R.id.buttonTextView);

            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        Order order = getItem(position);
        Resources resources = getContext().getResources();

        // String.format fills the resource template with the order number, so the template needs a
        // matching placeholder.
        viewHolder.orderNo.setText(String.format(resources.getString(R.string.title_order_no), order.getOrderNo()));
        viewHolder.orderDate.setText(String.format(resources.getString(R.string.title_order_time), CommonUtils.formatTimeString(order.getPayOrderTimeMillions())));
        viewHolder.nannyName.setText(String.format(resources.getString(R.string.title_employer_name), order.getEmployer()));
        viewHolder.mTvWorkCity.setText(String.format(resources.getString(R.string.title_nanny_workcity), order.getWorkCity()));
        viewHolder.period.setText(String.format(resources.getString(R.string.title_nanny_period), StringUtils.showPeriodTime(resources, order.getPeriod())));
        //服务时间段
        long startTime = order.getServiceStartTimeMillions();
        long endTime = order.getServiceEndTimeMillions();
        // Builds the label followed by "start至end" from the two millisecond times.
        viewHolder.serviceDate.setText(timeServiceDate(resources, startTime, endTime));
        //  服务状态显示
        String timeStr = CommonUtils.formatTimeString(System.currentTimeMillis());
        // Checked in order, and the first match wins. A start earlier than now gives status 1;
        // otherwise an end at or before now gives status 2; otherwise status 3. Every branch sets
        // both the text and the background, because a recycled row keeps the previous ones.
        if (CommonUtils.compareTime(CommonUtils.formatTimeString(startTime), timeStr) < 0){
            viewHolder.button.setText(R.string.mountguard_status1);
            viewHolder.button.setBackgroundColor(CommonUtils.getColor(getContext(), R.color.btn_register_normal_bg));
        }else if (CommonUtils.compareTime(CommonUtils.formatTimeString(endTime), timeStr) <= 0){
            viewHolder.button.setText(R.string.mountguard_status2);
            viewHolder.button.setBackgroundColor(CommonUtils.getColor(getContext(), R.color.btn_nanny_normal_bg));
        }else{
            viewHolder.button.setText(R.string.mountguard_status3);
            viewHolder.button.setBackgroundColor(CommonUtils.getColor(getContext(), R.color.order_paid_normal_color));
        }
        return convertView;
    }

    /**
     * Holds the seven row views, found once per inflation and reused through the tag.
     */
    private class ViewHolder {
        TextView orderNo; //订单号
        TextView orderDate; //下单日期
        TextView nannyName; //雇主姓名
        TextView mTvWorkCity; //服务城市
        TextView period;//服务期
        TextView serviceDate;//服务时间段
        TextView button;
    }

    /**
     * 组合雇主服务的开始时间和结束时间
     */
    private String timeServiceDate(Resources resources, long startTimeMillions, long endTimeMillions){
        // The label resource comes first, followed by both times joined by "至".
        StringBuilder builder = new StringBuilder();
        builder.append(resources.getString(R.string.title_service_period_time));
        builder.append(CommonUtils.formatTimeString(startTimeMillions) + "至" + CommonUtils.formatTimeString(endTimeMillions));
        return builder.toString();
    }
}
