/*
 * Collects a window of arrival dates and up to three work cities, posts them to the server, then
 * opens a deposit or contract screen. Each date field opens a picker; the picked date is checked
 * against today and against the other date, and only then written to the field, with epoch seconds
 * kept as the view's tag. Province and city data is parsed from an asset on a background thread
 * into the volatile data field, which the address picker reads. Chosen cities are kept in
 * mListCitys, and both add and delete redraw the three fixed slots from that list. Submit
 * validates the inputs, sends the tags and the comma-joined cities with the activity itself as the
 * HTTP listener, and the response is handled in onSuccess, onError and onFinished.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.alibaba.fastjson.JSON;
import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;
import com.hiayi.dialog.wheelpicker.picker.DatePicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

/**
 * 类描述： 可工作的城市
 */

public class WorkCityActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Add-city button: made invisible once three cities are chosen and shown again after any
     * removal.
     */
    private ImageButton mIbAddWorkCity;

    /**
     * The text holds the picked date for the checks below; the tag holds the epoch seconds that
     * are sent to the server.
     */
    private EditText startTime, endTime;
    private EditText firstEditText, secondEditText, thirdEditText;
    private ImageButton firstImageButton, secondImageButton, thirdImageButton;
    /**
     * Index-aligned with mRlCitys: slot i shows mListCitys.get(i) while i is below the list size,
     * and is hidden otherwise.
     */
    private EditText[] mEtCitys = new EditText[3];

    private RelativeLayout firstRelativeLayout, secondRelativeLayout, thirdRelativeLayout;
    private RelativeLayout[] mRlCitys = new RelativeLayout[3];
    /**
     * Ordered list of chosen cities with no duplicates, since setCity2Edit skips a city that is
     * already present.
     */
    private List<String> mListCitys = new ArrayList<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_work_city);

        initView();
        // Starts the asset parse early so the address picker usually finds data ready and does not
        // have to parse on the UI thread.
        preAsyncTaskAddressData();
        View viewCommit = this.findViewById(R.id.commitTextView);
        CommonUtils.setConfirmButtonBackgroundDrawable(viewCommit, MyApplication.getInstance().getUserType());
        viewCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String city1 = String.valueOf(firstEditText.getText());
                String city2 = String.valueOf(secondEditText.getText());
                String city3 = String.valueOf(thirdEditText.getText());
                final String start = String.valueOf(startTime.getText());
                final String end = String.valueOf(endTime.getText());

                // Only the first city is required, because slots fill from index 0, so any chosen
                // city always fills the first slot.
                if (checkChooseInfo(start, end, city1)) {
                    showLoadingDialog(getResources().getString(R.string.hint_commit));
                    // Sends the date tags, not the visible text; a tag is set only after a pick
                    // passes validation, so a non-empty field always has one.
                    responseDataFromServer("https://service.example:8707/HYInterface/hy/Auntie", requestWorkCity(startTime.getTag(), endTime.getTag(), getChooseCity(city1, city2, city3)));
                }
            }
        });
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Frees the parsed province list when the screen goes away.
        if (data != null) {
            data.clear();
            data = null;
        }
    }

    @Override
    public String analyticsName() {
        // Reuses the title string as the screen name for analytics.
        return getString(R.string.nav_title_work_city);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) this.findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_work_city));
        View backView = this.findViewById(R.id.backImageView);
        backView.setVisibility(View.VISIBLE);
        startTime = (EditText) findViewById(R.id.startTimeEditText);
        // Clicks on the date fields go to onClick, which opens the date picker for that field.
        startTime.setOnClickListener(this);
        endTime = (EditText) findViewById(R.id.endTimeEditText);
        endTime.setOnClickListener(this);
        firstEditText = (EditText) findViewById(R.id.firstEditText);
        secondEditText = (EditText) findViewById(R.id.secondEditText);
        thirdEditText = (EditText) findViewById(R.id.thirdEditText);
        mEtCitys[0] = firstEditText;
        mEtCitys[1] = secondEditText;
        mEtCitys[2] = thirdEditText;
        firstRelativeLayout = (RelativeLayout) findViewById(R.id.firstrl);
        secondRelativeLayout = (RelativeLayout) findViewById(R.id.secondrl);
        thirdRelativeLayout = (RelativeLayout) findViewById(R.id.thirdrl);
        mRlCitys[0] = firstRelativeLayout;
        mRlCitys[1] = secondRelativeLayout;
        mRlCitys[2] = thirdRelativeLayout;
        firstImageButton = (ImageButton) findViewById(R.id.firstEditText_del);
        secondImageButton = (ImageButton) findViewById(R.id.secondEditText_del);
        thirdImageButton = (ImageButton) findViewById(R.id.thirdEditText_del);
        // Each delete button removes the city text shown in its own slot.
        firstImageButton.setOnClickListener(this);
        secondImageButton.setOnClickListener(this);
        thirdImageButton.setOnClickListener(this);

        mIbAddWorkCity = (ImageButton) findViewById(R.id.add_workcity);
        mIbAddWorkCity.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.startTimeEditText:
                onYearMonthDayPicker(startTime, 0);
                break;
            case R.id.endTimeEditText:
                onYearMonthDayPicker(endTime, 1);
                break;
            case R.id.firstEditText_del:
                removeCity(firstEditText.getText().toString());
                break;
            case R.id.secondEditText_del:
                removeCity(secondEditText.getText().toString());
                break;
            case R.id.thirdEditText_del:
                removeCity(thirdEditText.getText().toString());
                break;
            case R.id.add_workcity:
                // The picked city is appended to mListCitys by setCity2Edit, and the slot it lands
                // in comes from its position in that list.
                onAddressPicker(firstEditText);
                break;
        }

    }

    /**
     * type 0 is the earliest start date and type 1 the latest date. A rejected pick returns before
     * setText, so the field keeps its earlier text and tag. The picker offers the current year
     * through two years ahead and opens on today's date.
     */
    private void onYearMonthDayPicker(final EditText editText, final int type) {
        DatePicker picker = new DatePicker(this);
        int currentYear = CommonUtils.getCurrentYear();
        picker.setRange(currentYear, currentYear + 2);
        picker.setAnimationStyle(R.style.Animation_CustomPopup);
        picker.setSelectedItem(CommonUtils.getCurrentTimeInteger(1), CommonUtils
                .getCurrentTimeInteger(2), CommonUtils.getCurrentTimeInteger(5));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                final String date = StringUtils.appendDateString(year, month, day);
                if (type == 0) {
                    //启始时间
                    final String currentTime = CommonUtils.formatTimeString(System
                            .currentTimeMillis());
                    // First start check: rejected when compareTime(now, date) is negative.
                    if (CommonUtils.compareTime(currentTime, date) < 0) {
                        showHintDialog(getResources().getString(R.string.dialog_nanny_work_date));
                        return;
                    }

                    // Second start check: compared against today plus three months and rejected
                    // when compareTime gives a positive result.
                    if (CommonUtils.compareTime(CommonUtils.addMonth(CommonUtils
                            .formatTimeString(System.currentTimeMillis()), 3), date) > 0) {
                        showHintDialog(getResources().getString(R.string.dialog_nanny_work_date1));
                        return;
                    }

                    String end = String.valueOf(endTime.getText());
                    // A new start date is also checked against an end date already picked, so
                    // changing the start cannot leave the pair inverted.
                    if (!TextUtils.isEmpty(end)) {
                        if (CommonUtils.compareTime(date, end) < 0) {
                            showHintDialog(getResources().getString(R.string.dialog_nanny_work_date_start));
                            return;
                        }
                    }
                }

                //结束时间
                if (type == 1) {
                    String start = String.valueOf(startTime.getText());
                    String end = String.valueOf(endTime.getText());
                    // An end date cannot be picked before a start date, because the checks below
                    // measure from the start.
                    if (TextUtils.isEmpty(start)) {
                        showHintDialog(getResources().getString(R.string.dialog_nanny_work_date_end4));
                        return;
                    }
                    if (!TextUtils.isEmpty(start)) {
                        if (CommonUtils.compareTime(start, date) < 0) {
                            showHintDialog(getResources().getString(R.string.dialog_nanny_work_date_end));
                            return;
                        }
                    }

                    // The end date is limited by start plus six months and rejected when
                    // compareTime gives a positive result.
                    if (CommonUtils.compareTime(CommonUtils.addMonth(start, 6), date) > 0) {
                        showHintDialog(getResources().getString(R.string.dialog_nanny_work_date_end3));
                        return;
                    }
                }
                editText.setText(date);
                //编辑用 到岗时间
                editText.setTag(CommonUtils.formatTimeToMillions(year, month, day) / 1000);
            }
        });
        picker.show();
    }

    private void showHintDialog(String content) {
        Resources resources = getResources();
        SweetAlertDialog pDialog = new SweetAlertDialog(this);
        pDialog.setTitleText(resources.getString(R.string.hint))
                .setContentText(content)
                .setConfirmText(resources.getString(R.string.button_confirm));
        // Not cancelable, so back or an outside tap cannot close it; the user must press confirm.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    /**
     * 解析地址的省市区数据
     */
    private void preAsyncTaskAddressData() {
        // Runs the parse on AsyncTask's shared serial executor, off the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }

    /**
     * Synchronized so the background parse and the fallback call from onAddressPicker never run at
     * the same time; a second caller waits and then parses again.
     */
    private synchronized void initAddressData() {

        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        String json = AssetsUtils.readText(WorkCityActivity.this, "city3.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        // Assigned only after the list is fully filled, so readers of the volatile field never see
        // it half built.
        data = list;
    }

    private volatile ArrayList<AddressPicker.Province> data;

    private void onAddressPicker(final EditText editText) {

        if (data == null || data.size() == 0) {
            // If the background parse has not finished yet, parsing runs here on the UI thread,
            // waiting for the lock first if a parse is in progress.
            initAddressData();
        }

        AddressPicker picker = new AddressPicker(this, data);
        // The county column is hidden; only the city name from the pick is kept.
        picker.setHideCounty(true);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String county) {

                setCity2Edit(city);
            }

            @Override
            public void onAddressPicked(String province, String city, String county, String cityCode) {

            }
        });
        picker.show();
    }

    /**
     * Appends a new city, then redraws every slot from the list. Example: list [A, B], pick C:
     * size becomes 3, slots 0 to 2 show A, B, C, and the add button goes invisible. Picking A
     * again changes nothing.
     */
    private void setCity2Edit(String city) {
        if (!mListCitys.contains(city)) {
            mListCitys.add(city);
            int size = mListCitys.size();

            // 10dp gap placed before every visible slot except the first.
            int margin = CommonUtils.dp2px(this, 10);
            for (int i = 0; i < mEtCitys.length; i++) {
                if (i < size) {
                    mRlCitys[i].setVisibility(View.VISIBLE);
                    mRlCitys[i].setBackgroundResource(R.color.line_gray_color);
                    LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    if (i != 0) {
                        rlLp.leftMargin = margin;
                    } else {
                        rlLp.leftMargin = 0;
                    }
                    mRlCitys[i].setLayoutParams(rlLp);

                    mEtCitys[i].setText(mListCitys.get(i));
                    // Clearing the hint lets the wrap-content field size itself to the city text
                    // alone.
                    mEtCitys[i].setHint("");

                    RelativeLayout.LayoutParams etLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                    mEtCitys[i].setLayoutParams(etLp);

                    if (i == 0)
                        firstImageButton.setVisibility(View.VISIBLE);
                } else {
                    mRlCitys[i].setVisibility(View.GONE);
                    mEtCitys[i].setText("");
                }
            }

            if (size == 3) {
                // INVISIBLE rather than GONE, so the button keeps its space in the row.
                mIbAddWorkCity.setVisibility(View.INVISIBLE);
            }
        }
    }

    /**
     * Removes by the text shown in the slot; a delete tap on an empty slot does nothing. The
     * remaining cities shift left: [A, B, C] minus B gives slot 0 A, slot 1 C, and slot 2 hidden
     * and cleared.
     */
    private void removeCity(String city) {
        if (!TextUtils.isEmpty(city)) {
            mListCitys.remove(city);

            // After any removal there is room for another city, so the add button always comes
            // back.
            mIbAddWorkCity.setVisibility(View.VISIBLE);

            int size = mListCitys.size();
            if (size > 0) {
                int margin = CommonUtils.dp2px(this, 10);
                for (int i = 0; i < mEtCitys.length; i++) {
                    if (i < size) {
                        mRlCitys[i].setBackgroundResource(R.color.line_gray_color);
                        mRlCitys[i].setVisibility(View.VISIBLE);
                        LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        if (i != 0) {
                            rlLp.leftMargin = margin;
                        } else {
                            rlLp.leftMargin = 0;
                        }
                        mRlCitys[i].setLayoutParams(rlLp);

                        mEtCitys[i].setText(mListCitys.get(i));
                        mEtCitys[i].setHint("");

                        RelativeLayout.LayoutParams etLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                        mEtCitys[i].setLayoutParams(etLp);

                        if (i == 0)
                            firstImageButton.setVisibility(View.VISIBLE);
                    } else {
                        mRlCitys[i].setVisibility(View.GONE);
                        mEtCitys[i].setText("");
                    }
                }
            } else {
                // Empty list: slot 0 returns to its placeholder look, with the hint restored, a
                // transparent background, the delete button hidden and the text cleared.
                mEtCitys[0].setHint(R.string.hint_first_city1);
                mRlCitys[0].setVisibility(View.VISIBLE);
                mRlCitys[0].setBackgroundResource(R.color.transparent);
                firstImageButton.setVisibility(View.GONE);
                LinearLayout.LayoutParams rlLp = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                rlLp.leftMargin = 0;
                mRlCitys[0].setLayoutParams(rlLp);

                mEtCitys[0].setText("");
                RelativeLayout.LayoutParams etLp = new RelativeLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
                mEtCitys[0].setLayoutParams(etLp);
            }
        }
    }

    /**
     * 判断选择的信息是否合适
     *
     * @param start      开始日期
     * @param end        结束日期
     * @param firstCity  首选城市
     * @return true 代表填写的信息合适 false代表填写的不正确
     */
    private boolean checkChooseInfo(final String start, final String end, final String firstCity) {
        if (TextUtils.isEmpty(start)) {
            showSweetDialog(this, "请选择到岗起始日期");
            return false;
        }
        if (TextUtils.isEmpty(end)) {
            showSweetDialog(this, "请选择最迟到岗日期");
            return false;
        }
        // Only the first failing check shows a message. The ordering check reuses the same prompt
        // as the missing-end check.
        if (CommonUtils.compareTime(start, end) < 0) {
            showSweetDialog(this, "请选择最迟到岗日期");
            return false;
        }
        if (TextUtils.isEmpty(firstCity)) {
            showSweetDialog(this, "请选择到岗城市");
            return false;
        }

        return true;
    }

    /**
     * 上报工作城市
     *
     * @return 上报工作城市的请求参数详情
     */
    private JSONObject requestWorkCity(final Object start, final Object end, final String city) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            // The tags become decimal strings through String.valueOf; a missing tag would become
            // the text "null".
            contentObject.put("PostsBeginTime", String.valueOf(start));
            contentObject.put("PostsEndTime", String.valueOf(end));
            contentObject.put("WorkCity", city);
            contentObject.put("WorkflowName", "WorkPlace");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseDataFromServer(final String url, final JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        // String.valueOf turns a null body into the text "null".
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The header carries the action name and the current account.
        hiaYiParams.setRequestHeader(this, "UpAuntie",
                MyApplication.getInstance().getAccount(), 0);
        // The activity itself is passed as the listener for the request's outcome.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(final HiaYiResponse result) {
        // An empty response is ignored here; the loading dialog is closed in onError or
        // onFinished.
        if (result == null || result.getContent() == null) return;
        final JSONObject jsonObject = result.getContent();
        final int requestCode = jsonObject.optInt("Status");
        final String msg = jsonObject.optString("Meg");
        // A Status of 1 means success; any other value shows the server's Meg text. A user whose
        // deposit is not paid goes to the deposit screen; a paid user, or missing user info, goes
        // to the contract screen.
        if (requestCode == 1) {
            UserInfo userInfo = MyApplication.getInstance().getUser_2();
            Intent intent = new Intent();
            if (userInfo != null && !userInfo.isDeposit()) {
                intent.setClass(this, DepositPayActivity.class);
            } else {
                intent.setClass(this, NannyContractActivity.class);
            }
            startActivity(intent);
        } else {
            showSweetDialog(this, msg);
        }

    }

    @Override
    public void onError(final HiaYiResponse mTResult, final String message) {
        // The only reaction to an error is closing the loading dialog.
        dismissDialog();
    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    /**
     * Joins the cities with commas and skips empty later slots: "A", "", "C" gives "A,C". city1 is
     * always included, since the submit checks already ensured it is filled.
     */
    private String getChooseCity(final String city1, final String city2, final String city3) {
        StringBuilder sb = new StringBuilder(city1);
        if (!TextUtils.isEmpty(city2))
            sb.append(",").append(city2);
        if (!TextUtils.isEmpty(city3))
            sb.append(",").append(city3);
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    /**
     * Public with a single View parameter, the signature an XML onClick attribute needs; it simply
     * closes the screen.
     */
    public void backActivity(final View view) {
        finish();
    }
}
