/*
 * Lists Course records in item_course_message rows with a name, a price, a date and a pay-status
 * button whose look depends on the course's pay result. Each text is built by filling a format
 * resource with a course field. The button forwards clicks through EventBus as an
 * android.os.Message, and the handling is left to whichever subscriber receives it. Resources are
 * fetched once in the constructor and reused for every row.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.content.res.Resources;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Course;

import java.util.List;

import org.greenrobot.eventbus.EventBus;

public class CourseMessageAdapter extends ArrayAdapter<Course> {

    private Resources resources;

    public CourseMessageAdapter(Context context, int resource, List<Course> objects) {
        super(context, resource, objects);
        resources = context.getResources();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_course_message, parent, false);
            viewHolder.mTvName = (TextView) convertView.findViewById(R.id.tv_education_name);
            viewHolder.mTvPrice = (TextView) convertView.findViewById(R.id.tv_education_price);
            viewHolder.mTvDate = (TextView) convertView.findViewById(R.id.tv_education_date);
            viewHolder.mTvPayStatus = (TextView) convertView.findViewById(R.id.tv_pay_status);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final Course course = getItem(position);
        if (course != null) {
            // Each title resource is used as a String.format pattern, so each must hold one
            // placeholder for the single argument passed with it.
            viewHolder.mTvName.setText(String.format(resources.getString(R.string.title_course_name), course.getName()));
            viewHolder.mTvPrice.setText(String.format(resources.getString(R.string.title_course_price), StringUtils.getTwoDecimal(course.getPrice())));
            viewHolder.mTvDate.setText(String.format(resources.getString(R.string.title_course_date), CommonUtils.formatTimeString(course.getTimeMillions())));
            // Only a pay result of 0 leaves the button enabled. Any other value disables it, and a
            // disabled view does not dispatch clicks, so the listener below fires only for unpaid
            // courses.
            if (course.getPayResult()==0) { //未支付
                viewHolder.mTvPayStatus.setEnabled(true);
                viewHolder.mTvPayStatus.setText(resources.getString(R.string.btn_pay));
                viewHolder.mTvPayStatus.setBackgroundColor(CommonUtils.getColor(getContext(), R.color.btn_nanny_normal_bg));
            } else {
                viewHolder.mTvPayStatus.setEnabled(false);
                viewHolder.mTvPayStatus.setText(resources.getString(R.string.btn_paid));
                viewHolder.mTvPayStatus.setBackgroundColor(CommonUtils.getColor(getContext(), R.color.order_paid_normal_color));
            }
            // The listener is replaced on every bind, so a recycled row posts its current position
            // and course rather than those of the item it showed before. Subscribers read what ==
            // 1, arg1 as the position and obj as the Course.
            viewHolder.mTvPayStatus.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Message message = new Message();
                    message.what = 1;
                    message.arg1 = position;
                    message.obj = course;
                    EventBus.getDefault().post(message);
                }
            });
        }
        return convertView;
    }

    private class ViewHolder {
        TextView mTvName;
        TextView mTvPrice;
        TextView mTvDate;
        TextView mTvPayStatus;
    }
}
