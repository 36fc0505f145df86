/*
 * Shows a monthly check-in calendar and lets the user check in for today, with all requests sent
 * to one endpoint. On creation, and whenever a month is picked, a SignBoardAdapter is bound to a
 * seven-column grid and a QueryTaskSign request is sent. Each record in the reply carries a
 * timestamp that becomes a day number, and the grid cell tagged with that number is recolored and
 * remembered in mListSigneds. mTimeMillis stamps the month being queried, so a reply to an older
 * query is dropped. Tapping the sign button while today is selected sends AddTaskSign, and the
 * activity's own onSuccess shows the result dialog and marks today's cell.
 */
package cn.com.melvono.hiayi.activity;

import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.view.Gravity;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.ViewFlipper;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.SignBoardAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.widget.ExpandGridView;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.wheelpicker.picker.DatePicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class SignBoardActivity extends BaseActivity implements View.OnClickListener {
    /**
     * Set only by a check-in reply with status 1 or 2 and false in each new activity, so the first
     * tap on the sign button always reaches the server, while later taps show the already-signed
     * dialog without a request.
     */
    private boolean isSignBoard = false;
    private int mUserType;

    private TextView mTvSelectedMonth;
    private LinearLayout mLlSelectMonth;
    private ViewFlipper mFlipper = null;
    private SignBoardAdapter mAdapter = null;
    private ExpandGridView gridView = null;
    private LinearLayout mLlSignCommit;
    private TextView mTvCurrDay;
    private ImageView mIvSignBoardFlag;

    private LinearLayout mLlCurrMonthParent;
    private ImageView mIvSignboardIcon;
    /**
     * Both heights stay zero until the runnables posted in setPost run after layout.
     */
    private int mLlCurrMonthParentHeight;
    private int mIvSignboardIconHeight;
    /**
     * Set by requestQuerySign before every query; each query callback compares the value it
     * captured against this one, so only the latest query's records are applied.
     */
    private long mTimeMillis; //查询的年月
    /**
     * Day numbers of the queried month found signed, cleared per query; duplicates are harmless
     * because the list is only searched for membership.
     */
    private List<Integer> mListSigneds = new ArrayList<>();
    private static final String URL = "https://service.example:8707/Interface/api/Auntie";

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_signboard);

        // Sent in the header of every request this screen makes.
        mUserType = MyApplication.getInstance().getUserType();
        initView();
        //查询当前月，总共签到了的
        long timeMillis = System.currentTimeMillis();
        // requestQuerySign runs first as an argument, so mTimeMillis already equals timeMillis
        // when the reply's staleness check runs.
        responseQuerySignWorkFromServer(URL, requestQuerySign(timeMillis), timeMillis);
    }
    
    @Override
    public String analyticsName() {
        // The analytics name is the same string resource as the screen title.
        return getString(R.string.tv_employmain_sign_board);
    }

    @Override
    public void initView() {
        TextView titleText = findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.tv_employmain_sign_board));

        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);//显示返回

        mTvSelectedMonth = findViewById(R.id.currentMonth);//当月文字指示
        mLlCurrMonthParent = findViewById(R.id.currentmonth_parent);//当月小方框
        mIvSignboardIcon = findViewById(R.id.signboard_icon);//当月小圆圈

        // Only posts measurements here; the heights are read after layout, when getHeight returns
        // real values.
        setPost();

        mLlSelectMonth = findViewById(R.id.select_month);
        mLlSelectMonth.setOnClickListener(this);

        mFlipper = findViewById(R.id.flipper);//ViewFlipper
        mFlipper.removeAllViews();

        // One is added to getCurrentMonth here while the picker passes its month string parsed
        // unchanged; both must reach the adapter in the same numbering.
        mAdapter = new SignBoardAdapter(this, CommonUtils.getCurrentYear(),
                CommonUtils.getCurrentMonth() + 1);
        addGridView();// 添加一个gridView
        gridView.setAdapter(mAdapter);
        // The flipper holds only this grid; later months reuse it by swapping its adapter.
        mFlipper.addView(gridView, 0);

        // onClick later compares the selected-day label against this same formatTimeString output
        // to decide whether signing is allowed, so both must stay in one format.
        setSelectedMonth(CommonUtils.formatTimeString(System.currentTimeMillis()));//设置月份

        //默认选择当天
        mTvCurrDay = findViewById(R.id.curr_day);
        mTvCurrDay.setText(CommonUtils.formatTimeString(System.currentTimeMillis()));

        mLlSignCommit = findViewById(R.id.signCommit);
        mLlSignCommit.setOnClickListener(this);

        //签到状态标识
        mIvSignBoardFlag = findViewById(R.id.signboard_flag);

    }

    /**
     * 顶部设置月份
     * @param date
     */
    public void setSelectedMonth(String date) {
        // Only the first two dash-separated parts are used, so year-month and year-month-day
        // strings both work, e.g. parts A, B, C become "A年B月"; fewer than two parts leave the
        // label unchanged.
        String[] splits = date.split("-");
        if (splits != null && splits.length >= 2) {
            StringBuffer sb = new StringBuffer(splits[0]);
            sb.append("年").append(splits[1]).append("月");
            mTvSelectedMonth.setText(sb);
        }
    }

    /**
     * 添加gridview
     */
    private void addGridView() {

        LinearLayout.LayoutParams param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT);
        gridView = new ExpandGridView(this);

        // Seven columns, one per weekday.
        gridView.setNumColumns(7);
        gridView.setGravity(Gravity.CENTER_VERTICAL);
        // 取消GridView中Item选中时默认的背景色
        gridView.setSelector(new ColorDrawable(Color.TRANSPARENT));
        gridView.setVerticalSpacing(CommonUtils.dp2px(this, 10));
        gridView.setHorizontalSpacing(1);
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                String date = mAdapter.getItem(position).toString();
                mTvCurrDay.setText(date);
                setSelectedMonth(date);

                // A matching day number alone is not enough: the cell's full date must also equal
                // the queried month plus the zero-padded day, so a cell dated in another month
                // shows unsigned even if its day number is in the list.
                int day = mAdapter.getShowDay(position);
                String[] splits = date.split("-");
                if (splits != null && splits.length >=2){
                    boolean flag = false;
                    for (Integer i : mListSigneds) {
                        if (day == i){
                            flag = true;
                            break;
                        }
                    }
                    String dayStr = String.valueOf(day);
                    // Pads to two digits to match the dashed date format, e.g. day 7 becomes "07".
                    if (day < 10){
                        dayStr = "0"+day;
                    }
                    if (flag && date.equals(CommonUtils.formatYearMonthDashed(mTimeMillis)+"-"+dayStr)){
                        mIvSignBoardFlag.setImageResource(R.drawable.signboard_finish);
                    }else {
                        mIvSignBoardFlag.setImageResource(R.drawable.signboard_nosign);
                    }
                }
            }
        });
        gridView.setLayoutParams(param);
    }

    //View绘制完成后回调
    private void setPost() {
        // Each runnable stores one height and calls setSignBoardMargin, which acts only once both
        // heights are known, so the margin is set by whichever runs second.
        mLlCurrMonthParent.post(new Runnable() {
            @Override
            public void run() {
                mLlCurrMonthParentHeight = mLlCurrMonthParent.getHeight();
                setSignBoardMargin();
            }
        });

        mIvSignboardIcon.post(new Runnable() {
            @Override
            public void run() {
                mIvSignboardIconHeight = mIvSignboardIcon.getHeight();
                setSignBoardMargin();
            }
        });
    }

    /**
     * 小圆点位置
     */
    private void setSignBoardMargin() {
        if (mLlCurrMonthParentHeight > 0 && mIvSignboardIconHeight > 0) {
            RelativeLayout.LayoutParams signboardLayout = (RelativeLayout.LayoutParams) mIvSignboardIcon.getLayoutParams();
            // Puts the icon's center on the box's bottom edge: a 120 px box and a 30 px icon give
            // 120 - 15 = 105; integer division drops the half pixel for odd icon heights.
            signboardLayout.topMargin = (mLlCurrMonthParentHeight - mIvSignboardIconHeight / 2);
            mIvSignboardIcon.setLayoutParams(signboardLayout);
        }
    }

    private JSONObject requestQuerySign(long timeMillis) {
        // Stamping and clearing here, before the request is sent, is what makes any reply to a
        // previous query fail the timeMillis check.
        mTimeMillis = timeMillis;
        mListSigneds.clear();
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("TaskType", "0");
            // Sent in whole seconds; onCreate passes the current instant, while the picker passes
            // the first day of the picked month.
            contentObject.put("YearMonth", timeMillis/1000);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    //查询，当月签到的内容
    public void responseQuerySignWorkFromServer(String url, JSONObject body, final long timeMillis) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The operation name in the header, not the URL, tells the query apart from the
        // AddTaskSign check-in, which posts to the same address.
        hiaYiParams.setRequestHeader(this, "QueryTaskSign", MyApplication.getInstance().getAccount(), mUserType);
        XUtils3Callback callback = new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                // A reply whose captured timeMillis no longer equals mTimeMillis belongs to a
                // superseded month and is ignored.
                if (result != null && timeMillis == mTimeMillis) {
                    if (result.getContent() != null) {
                        JSONObject jsonObject = result.getContent();
                        int requestCode = jsonObject.optInt("Status");
                        jsonObject.optString("Meg");
                        if (requestCode == 1) {
                            JSONArray contentArray = jsonObject.optJSONArray("Content");
                            if (contentArray != null) {
                                for (int i = 0; i < contentArray.length(); i++) {
                                    JSONObject task = contentArray.optJSONObject(i);
                                    long addTime = task.optLong("AddTime");//这个时间秒
                                    // AddTime is in seconds, so it is scaled to milliseconds
                                    // before the day of month is taken; each record marks one
                                    // cell.
                                    refreshSignBoard(CommonUtils.getCurrentDayByTimeMillis(addTime * 1000));

                                }
                            }
                        }
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse result, String msg) {

            }

            @Override
            public void onFinished() {
                // Runs after success or error alike.
                dismissDialog();
            }
        };
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, callback);
    }

    //刷新页面，
    private void refreshSignBoard(int day) {
        // Needs a positive day and a cell the adapter tagged with the day number as a string; with
        // no such cell nothing is marked or recorded.
        if (gridView != null && day > 0) {
            View view = gridView.findViewWithTag(String.valueOf(day));
            if (view != null && view instanceof TextView) {
                //将已签到的日期切换背景色
                view.setBackgroundResource(R.drawable.flag_signed);
                mListSigneds.add(day);
                ((TextView) view).setTextColor(CommonUtils.getColor(this, R.color.white));
                // Rebuilds the full date, e.g. day 5 gives "-05", so the flag image turns to
                // finished at once when the marked day is the selected one.
                String text = CommonUtils.formatYearMonthDashed(mTimeMillis);
                if (day >= 10) {
                    text += ("-" + day);
                } else {
                    text += ("-0" + day);
                }
                if (text.equals(mTvCurrDay.getText().toString())) {
                    mIvSignBoardFlag.setImageResource(R.drawable.signboard_finish);
                }
            }
        }
    }

    private JSONObject requestSignWork() {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // Unlike the query body, this carries only the task type and no month.
            contentObject.put("TaskType", "0");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    //签到
    public void responseSignWorkFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this, "AddTaskSign", MyApplication.getInstance().getAccount(), mUserType);
        // The activity itself is the callback, so the reply is handled by its onSuccess, onError
        // and onFinished below.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null) {
            if (result.getContent() != null) {
                JSONObject jsonObject = result.getContent();
                int requestCode = jsonObject.optInt("Status");
                String msg = jsonObject.optString("Meg");
                // Status 1 and status 2 make the same state change, setting isSignBoard and
                // marking today's cell, and differ only in the dialog; any other status shows the
                // server's Meg text.
                if (requestCode == 1) {
                    //签到成功
                    isSignBoard = true;
                    signResultDialog(2, getString(R.string.hint_sign_success));
                    //刷新页面
                    refreshSignBoard(CommonUtils.getCurrentDay());
                } else if (requestCode == 2) {
                    //已经签到了
                    isSignBoard = true;
                    signResultDialog(0, getString(R.string.hint_signed2));
                    //刷新页面
                    refreshSignBoard(CommonUtils.getCurrentDay());
                } else {
                    signResultDialog(0, msg);
                }
            }
        }
    }

    @Override
    public void onError(HiaYiResponse result, String msg) {

    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    //弹窗提示
    private void signResultDialog(int type, String msg) {
        // type is passed unchanged to SweetAlertDialog, which chooses the dialog style from it.
        SweetAlertDialog sweetDialog = new SweetAlertDialog(this, type);
        sweetDialog.setTitleText(getString(R.string.hint));
        sweetDialog.setContentText(msg);
        // Confirming only closes the dialog; no state changes.
        sweetDialog.setConfirmClickListener(new SweetAlertDialog.OnSweetClickListener() {
            @Override
            public void onClick(SweetAlertDialog sweetAlertDialog) {
                sweetAlertDialog.dismissWithAnimation();
            }
        });
        sweetDialog.show();
    }

    @Override
    public void onClick(View v) {
        if (mLlSelectMonth == v) {
            onYearMonthDayPicker();
        } else if (mLlSignCommit == v) {
            // Signing is possible only while the selected-day label equals today's date in the
            // same format; taps with another day selected do nothing.
            if (CommonUtils.formatTimeString(System.currentTimeMillis()).equals(mTvCurrDay.getText().toString())) {
                if (isSignBoard) {
                    //已经签到
                    signResultDialog(2, getString(R.string.hint_signed2));
                } else {
                    //签到
                    responseSignWorkFromServer(URL, requestSignWork());
                }
            }
        }
    }

    @SuppressWarnings("deprecation")
    private void onYearMonthDayPicker() {
        DatePicker picker = new DatePicker(this, 1);//年月模式

        int startYear = CommonUtils.getCurrentYear();
        // Allows one year before and one after the current year.
        picker.setRange(startYear - 1, startYear + 1); //年份范围
        picker.setAnimationStyle(R.style.Animation_CustomPopup);
        picker.setSelectedItem(CommonUtils.getCurrentTimeInteger(1), CommonUtils.getCurrentTimeInteger(2), CommonUtils.getCurrentTimeInteger(5));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthPickListener() {
            @Override
            public void onDatePicked(String year, String month) {
                StringBuffer sb = new StringBuffer(year);
                sb.append("-");
                // A one-digit month is padded, e.g. "3" becomes "03", so the label and the later
                // date string stay in dashed two-digit form.
                if (month.length() == 2) {
                    sb.append(month);
                } else {
                    sb.append("0").append(month);
                }
                setSelectedMonth(sb.toString());

                // Only the adapter is replaced; the grid keeps its click listener, and the
                // selected-day label is left as it was.
                mAdapter = new SignBoardAdapter(SignBoardActivity.this, Integer.parseInt(year), Integer.parseInt(month));
                gridView.setAdapter(mAdapter);

                // sb already holds year-month, so appending "-01" gives the first day of the
                // picked month; requestQuerySign then restamps mTimeMillis so any reply to an
                // earlier month is ignored.
                long timeMillis = CommonUtils.getTimeMillisByDate(sb.append("-01").toString());
                responseQuerySignWorkFromServer(URL, requestQuerySign(timeMillis), timeMillis);
            }
        });
        picker.show();
    }

    /**
     * Finishes the activity; the View parameter is not used.
     */
    public void backActivity(View view) {
        finish();
    }
}
