/*
 * Collects a nanny's work preferences and submits them: occupation types, salary, whether she
 * lives with the family, a start and end date, and work cities. The occupation lists are first
 * filled from two local caches and then replaced by a server query that also rewrites those
 * caches. Ticking a row keeps the checked names in yearList or countList. These names, the picked
 * date timestamps and the city list feed checkInputContent and then the submit request. The
 * activity itself is the callback for the submit call, so its own onSuccess, onError and
 * onFinished handle the reply and choose the next screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.IdRes;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.SpannableStringBuilder;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.RadioGroup;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.OccupationAdapter;
import cn.com.melvono.hiayi.adapter.WorkCityAdapter;
import cn.com.melvono.hiayi.cache.FileManager;
import cn.com.melvono.hiayi.citys.CityListActivity;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Occupation;
import cn.com.melvono.hiayi.vo.UserInfo;
import cn.com.melvono.hiayi.widget.ExpandGridView;
import cn.com.melvono.hiayi.widget.ExpandListView;

import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.wheelpicker.picker.DatePicker;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * <p>
 * Description: 育儿薪资及工时填写 <br>
 * <p/>
 * 薪酬
 */
public class SalaryActivity2 extends BaseActivity implements View.OnClickListener,RadioGroup.OnCheckedChangeListener  {

    private RadioGroup radioGroup;
    /**
     * Stays 0 until a radio button is chosen, then holds 1, 2 or 3. checkInputContent reads 0 as
     * no answer given.
     */
    private int isLiveHome;
    private EditText salaryEditText;
    private TextView salaryTextView;

    private EditText startTime;

    private EditText endTime;


    private ExpandListView yearListView;

    private ExpandListView countListView;

    private OccupationAdapter yearAdapter;

    private OccupationAdapter countAdapter;

    /**
     * Rows for Type 0 occupations, owned by yearAdapter. Cleared and refilled in place so the
     * adapter keeps the same list object.
     */
    private List<Occupation> yearOccupationList;

    /**
     * Rows for every occupation whose Type is not 0, owned by countAdapter.
     */
    private List<Occupation> countOccupationList;

    private WorkCityAdapter workCityAdapter;

    private ExpandGridView selectedCityGridView;

    /**
     * City names shown in the grid. Duplicates are kept out by onActivityResult, and tapping a
     * cell removes it.
     */
    private List<String> workCityList;

    /**
     * Lower salary bound, checked only on submit and only when a Type 0 occupation is ticked.
     */
    private final int MIN_SALARY = 1000;

    /**
     * Upper salary bound, enforced as the user types.
     */
    private final int MAX_SALARY = 50000;

    /**
     * Names of the ticked Type 0 occupations, in tick order. It is sent comma-joined as
     * OccupationName.
     */
    private List<String> yearList = new ArrayList<>();

