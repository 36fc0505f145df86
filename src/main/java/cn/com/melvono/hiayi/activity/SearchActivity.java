/*
 * Collects search filters for nannies and opens NannyListActivity with them. Filters come from the
 * "data" Parcelable extra and go into a shared UserInfo. Each picker dialog writes the chosen
 * value both to its TextView and to that UserInfo. The search button passes it on only once a
 * start date has been set. The occupation list is fetched from the server on every tap, and
 * onSuccess opens the picker from the reply. The province list is parsed from a bundled JSON
 * asset, on a background thread at startup or on demand when the address dialog opens. An EventBus
 * event with code 6 closes the screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.ForegroundColorSpan;
import android.view.View;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.Result;
import cn.com.melvono.hiayi.vo.UserInfo;

import com.alibaba.fastjson.JSON;
import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;
import com.hiayi.dialog.wheelpicker.picker.DatePicker;
import com.hiayi.dialog.wheelpicker.picker.OptionPicker;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

/**
 * description: 搜索阿姨页面
 */
public class SearchActivity extends BaseActivity implements View.OnClickListener {

    private TextView promptTextView;
    private TextView nannyTypeTextView,nannyAgeTextView,nannySalaryTextView,workDateTextView,nativePlaceTextView;
    /**
     * Replaced in onCreate by getSearchParams with the UserInfo passed by the caller, so the
     * initial instance is only a default. Every picker listener and the search button read or
     * write this shared object.
     */
    private UserInfo userInfo = new UserInfo();

