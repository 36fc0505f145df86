/*
 * Renders CalendarItem entries as grid cells from item_calendar_gridview, each with a number and a
 * sign-in description, and highlights one selected cell. The selected position lives in clickTemp,
 * which callers read and write through getSelection and setSelection. getView compares clickTemp
 * with each position as it binds. Child views and the layout's original description colors are
 * cached in a ViewHolder when a cell is first inflated.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.CalendarItem;

import java.util.List;

public class CalendarGridAdapter extends ArrayAdapter<CalendarItem> {

    /**
     * -1 means no cell is selected, since no position equals it. setSelection only stores the
     * index, so cells already on screen change only when getView runs for them again.
     */
    private int clickTemp = -1;

    public CalendarGridAdapter(Context context, int resource, List<CalendarItem> objects) {
        super(context, resource, objects);
    }

    public int getSelection() {
        return clickTemp;
    }

    public void setSelection(int selection) {
        clickTemp = selection;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        if (convertView == null) {
            convertView = LayoutInflater.from(getContext()).inflate(R.layout.item_calendar_gridview, parent, false);
            viewHolder = new ViewHolder();
            viewHolder.relativeLayout = (RelativeLayout) convertView.findViewById(R.id.relativeLayout);
            viewHolder.numberIndex = (TextView) convertView.findViewById(R.id.numberTextView);
            viewHolder.describe = (TextView) convertView.findViewById(R.id.describeTextView);
            // Captured once from the freshly inflated layout, so the default text colors can be
            // restored when a recycled cell was tinted by the in-progress case.
            viewHolder.describeColors = viewHolder.describe.getTextColors();
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        CalendarItem calendarItem = getItem(position);
        if (calendarItem != null) {
            viewHolder.numberIndex.setText(calendarItem.getId());
            int signed = calendarItem.getSigned();
            // Visibility, drawables and text color are reset before the branch because a recycled
            // cell may still carry any of them from the item it showed before.
            viewHolder.describe.setVisibility(View.VISIBLE);
            viewHolder.describe.setCompoundDrawables(null, null, null, null);
            viewHolder.describe.setTextColor(viewHolder.describeColors);
            // Negative values show the not-signed text, and 1 shows only the done drawable above
            // an empty text. 2 shows the in-progress text in task_text_color. 0, or anything above
            // 2, hides the description, and INVISIBLE keeps its space in the cell.
            if (signed < 0) {
                 viewHolder.describe.setText("未签到");
            } else if (signed == 1) {
                viewHolder.describe.setText(null);
                Drawable drawable = CommonUtils.getDrawable(getContext(), R.drawable.done);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                viewHolder.describe.setCompoundDrawables(null, drawable, null, null);
            } else if (signed == 2) {
                viewHolder.describe.setText("进行中");
                viewHolder.describe.setTextColor(CommonUtils.getColor(getContext(), R.color.task_text_color));
            } else {
                viewHolder.describe.setVisibility(View.INVISIBLE);
            }
            if (clickTemp == position) {
                viewHolder.relativeLayout.setBackgroundResource(R.drawable.shape_brown_frame);
                viewHolder.relativeLayout.setPadding(1,1,1,1);
            } else {
                viewHolder.relativeLayout.setBackgroundColor(CommonUtils.getColor(getContext(),R.color.white));
            }
        }
        return convertView;
    }

    private class ViewHolder {
        TextView numberIndex;
        TextView describe;
        ColorStateList describeColors;
        RelativeLayout relativeLayout;
    }
}