    /**
     * Names of the ticked Type non-0 occupations, sent comma-joined as Occupationtwo.
     */
    private List<String> countList = new ArrayList<>();


    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, because initView looks up every view by id.
        setContentView(R.layout.activity_salary2);
        // initView creates the lists and adapters, so it must run before the caches are read and
        // before any listener touches them.
        initView();
        salaryEditText.addTextChangedListener(new TextWatcher() { //薪资输入限制
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                if (!TextUtils.isEmpty(s)) {
                    // An empty field is skipped, so deleting all digits is allowed.
                    int salary = Integer.valueOf(s.toString());
                    if (salary > MAX_SALARY) {
                        String s1 = String.valueOf(MAX_SALARY);
                        // Setting the text calls this watcher again with 50000. That value is not
                        // above the limit, so the second pass does nothing. For example, typing
                        // 60000 leaves 50000 in the field and shows the range hint once.
                        salaryEditText.setText(s1);
                        showSweetDialog(SalaryActivity2.this,getString(R.string.hint_salary_range));
                    }
                }
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });
        // Cached rows are shown at once. The server reply below clears and replaces them when it
        // arrives with Status 1.
        readCache(".NannyYearCourse");
        readCache(".NannyCountCourse");
        responseNannyOccupationFromServer("https://service.example:8707/HYInterface/hy/Auntie");
        yearListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The row view's tag is the adapter's ViewHolder. Toggling its checkbox here makes
                // a tap anywhere on the row flip the tick.
                OccupationAdapter.ViewHolder vHolder = (OccupationAdapter.ViewHolder) view.getTag();
                vHolder.occupationCheckBox.toggle();
                changeSelectYearOccupation(position, vHolder.occupationCheckBox.isChecked());
            }
        });
        countListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                OccupationAdapter.ViewHolder vHolder = (OccupationAdapter.ViewHolder) view.getTag();
                vHolder.occupationCheckBox.toggle();
                changeSelectCountOccupation(position, vHolder.occupationCheckBox.isChecked());
            }
        });
        selectedCityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Tapping a city in the grid removes it. The adapter is then notified so the grid
                // shrinks.
                workCityList.remove(position);
                workCityAdapter.notifyDataSetChanged();
            }
        });

    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onPause() {
        super.onPause();

    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();

    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();

    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_nanny_salary);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_nanny_salary));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);

        // All four brief links open the same web page through goToBrief.
        findViewById(R.id.yearBriefTextView).setOnClickListener(this);
        findViewById(R.id.countBriefTextView).setOnClickListener(this);
        findViewById(R.id.cityBriefTextView).setOnClickListener(this);
        findViewById(R.id.timeBriefTextView).setOnClickListener(this);
        startTime = (EditText) findViewById(R.id.startTimeEditText);
        startTime.setOnClickListener(this); //起始时间
        endTime = (EditText) findViewById(R.id.endTimeEditText);
        endTime.setOnClickListener(this); //结束时间
        findViewById(R.id.addCityLayout).setOnClickListener(this); //工作城市
        findViewById(R.id.commitTextView).setOnClickListener(this); //提交
        salaryTextView = (TextView) findViewById(R.id.salaryTextView);
        // The salary label has a grey hint after it, built by showSalaryWorkHint.
        salaryTextView.setText(showSalaryWorkHint());

        salaryEditText = (EditText) findViewById(R.id.salaryEditText); //薪水

        yearListView = (ExpandListView) findViewById(R.id.yearListView);
        countListView = (ExpandListView) findViewById(R.id.countListView);
        selectedCityGridView = (ExpandGridView) findViewById(R.id.selectedCityGridView);
        radioGroup = (RadioGroup) findViewById(R.id.homeRadioGroup); //是否与家同住
        radioGroup.setOnCheckedChangeListener(this);

        TextView titleTextView = (TextView) findViewById(R.id.occupationTitle);
        titleTextView.setText(showOccupationTitle());
        TextView mTitleTextView = (TextView) findViewById(R.id.occupationTitle2);
        mTitleTextView.setText(showOccupationTitle());

        yearOccupationList = new ArrayList<>();
        // Each adapter is given the very list that readCache and the server reply later fill, so
        // notifyDataSetChanged is enough to refresh it.
        yearAdapter = new OccupationAdapter(this,0,yearOccupationList);
        yearListView.setAdapter(yearAdapter);

        countOccupationList = new ArrayList<>();
        countAdapter = new OccupationAdapter(this,0,countOccupationList);
        countListView.setAdapter(countAdapter);

        workCityList = new ArrayList<>();
        workCityAdapter = new WorkCityAdapter(this,0,workCityList);
        selectedCityGridView.setAdapter(workCityAdapter);

    }

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.commitTextView:
                String salary = String.valueOf(salaryEditText.getText());
                String start = String.valueOf(startTime.getText()); // 开始时间
                String end = String.valueOf(endTime.getText()); //结束时间
                if (checkInputContent(salary,start,end)) {
                    // The tags, not the visible text, carry the dates sent to the server.
                    // onYearMonthDayPicker sets them as timestamps in seconds.
                    responseNannySalaryAndOccupationInfoFromServer("https://service.example:8707/HYInterface/hy/Auntie",requestNannySalaryAndOccupationInfo(salary,isLiveHome,startTime.getTag(),endTime.getTag()));
                }
                break;
            case R.id.startTimeEditText:
                onYearMonthDayPicker(startTime,0);
                break;
            case R.id.endTimeEditText:
                onYearMonthDayPicker(endTime,1);
                break;
            case R.id.timeBriefTextView:
                goToBrief();
                break;
            case R.id.cityBriefTextView:
                goToBrief();
                break;
            case R.id.addCityLayout:
                intent.setClass(this,CityListActivity.class);
                // The cities already chosen are passed space-joined. The result comes back to
                // onActivityResult under request code 1.
                intent.putExtra("data",TextUtils.join(" ",workCityList));
                startActivityForResult(intent,1);
                break;
            case R.id.countBriefTextView:
                goToBrief();
                break;
            case R.id.yearBriefTextView:
                goToBrief();
                break;
            default:
                break;
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (resultCode == RESULT_OK) {
            switch (requestCode) {
                case 1:
                    // Only one city arrives per result. It is added only if it is not already in
                    // the list, so picking "A" twice leaves a single "A".
                    if (data != null) {
                        String selectedCity = data.getStringExtra("data");
                        if (!workCityList.contains(selectedCity)) {
                            workCityList.add(selectedCity);
                            workCityAdapter.notifyDataSetChanged();
                        }
                    }
                    break;
                default:
                    break;
            }
        }
    }
    @Override
    public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
        switch (checkedId) {
            case R.id.liveHomeButton:
                isLiveHome = 1;

                break;
            case R.id.eitherHomeButton:
                isLiveHome = 2;
                break;
            case R.id.notLiveButton:
                isLiveHome = 3;
                break;
            default:
                break;
        }
    }

    /**
     * Builds a body of the form {"Type": "<n>"}, with the type as a string. If building fails, the
     * stack trace is printed and the partly built or null object is returned.
     */
    private JSONObject requestNannyOccupationInfo(int occupationType) {
        JSONObject contentObject = null;
        try{
            contentObject = new JSONObject();
            contentObject.put("Type",String.valueOf(occupationType));
        }catch (Exception e){
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseNannyOccupationFromServer(String url) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url); // 设置服务器地址
        // The query is sent with the QueryOccupation header and no body. One reply carries the
        // occupations for both lists.
        hiaYiParams.setRequestHeader(this,"QueryOccupation",MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                // Status 1 means success here. Any other status, or a null reply, leaves the
                // cached rows on screen.
                if(result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    String msg = jsonObject.optString("Meg");

                    int occupationType = 0;
                    if(requestCode == 1) {
                        // The server's rows replace the cached ones shown so far.
                        yearOccupationList.clear();
                        countOccupationList.clear();
                        // The selected names are cleared too. Otherwise a tick made on a cached
                        // row could stay in the submit lists after its row was replaced.
                        yearList.clear();
                        countList.clear();
                        JSONArray contentArray = jsonObject.optJSONArray("Content");
                        for(int i = 0;i<contentArray.length();i++) {
                            JSONObject contentObject = contentArray.optJSONObject(i);
                            Occupation occupation = new Occupation();
                            occupation.setId(contentObject.optString("PID"));
                            occupation.setName(contentObject.optString("OccupationName"));
                            occupationType = contentObject.optInt("Type");
                            occupation.setType(occupationType);
                            // Type 0 rows go to the first list, and every other Type goes to the
                            // second.
                            if (occupationType == 0){
                                yearOccupationList.add(occupation);
                            } else {
                                countOccupationList.add(occupation);
                            }
                        }
                        // One reply holds both Types, so both adapters are notified and cached.
                        yearAdapter.notifyDataSetChanged();
                        writeCache(".NannyYearCourse",yearOccupationList);
                        countAdapter.notifyDataSetChanged();
                        writeCache(".NannyCountCourse",countOccupationList);
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {

            }
            @Override
            public void onFinished() {
                // The progress dialog is dismissed whether the query succeeded or failed.
                dismissDialog();
            }
        });
    }

    private void readCache(String cacheName) {
        // Only the exact name ".NannyYearCourse" fills the year list. Any other name is read into
        // the count list.
        if (TextUtils.equals(cacheName,".NannyYearCourse")) {
            List<Occupation> mYearList = FileManager.getInstance().readListCache(cacheName);
            // A missing or empty cache leaves the list as it was and isCacheData untouched.
            if (mYearList != null && mYearList.size() > 0){
                isCacheData = true;
                yearOccupationList.addAll(mYearList);
                yearAdapter.notifyDataSetChanged();
            }
        } else {
            List<Occupation> mCountList = FileManager.getInstance().readListCache(cacheName);
            if (mCountList != null && mCountList.size() > 0 ){
                isCacheData = true;
                countOccupationList.addAll(mCountList);
                countAdapter.notifyDataSetChanged();
            }
        }
    }

    /**
     * Stores the list under the given cache name, for readCache to load on the next launch.
     */
    private void writeCache(String cacheName,List<Occupation> orderList){
        FileManager.getInstance().writeCache(orderList, cacheName);
    }

    /**
     * Returns true only when every check passes. The checks run in order, and the first failure
     * shows its own dialog. Salary and living-at-home are checked only when at least one Type 0
     * occupation is ticked. For example, with only a count occupation ticked and the salary empty,
     * validation moves straight on to the dates. A salary of 800 with a year occupation ticked
     * stops at the minimum-salary hint.
     */
    private boolean checkInputContent(String salary, String start, String end){
        boolean isPass = false;
        Resources resources = getResources();
        if ((yearList == null || yearList.size() == 0) && (countList == null || countList.size() == 0)){ //职业
            showSweetDialog(this,resources.getString(R.string.hint_occupation));
        } else if ((yearList != null &&yearList.size() > 0) && isLiveHome == 0) {
            showSweetDialog(this,resources.getString(R.string.hint_live_home));
        } else if (yearList.size() > 0 && TextUtils.isEmpty(salary)) {
            showSweetDialog(this,resources.getString(R.string.hint_salary));
        } else if (yearList.size() > 0 && Integer.valueOf(salary) < MIN_SALARY) { //金额最小输入
            showSweetDialog(this,resources.getString(R.string.hint_salary_min));
        } else if (TextUtils.isEmpty(start)) {
            showSweetDialog(this,resources.getString(R.string.hint_work_start_time)); //起始时间
        } else if (TextUtils.isEmpty(end)) {
            showSweetDialog(this,resources.getString(R.string.hint_work_end_time)); // 结束时间
        } else if (CommonUtils.compareTime(start,end) < 0) {
            showSweetDialog(this,resources.getString(R.string.hint_work_latest_time));
        } else if (workCityList == null || workCityList.size() ==0){
            showSweetDialog(this,resources.getString(R.string.hint_work_city));
        }else {
            isPass = true;
        }
        return isPass;
    }

    /**
     * Builds the submit body. Every value is put as a string, and an empty selection joins to an
     * empty string. WorkflowName is always "Pay,WorkPlace". start and end are the EditText tags,
     * so an unset tag would be written as "null".
     */
    private JSONObject requestNannySalaryAndOccupationInfo(String salary,int homeState,Object start,Object end) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("Salary", salary);
            contentObject.put("IsHome",String.valueOf(homeState));
            contentObject.put("OccupationName", TextUtils.join(",", yearList));
            contentObject.put("Occupationtwo", TextUtils.join(",", countList));
            contentObject.put("PostsBeginTime",String.valueOf(start));
            contentObject.put("PostsEndTime",String.valueOf(end));
            contentObject.put("WorkCity", TextUtils.join(",",workCityList));
            contentObject.put("WorkflowName","Pay,WorkPlace");
        }catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    public void responseNannySalaryAndOccupationInfoFromServer(String url,JSONObject body){
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url); // 设置服务器地址
        hiaYiParams.setBodyContent(String.valueOf(body));
        hiaYiParams.setRequestHeader(this,"UpAuntie",MyApplication.getInstance().getAccount(), 0);
        // The activity is passed as the callback, so the reply reaches onSuccess, onError and
        // onFinished below.
        HttpXUtils3Manager.postHttpRequest(hiaYiParams,this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if(result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            // On Status 1, a user known to have no deposit goes to DepositPayActivity. Everyone
            // else, including a null user, goes to NannyContractActivity. Any other status shows
            // the server's Meg text.
            if(requestCode == 1) {
                UserInfo userInfo = MyApplication.getInstance().getUser_2();
                Intent intent = new Intent();
                if (userInfo != null && !userInfo.isDeposit()) { // 是否有保证金
                    intent.setClass(this, DepositPayActivity.class);
                } else {
                    intent.setClass(this, NannyContractActivity.class);
                }
                startActivity(intent);
            } else {
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    private void changeSelectYearOccupation(int position, boolean isCheck) {
        Occupation selectItem = yearOccupationList.get(position);
        selectItem.setChecked(isCheck);
        // The Occupation is changed in place, so the set call stores the same object back.
        // notifyDataSetChanged then redraws the tick.
        yearOccupationList.set(position,selectItem);
        yearAdapter.notifyDataSetChanged();
        if(isCheck) {
            // Names are matched by value, so unticking removes the first equal name from yearList.
            yearList.add(selectItem.getName());
        } else {
            yearList.remove(selectItem.getName());
        }
    }

    private void changeSelectCountOccupation(int position, boolean isCheck) {
        Occupation selectItem = countOccupationList.get(position);
        selectItem.setChecked(isCheck);
        countOccupationList.set(position,selectItem);
        countAdapter.notifyDataSetChanged();
        if(isCheck) {
            countList.add(selectItem.getName());
        } else {
            countList.remove(selectItem.getName());
        }

    }

    private SpannableStringBuilder showSalaryWorkHint() {
        SpannableStringBuilder spannableStringBuilder = null;
        String text = getString(R.string.lable_salary);
        spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(text).append(getString(R.string.hint_salary_make));
        // The label keeps its default colour. Only the appended hint, from text.length() to the
        // end, is drawn in grey.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(129, 129, 129)),text.length(),spannableStringBuilder.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    private SpannableStringBuilder showOccupationTitle() {
        SpannableStringBuilder spannableStringBuilder = null;
        spannableStringBuilder = new SpannableStringBuilder();
        spannableStringBuilder.append(getString(R.string.title_occupation_type));
        // Only the first six characters of the title are recoloured, so the title string must be
        // at least six characters long.
        spannableStringBuilder.setSpan(new ForegroundColorSpan(Color.rgb(86, 86, 86)),0,6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        return spannableStringBuilder;
    }

    /**
     * type 0 edits the start date and type 1 edits the end date. A picked date is written to the
     * field, with its timestamp as the tag, only if every check for that type passes. Otherwise a
     * hint dialog is shown and the field keeps its old value.
     */
    private void onYearMonthDayPicker(final EditText editText, final int type) { // 时间选择
        DatePicker picker = new DatePicker(this);
        int currentYear = CommonUtils.getCurrentYear();
        // Only the current year and the next two can be chosen. The picker opens on today's date.
        picker.setRange(currentYear, currentYear + 2);
        picker.setAnimationStyle(R.style.Animation_CustomPopup);
        picker.setSelectedItem(CommonUtils.getCurrentTimeInteger(Calendar.YEAR), CommonUtils.getCurrentTimeInteger(Calendar.MONTH),
                CommonUtils.getCurrentTimeInteger(Calendar.DAY_OF_MONTH));

        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {
                String date = StringUtils.appendDateString(year, month, day);
                if (type == 0) {
                    // The checks below read a negative compareTime(a, b) as b falling before a, as
                    // the inline notes mark. The start date must be between today and three months
                    // from today.
                    if (CommonUtils.compareTime(CommonUtils.formatTimeString(System.currentTimeMillis()), date) < 0) {
                        showHintDialog(getResources().getString(R.string.dialog_nanny_work_date)); // 今天之前
                        return;
                    } else if (CommonUtils.compareTime(CommonUtils.addMonth(CommonUtils.formatTimeString(System.currentTimeMillis()),3), date) > 0) {
                        showHintDialog(getResources().getString(R.string.dialog_nanny_work_date1)); // 超过三个月之后
                        return;
                    } else {
                        String end = String.valueOf(endTime.getText()); //结束时间
                        // When an end date already exists, the new start must not come after it.
                        if (!TextUtils.isEmpty(end) && CommonUtils.compareTime(date, end) < 0) {
                            showHintDialog(getResources().getString(R.string.dialog_nanny_work_date_start)); // 开始时间在结束时间之后
                            return;
                        }
                    }
                }
                if (type == 1) {
                    String first = String.valueOf(startTime.getText()); // 开始时间
                    String last = String.valueOf(endTime.getText()); //结束时间
                    // The end date needs a start date first. It must fall on or after the start
                    // and within six months of it.
                    if (TextUtils.isEmpty(first)) {
                        showHintDialog(getResources().getString(R.string.dialog_nanny_work_date_end4)); // 开始时间
                        return;
                    } else if (!TextUtils.isEmpty(first) && CommonUtils.compareTime(first,date) < 0){
                        showHintDialog(getResources().getString(R.string.dialog_nanny_work_date_end));
                        return;
                    } else if (CommonUtils.compareTime(CommonUtils.addMonth(first,6), date) > 0) {
                        showHintDialog(getResources().getString(R.string.dialog_nanny_work_date_end3));
                        return;
                    }
                }
                editText.setText(date);
                // The tag holds whole seconds. For example, 1,500,000,000,123 ms gives
                // 1,500,000,000 after the integer division.
                editText.setTag(CommonUtils.formatTimeToMillions(year, month, day) / 1000L); // 时间戳

            }
        });
        picker.show();
    }

    private void showHintDialog(String content) {
        Resources resources = getResources();
        // The dialog cannot be dismissed with the back key, only by its confirm button.
        SweetAlertDialog pDialog = new SweetAlertDialog(this);
        pDialog.setTitleText(resources.getString(R.string.hint));
        pDialog.setContentText(content);
        pDialog.setConfirmText(resources.getString(R.string.button_confirm));
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private void goToBrief() {
        Intent intent = new Intent();
        intent.setClass(this,WebViewActivity.class);
        // "data" is the page title and "data2" is the address WebViewActivity loads.
        intent.putExtra("data",getString(R.string.nav_title_brief));
        intent.putExtra("data2",getBriefUrl());
        startActivity(intent);

    }

    private String getBriefUrl() {
        StringBuilder stringBuilder = new StringBuilder();
        // The brief page sits at a fixed path on the same host as the API.
        stringBuilder.append("https://service.example:8707").append("/HYInterface/AuntieUrl/AuntieDetail.html");
        return stringBuilder.toString();
    }
/*
 * 返回
 */
    public void backActivity(View view){
        // Closes the screen without saving anything entered.
        this.finish();
    }
}