    /**
     * Volatile because a background thread assigns it while the main thread reads it in
     * addressChooseDialog and onDestroy.
     */
    private volatile ArrayList<AddressPicker.Province> data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_search);

        // initView comes first because setWarmPromptColor writes to promptTextView, which initView
        // binds.
        initView();

        getSearchParams();
        setWarmPromptColor();
        // The province asset is parsed off the main thread so the address dialog usually opens
        // without waiting.
        preAsyncTaskAddressData();
        // Paired with the unregister in onDestroy. This lets activityOnFinish receive Result
        // events while the activity exists.
        EventBus.getDefault().register(this);
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    @Override
    protected void onStop() {
        super.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // 清除内存中的地址数据
        if (data != null && data.size() >0){
            // Drops the parsed province list when the screen is destroyed. initAddressData would
            // parse it again if needed.
            data.clear();
            data = null;
        }

        EventBus.getDefault().unregister(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_search_nanny);
    }

    @Override
    public void initView() {

        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getResources().getString(R.string.nav_title_search_nanny));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        promptTextView = (TextView) findViewById(R.id.promptTextView);

        nannyTypeTextView = (TextView) findViewById(R.id.nannyTypeTextView);
        nannyTypeTextView.setOnClickListener(this);
        nannyAgeTextView = (TextView) findViewById(R.id.nannyAgeTextView);
        nannyAgeTextView.setOnClickListener(this);
        nannySalaryTextView = (TextView) findViewById(R.id.nannySalaryTextView);
        nannySalaryTextView.setOnClickListener(this);
        nativePlaceTextView = (TextView) findViewById(R.id.nativePlaceTextView);
        nativePlaceTextView.setOnClickListener(this);
        workDateTextView = (TextView) findViewById(R.id.workDateTextView);
        workDateTextView.setOnClickListener(this);
        findViewById(R.id.searchButton).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {

        switch (v.getId()) {
            case R.id.workDateTextView:// 请选择上岗时间
                onYearMonthDayPicker(workDateTextView);
                break;
            case R.id.nannyTypeTextView:// 请选择阿姨工种
                // Each tap sends a new request. The picker opens only later, from onSuccess, after
                // the server returns the occupation list.
                responseTrainCourseFromServer("https://www.service.example:8707/HYInterface/hy/Auntie", requestTraining());
                break;
            case R.id.nannyAgeTextView:// 请选择阿姨的年龄
                nannyAgeDialogPicker(nannyAgeTextView, getResources().getStringArray(R.array.age_choose));
                break;
            case R.id.nannySalaryTextView://请选择服务费范围
                // Type 2 sends the choice down the salary branch of nannyChooseDialogPicker. The
                // occupation picker uses type 1.
                nannyChooseDialogPicker(nannySalaryTextView, getResources().getStringArray(R.array.salary_choose), null,2);
                break;
            case R.id.nativePlaceTextView://请选择籍贯
                addressChooseDialog(nativePlaceTextView);
                break;
            case R.id.searchButton:
                // Only the start date is required. Age, salary, occupation and province may be
                // left unset.
                if (checkSearchCondition()){
                    // 启动请求服务器搜索阿姨
                    if (TextUtils.isEmpty(userInfo.getOccupation())){
                        // An empty occupation is replaced with the hint text before the UserInfo
                        // is sent to the list screen.
                        userInfo.setOccupation(getString(R.string.hint_nanny_type));
                    }
                    Intent intent = new Intent(this,NannyListActivity.class);
                    intent.putExtra("data",userInfo);
                    startActivity(intent);
                }
                break;
            default:
                break;
        }
    }

    /**
     * Runs on the main thread for any posted Result. Only code 6 closes this screen; every other
     * code is ignored.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void activityOnFinish(Result result){
        if (result != null && result.getCode() == 6){
            finish();
        }
    }

    private Boolean checkSearchCondition() {
        Boolean isSuccess = true;
        // A start time of 0 is treated as "not chosen". onYearMonthDayPicker is the only place in
        // this class that sets it.
        if (userInfo.getWorkStartTime() == 0){
            showSweetDialog(this,"请设置阿姨上岗时间");
            isSuccess = false;
        }
        return isSuccess;
    }

    /**
     * 预先异步加载地址数据
     */
    private void preAsyncTaskAddressData() {
        // AsyncTask.execute(Runnable) hands the load to AsyncTask's serial executor.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }

    /**
     * Synchronized so a main-thread call from addressChooseDialog waits for a load already running
     * in the background. It then sees the filled list instead of parsing the asset a second time.
     * The volatile field is read once into a local so the check and the size test see the same
     * list.
     */
    private synchronized void initAddressData() {
        ArrayList<AddressPicker.Province> loaded = data;
        if (loaded != null && loaded.size() > 0) {
            return;
        }
        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        String json = AssetsUtils.readText(this, "city2.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        // The field is assigned only after the list is fully filled, so readers never see a partly
        // built list.
        data = list;
    }


    /**
     * 选择地址控件
     */
    private void addressChooseDialog(final TextView provinceText) {
        if (data == null || data.size() ==0){
            initAddressData();
        }
        AddressPicker picker = new AddressPicker(this, data);
        // Only the province is wanted for native place, so the city column is hidden. The
        // four-argument callback is left empty.
        picker.setHideCity(true);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String county) {
                provinceText.setText(province);
                userInfo.setProvince(province);
            }

            @Override
            public void onAddressPicked(String province, String city, String county, String cityCode) {

            }
        });
        picker.show();
    }

    /**
     * 选择阿姨的年龄
     */
    public void nannyAgeDialogPicker(final TextView textView, final String[] temp){

        // The picker starts on the first entry of the age array.
        OptionPicker picker = new OptionPicker(this, temp);
        picker.setSelectedIndex(0);
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener(){

            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);
                String choose = StringUtils.getNumberFromString(option);
                if (!TextUtils.isEmpty(choose)){
                    // Stores the number found in the chosen option. The last entry of the array is
                    // stored as -1 instead of its number. An option with no number stores 0.
                    // Example: an option holding 40 stores age 40, unless it is the last entry,
                    // which stores -1.
                    if (TextUtils.equals(option,temp[temp.length -1])){
                        userInfo.setAge(-1);
                    }else{
                        userInfo.setAge(Integer.parseInt(choose));
                    }

                }else{
                    userInfo.setAge(0);
                }

            }
        });
        picker.show();
    }

    /**
     * 选择阿姨的工种，薪资范围
     */
    public void nannyChooseDialogPicker(final TextView textView, final String[] temp, String label, final int type){

        // An empty occupation list from the server makes this return without showing anything.
        if (temp == null || temp.length == 0){
            return;
        }
        OptionPicker picker = new OptionPicker(this, temp);
        picker.setSelectedIndex(0);
        if (!TextUtils.isEmpty(label)){
            picker.setLabel(label);
        }
        picker.setOnOptionPickListener(new OptionPicker.OnOptionPickListener(){

            @Override
            public void onOptionPicked(String option) {
                textView.setText(option);
                // Type 1 stores the option text as the occupation. Any other type treats the
                // option as a salary range.
                if (type == 1) {
                    userInfo.setOccupation(option);
                }else{
                    String salary = StringUtils.getNumberFromString(option);
                    if (!TextUtils.isEmpty(salary) ){
                        // Salary follows the age rules but as a string. The last entry becomes
                        // "-1", an option with no number becomes "", and any other option keeps
                        // the number found in it.
                        if (TextUtils.equals(option,temp[temp.length -1])){
                            userInfo.setShowSalary("-1");
                        }else{
                            userInfo.setShowSalary(salary);
                        }
                    }else{
                        userInfo.setShowSalary("");
                    }
                }
            }
        });
        picker.show();
    }

    /**
     * 选择上岗时间
     */
    private void onYearMonthDayPicker(final TextView textView) {
        final DatePicker picker = new DatePicker(this);
        int year = CommonUtils.getCurrentYear();
        // Allows years from the current year to four years later. For example, if the current year
        // is 2024, the range is 2024–2028.
        picker.setRange(year,year + 4);
        picker.setAnimationStyle(R.style.Animation_CustomPopup);
        picker.setSelectedItem(CommonUtils.getCurrentTimeInteger(1),CommonUtils.getCurrentTimeInteger(2),
                CommonUtils.getCurrentTimeInteger(5));
        picker.setOnDatePickListener(new DatePicker.OnYearMonthDayPickListener() {
            @Override
            public void onDatePicked(String year, String month, String day) {

                String timeString = StringUtils.appendDateString(year,month,day);
                String currentTime = CommonUtils.formatTimeString(System.currentTimeMillis());
                // When CommonUtils.compareTime of the current time against the picked date is
                // negative, a hint dialog is shown. In that case neither the TextView nor
                // workStartTime changes, so checkSearchCondition still blocks the search.
                if (CommonUtils.compareTime(currentTime,timeString) < 0){
                    showHintDialog(getResources().getString(R.string.dialog_nanny_work_date3));
                }else {
                    textView.setText(timeString);
                    // The millisecond value stored here is what checkSearchCondition tests against
                    // 0.
                    userInfo.setWorkStartTime(CommonUtils.formatTimeToMillions(year, month, day));
                }
            }
        });
        picker.show();
    }


    private void showHintDialog(String content) {
        Resources res = getResources();
        String title = res.getString(R.string.hint);
        String confirm = res.getString(R.string.button_confirm);
        SweetAlertDialog pDialog;
        pDialog = new SweetAlertDialog(this);
        pDialog.setTitleText(title);
        pDialog.setContentText(content);
        pDialog.setConfirmText(confirm);
        // Not cancelable, so the hint closes only through its confirm button.
        pDialog.setCancelable(false);
        pDialog.show();
    }

    private JSONObject requestTraining() {

        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            // The request body is {"Type":"1"}. If building it throws, the method returns whatever
            // was assigned before the failure.
            jsonObject.put("Type", "1");

        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void responseTrainCourseFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The request header names the "QueryOccupation" action and carries the current account.
        // The result comes back through onSuccess, onError and onFinished on this activity.
        hiaYiParams.setRequestHeader(this, "QueryOccupation", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        // The occupation query is the only request this activity sends, so every successful reply
        // is read as an occupation list. Status 1 opens the picker; any other status shows the
        // server's "Meg" text.
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject;
            jsonObject = result.getContent();
            int responseCode = jsonObject.optInt("Status");
            String responseMeg = jsonObject.optString("Meg");
            if (responseCode == 1) {
                parseNannyTrainResult(jsonObject);
            }else{
                showSweetDialog(this,responseMeg);
            }
        }
    }

    /**
     * Rebuilt on every successful reply, one entry per element of the "Content" array.
     */
    private String[] nannyOccupationArr;
    private void parseNannyTrainResult(JSONObject jsonObject) {
        JSONArray contentArray;
        JSONObject contentObject;
        contentArray = jsonObject.optJSONArray("Content");
        int length = contentArray.length();
        nannyOccupationArr = new String[length];
        for (int i = 0; i < length;i++){
            contentObject = contentArray.optJSONObject(i);
            // optString gives an empty string when an element has no OccupationName, so the array
            // keeps its full length.
            nannyOccupationArr[i] =contentObject.optString("OccupationName");
        }
        nannyChooseDialogPicker(nannyTypeTextView, nannyOccupationArr, null,1);
    }

    @Override
    public void onError(HiaYiResponse mTResult, String errorCodeCanNotDisplay) {

    }

    @Override
    public void onFinished() {

    }

    private void setWarmPromptColor() {

        Resources res = getResources();
        String warm_prompt_work_date = res.getString(R.string.warm_prompt_work_date);
        SpannableStringBuilder sb = new SpannableStringBuilder(res.getString(R.string.warm_prompt));
        sb.append(warm_prompt_work_date);
        //完成颜色和内容的处理
        ForegroundColorSpan colorSpan = new ForegroundColorSpan(Color.rgb(255,0,0));
        // Colours red only the appended work-date text, from (total length − its length) to the
        // end. Example: a 5-character prefix followed by 8 characters spans indices 5 to 13.
        sb.setSpan(colorSpan,sb.length() - warm_prompt_work_date.length(),sb.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
        promptTextView.setText(sb);

    }

    /**
     * 获取搜索阿姨的最终筛选条件
     */
    private void getSearchParams() {
        // Overwrites the default UserInfo with the caller's filters. Any choices made earlier on
        // this screen are therefore not carried over.
        userInfo = getIntent().getParcelableExtra("data");
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

}
