/*
 * Lists an employer's monthly nanny-salary bills. Each row gets a title built from the bill month,
 * a greeting text with the payment deadline, a two-decimal amount, the bill order number, and a
 * paid or unpaid button state. Tapping the pay button posts an android.os.Message on the default
 * EventBus, with what=1, the row position in arg1 and the Order in obj, for a subscriber to
 * handle. Tapping the price area starts EmployerBillDetailActivity for a result with request code
 * 1. That call casts the adapter's context to Activity, so the adapter must be built with an
 * Activity context.
 */
package cn.com.melvono.hiayi.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerBillDetailActivity;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Order;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

/**
 * Desc 雇主账单适配器
 */
public class EmployerBillAdapter extends ArrayAdapter<Order> {
    /**
     * Taken once from the constructor's context and used for the string lookups in getView.
     */
    private Resources resources;

    public EmployerBillAdapter(Context context, int resource,
                               List<Order> objects) {
        super(context, resource, objects);
        resources = context.getResources();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ViewHolder holder;
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_employer_bill_list, parent, false);
            holder.priceLinearLayout = (LinearLayout) convertView.findViewById(R.id.priceLinearLayout);
            holder.title = (TextView) convertView.findViewById(R.id.titleTextView);
            holder.content = (TextView) convertView.findViewById(R.id.contentTextView);
            holder.price = (TextView) convertView.findViewById(R.id.priceTextView);
            holder.orderNo = (TextView) convertView.findViewById(R.id.orderNoTextView);
            holder.time = (TextView) convertView.findViewById(R.id.timeTextView);
            holder.button = (TextView) convertView.findViewById(R.id.buttonTextView);
            convertView.setTag(holder);
        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        // Rows whose item is null are returned without rebinding.
        final Order order = getItem(position);
        if (order != null) {
            holder.title.setText(getTitleString(order.getBillTimeMillions()));
            holder.content.setText(getContentString(order.getEmployer(), order.getNannyName(),
                    order.getBillTimeMillions(), order.getServiceStartTimeMillions(), order.getIsFirstMonth()));
            holder.price.setText(StringUtils.getTwoDecimal(order.getPayment()));
            holder.orderNo.setText(String.format(resources.getString(R.string.order_no), order.getBillOrderNo()));
            // An orderState of 1 counts as paid: the button is disabled and relabelled, and the
            // pay time is shown. Any other value is unpaid: the time is hidden and the button is
            // enabled. Both branches set the visibility, enabled state, text and color, so a
            // recycled row never keeps the other state.
            if (order.getOrderState() == 1) {
                holder.time.setVisibility(View.VISIBLE);
                holder.button.setEnabled(false);
                holder.button.setText(resources.getString(R.string.btn_paid));
                holder.time.setText(String.format(resources.getString(R.string.order_pay_date),
                        CommonUtils.formatTimeString(order.getPayOrderTimeMillions())));
                holder.button.setBackgroundColor(CommonUtils.getColor(getContext(),R.color.order_paid_normal_color));
            } else {
                holder.time.setVisibility(View.GONE);
                holder.button.setEnabled(true);
                holder.button.setText(resources.getString(R.string.btn_pay));
                holder.button.setBackgroundColor(CommonUtils.getColor(getContext(),R.color.order_background_color));
            }

            // The listener captures this bind's position and order, so the subscriber gets the row
            // that was tapped even after recycling.
            holder.button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = position;
                    message.obj = order;
                    EventBus.getDefault().post(message);
                }
            });

            holder.priceLinearLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The Order travels as an intent extra under "data" and the position under
                    // "data2". The result comes back to the hosting Activity with request code 1.
                    Intent intent=new Intent(getContext(),EmployerBillDetailActivity.class);
                    intent.putExtra("data",order);
                    intent.putExtra("data2",position);
                    ((Activity)getContext()).startActivityForResult(intent,1);
                }
            });
        }

        return convertView;
    }

    /**
     * 获取标题
     *
     * @param orderTime 月份
     */
    private String getTitleString(long orderTime) {
        // The title is the formatted year-month of the bill time followed by "阿姨薪酬支付账单".
        StringBuilder sb = new StringBuilder();
        sb.append(CommonUtils.formatYearMonthString(orderTime))
                .append("阿姨薪酬支付账单");
        return sb.toString();
    }

    /**
     * 获取内容
     *
     * @param employer 雇主
     * @param nannyName 阿姨名字
     * @param orderTime 月份
     * @param startTime 服务开始时间
     * @param isFirstMonth：0：首月，1：非首月
     */
    private String getContentString(String employer, String nannyName, long orderTime,
                                    long startTime, int isFirstMonth) {
        // Builds the greeting from the employer and nanny names and the bill month. It then adds
        // the payment deadline, chosen by isFirstMonth.
        StringBuilder sb = new StringBuilder();
        sb.append("尊敬的").append(employer).append(",您好。");
        sb.append(nannyName).append("阿姨").append(CommonUtils.formatYearMonthString(orderTime));
        sb.append("薪酬，请您在");
        // A value of 0 asks for payment on the day the nanny is booked. Any other value gives a
        // range from the 25th to the last day, both taken from startTime rather than the bill
        // month. The last day comes from getTotalDayOfMonth.
        if (isFirstMonth == 0) {
            sb.append("预定阿姨的订单当日给予支付为谢。");
        } else {
            sb.append(CommonUtils.formatYearAndMonth(startTime)).append("25日");
            sb.append("至").append(CommonUtils.getTotalDayOfMonth(startTime)).append("日给予支付为谢。");
        }

        return sb.toString();
    }

    /**
     * Caches the row's child views; priceLinearLayout is the tap target for opening the bill
     * detail.
     */
    private class ViewHolder {
        LinearLayout priceLinearLayout;
        TextView title;
        TextView content;
        TextView price;
        TextView orderNo;
        TextView time;
        TextView button;
    }
}
