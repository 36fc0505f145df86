/*
 * Builds a Monday-first month calendar for a sign board and styles each day cell by how it relates
 * to today. The constructor records the shown year and month and today's date, then calls
 * getCalendar. getCalendar works out the month's length, its start weekday and the previous
 * month's length, then fills the two parallel arrays through getweek. getweek stores day numbers
 * while setPreDate, setCurrDate and setNextDate write the matching zero-padded year-month-day
 * strings. getView, getItem and getShowDay only read those arrays.
 */
package cn.com.melvono.hiayi.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.utils.CommonUtils;

import java.util.Calendar;

/**
 * Month grid for the sign board: 42 cells, six rows of seven starting on Monday. It holds the
 * trailing days of the previous month, the shown month, then the leading days of the next month.
 * Days of the shown month are stored as day*100, so getView can tell them from neighbour days
 * stored as plain 1..31.
 */
public class SignBoardAdapter extends BaseAdapter {
    private Context context;
    private int mYear;
    private int mMonth;
    private int mCurrYear;
    private int mCurrMonth;
    private int mCurrDay;
    private boolean isLeapyear = false;
    private int daysOfMonth = 0;
    private int dayOfWeek = 0;
    private int lastDaysOfMonth = 0;
    /**
     * Both arrays are 42 long, and getCount and getView rely on that same length.
     */
    private int[] dayNumber = new int[42];
    private String[] showDates = new String[42];

    public SignBoardAdapter(Context context, int year, int month) {
        this.context = context;
        this.mYear = year;
        this.mMonth = month;
        this.mCurrYear = CommonUtils.getCurrentYear();
        // mMonth is 1-based, since getWeekdayOfMonth subtracts one before handing it to Calendar,
        // and getView compares it against this value after the +1.
        this.mCurrMonth = CommonUtils.getCurrentMonth() + 1;
        this.mCurrDay = CommonUtils.getCurrentDay();
        getCalendar(year, month);
    }

    @Override
    public int getCount() {
        return dayNumber.length;
    }

    @Override
    public Object getItem(int position) {
        return showDates[position];
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    /**
     * Only cells of the shown month hold day*100, so they give back 1..31. Neighbour-month cells
     * hold 1..31, which integer division turns into 0.
     */
    public int getShowDay(int position){
        return dayNumber[position]/100;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.calendar_item, null);
        }
        TextView textView = (TextView) convertView.findViewById(R.id.tvtext);
        int day = dayNumber[position];
        // Views are recycled, so every branch sets the background, text colour and tag again. The
        // tag carries the day as a string only for today and earlier days of the shown month;
        // later days and neighbour-month cells get an empty tag.
        if (day >= 100) {
            day /= 100;
            // 今天
            if (mCurrDay == day && mYear == mCurrYear && mMonth == mCurrMonth) {
                textView.setBackgroundResource(R.drawable.flag_wait_sign);
                textView.setTextColor(CommonUtils.getColor(context, R.color.content_text_color));
                textView.setTag(String.valueOf(day));
            }
            // 今天之前
            else if ((day < mCurrDay && mYear == mCurrYear && mMonth == mCurrMonth) || mYear < mCurrYear || (mMonth < mCurrMonth && mYear == mCurrYear)) {
                textView.setBackgroundResource(R.drawable.flag_no_sign);
                textView.setTextColor(CommonUtils.getColor(context, R.color.white));
                textView.setTag(String.valueOf(day));
            } else {
                textView.setBackgroundColor(Color.TRANSPARENT);
                textView.setTextColor(CommonUtils.getColor(context, R.color.content_text_color));
                textView.setTag("");
            }
            textView.setText(String.valueOf(day));
        } else {
            textView.setText(String.valueOf(day));
            textView.setBackgroundColor(Color.TRANSPARENT);
            textView.setTextColor(CommonUtils.getColor(context, R.color.hint_text_color));
            textView.setTag("");
        }
        return convertView;
    }

    /**
     * 计算我们需要的数据-----星期     ----天数
     */
    public void getCalendar(int curYear, int curmonth) {
        isLeapyear = isLeapYear(curYear);              		 // 是否为闰年
        daysOfMonth = getDaysOfMonth(isLeapyear, curmonth);  // 某月的总天数
        dayOfWeek = getWeekdayOfMonth(curYear, curmonth);    // 某月的第一天为星期几
        // The previous month's length reuses curYear's leap flag. That is enough because only
        // March looks back at February, and January looks back at month 12, which is 31 days.
        lastDaysOfMonth = getDaysOfMonth(isLeapyear, curmonth == 1 ? 12 : curmonth - 1); // 上月的总天数
        getweek(curYear, curmonth);
    }

    /**
     * 数据的排序
     */
    private void getweek(int curYear, int curmonth) {
        int j = 1;
        for (int i = 0; i < dayNumber.length; i++) {
            // 前一月
            if (i <= dayOfWeek - 2) {
                int temp = lastDaysOfMonth - dayOfWeek + 2 + i;
                dayNumber[i] = temp;
                setPreDate(i, temp);
            }
            else if(dayOfWeek == 0 && i <= 5){
                int temp = lastDaysOfMonth - 5 + i;
                dayNumber[i] = temp;
                setPreDate(i, temp);
            }
            // 本月
            else if(dayOfWeek == 0 && i <= daysOfMonth + 5){
                dayNumber[i] = (i - 5) * 100;
                setCurrDate(i);
            }
            else if (i <= daysOfMonth + dayOfWeek - 2) {
                dayNumber[i] = (i - dayOfWeek + 2) * 100;
                setCurrDate(i);
            }
            // 下一个月
            else {
                // j numbers the remaining cells 1, 2, 3 and so on. Depending on the start weekday
                // and the month's length there are between 5 and 14 of them.
                dayNumber[i] = j;
                setNextDate(i, j);
                j++;
            }
        }
    }
    /**
     * 上月日期
     * @param pos
     * @param day
     */
    private void setPreDate(int pos, int day){
        String temp;
        if(day >= 10){
            temp = String.valueOf(day);
        }
        else{
            temp = "0"+ day;
        }
        // When the shown month is January the year rolls back and the date becomes December.
        // Months 2 to 10 get a zero before the previous month's number, keeping the yyyy-MM-dd
        // form.
        String date = mYear + "-" + (mMonth - 1) + "-" + temp;
        if(mMonth <= 1){
            date = (mYear - 1) + "-12-" + temp;
        }
        else if(mMonth <= 10){
            date = mYear + "-0" + (mMonth - 1) + "-" + temp;
        }
        showDates[pos] = date;
    }
    /**
     * 下月日期
     * @param pos
     * @param day
     */
    private void setNextDate(int pos, int day){
        String temp;
        if(day >= 10){
            temp = String.valueOf(day);
        }
        else{
            temp = "0"+ day;
        }
        // 日期
        String date = mYear + "-" + (mMonth + 1) + "-" + temp;
        if(mMonth >= 12){
            date = (mYear + 1) + "-01-" + temp;
        }
        else if(mMonth < 9){
            date = mYear + "-0" + (mMonth + 1) + "-" + temp;
        }
        showDates[pos] = date;
    }
    /**
     * 当月日期
     * @param pos
     */
    private void setCurrDate(int pos){
        int day = dayNumber[pos];
        day /= 100;
        // 日期
        String date;
        // The day and the month are zero-padded independently, so day 5 of month 3 becomes
        // year-03-05.
        if(day >= 10 && mMonth >= 10){
            date = mYear + "-" + (mMonth) + "-" + day;
        }
        else if(day >= 10){
            date = mYear + "-0" + (mMonth) + "-" + day;
        }
        else if(mMonth >= 10){
            date = mYear + "-" + (mMonth) + "-0" + day;
        }
        else{
            date = mYear + "-0" + (mMonth) + "-0" + day;
        }
        showDates[pos] = date;
    }
    /**
     * 判断是否是闰年
     *
     * @param curYear
     * @return
     */
    private boolean isLeapYear(int curYear) {
        // A year divisible by 100 is leap only when it is also divisible by 400; any other year is
        // leap when it is divisible by 4.
        if ((curYear % 100 == 0 && curYear % 400 == 0) || (curYear % 100 != 0 && curYear % 4 == 0)) {
            return true; // 闰年
        }

        return false;// 不是闰年
    }

    /**
     * 获得某月的天数
     *
     * @param isLeapYear
     * @return m月的天数
     */
    private int getDaysOfMonth(boolean isLeapYear, int month) {
        int daysOfMonth = 0;
        switch (month) {
            case 1:
            case 3:
            case 5:
            case 7:
            case 8:
            case 10:
            case 12:
                daysOfMonth = 31;
                break;
            case 2: // 闰年
                if (isLeapYear) {
                    daysOfMonth = 29;
                } else {
                    daysOfMonth = 28;
                }
                break;
            case 4:
            case 6:
            case 9:
            case 11:
                daysOfMonth = 30;
                break;
            default:
                break;
        }
        return daysOfMonth;
    }

    /**
     * 获得某年某月的第一天的所对应的星期
     *
     * @param year
     * @param month
     * @return
     */
    private int getWeekdayOfMonth(int year, int month) {
        Calendar cal = Calendar.getInstance();
        cal.set(year, month - 1, 1);
        // Calendar numbers Sunday 1 through Saturday 7, so subtracting one yields the Sunday 0 to
        // Saturday 6 scale that getweek relies on. month - 1 converts to Calendar's 0-based
        // months.
        final int dayOfWeek = cal.get(Calendar.DAY_OF_WEEK) -1;
        return dayOfWeek;
    }
}
