/*
 * Shows training courses fetched from a server, lets the user tick courses, keeps a running total
 * price and hands the selection to a payment screen. onCreate posts a "QueryTrainCourse" request,
 * and onSuccess parses the reply into courseMap, grouped and sorted by each group's Sort value.
 * addCourse then builds one row per course into the content layout. Each row's checkbox carries
 * its Course as a tag, so the shared listener can keep selectMap (keyed by the same Sort value)
 * and recompute mPrice. The next button reads selectMap to build the price, id, name and parent-id
 * extras, and a posted Result with code 6 closes the screen.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.vo.Course;
import cn.com.melvono.hiayi.vo.Result;

import com.android.hiayi.sweetdialog.SweetAlertDialog;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Map;
import java.util.Set;
import java.util.TreeMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;
import org.json.JSONArray;
import org.json.JSONObject;

public class TrainingActivity extends BaseActivity implements View.OnClickListener {
    private TextView coursePriceTextView;
    private LinearLayout mLlContent;
    /**
     * Total of the selected courses; showSelectCoursePrice resets and recomputes it on every
     * toggle, and it is sent as the "data" extra.
     */
    private double mPrice;
    private TextView mTvHintSelectCourse;
    /**
     * Course groups keyed by Sort, in ascending key order so addCourse lays groups out in that
     * order; a list may be empty when every course in the group is signed up.
     */
    private Map<Integer, List<Course>> courseMap = new TreeMap<Integer, List<Course>>(new Comparator<Integer>() {
        @Override
        public int compare(Integer lhs, Integer rhs) {
            return lhs - rhs;
        }
    });
    /**
     * Checked courses per group key; a key is removed once its last course is unchecked, so an
     * empty map means nothing is selected, which onClick relies on.
     */
    private Map<Integer, HashSet<Course>> selectMap = new HashMap<>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_training);
        initView();
        // Paired with the unregister in onDestroy; needed so payResultOK receives Result events.
        EventBus.getDefault().register(this);
        // The body comes from requestTraining; the reply is handled in onSuccess.
        responseTrainCourseFromServer("https://www.training.example:8707/HYInterface/hy/Product", requestTraining());
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_training);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_training));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        findViewById(R.id.nextButton).setOnClickListener(this);
        findViewById(R.id.necessaryTextView).setOnClickListener(this);
        findViewById(R.id.nextButton).setOnClickListener(this);
        coursePriceTextView = (TextView) findViewById(R.id.coursePriceTextView);
        mLlContent = (LinearLayout) findViewById(R.id.contentLinearLayout);
        mTvHintSelectCourse = (TextView) findViewById(R.id.hintSelectCourse);
    }

    /**
     * The groups are walked in key order, and a counter marks the final key so addCourseItem knows
     * it is the last group. With keys 1, 2 and 3 the count reaches 3 on key 3. Empty groups are
     * skipped but still counted, so if the final key's list is empty, no group is built as the
     * last one.
     */
    private void addCourse() {
        int maxLen = getNameMaxLen();
        Set<Integer> sets = courseMap.keySet();
        Iterator<Integer> iterators = sets.iterator();
        boolean isLastItem = false;
        int count = 0;
        while (iterators.hasNext()) {
            count++;
            if (count == sets.size()) {
                isLastItem = true;
            }
            List<Course> list = courseMap.get(iterators.next());
            if (list != null && list.size() > 0) {
                addCourseItem(list, isLastItem, true, maxLen);
            }
            // Reset so that only the final key is ever passed as the last item.
            isLastItem = false;
        }
    }

    // 获取课程名称最大长度
    private int getNameMaxLen() {
        // Scans every course name in every group and keeps the greatest character count; it
        // returns 0 when courseMap is empty.
        int maxLen = 0;
        try {
            Set<Integer> sets = courseMap.keySet();
            Iterator<Integer> iterators = sets.iterator();
            while (iterators.hasNext()) {
                List<Course> list = courseMap.get(iterators.next());
                if (list != null && list.size() > 0) {
                    for (int i = 0 ; i < list.size(); i++) {
                        Course course = list.get(i);
                        int temp = course.getName().length();
                        if (temp > maxLen) {
                            maxLen = temp;
                        }
                }
                }
            }
        } catch (Exception e) {
            // Any exception, such as a null name, ends the scan early and returns the longest
            // length seen so far.
            e.printStackTrace();
        }
        return maxLen;
    }

    /**
     * For each course, appends to mLlContent an outer vertical row that opens the course's detail
     * page. The row holds a horizontal line with the name-and-price text and a checkbox, plus an
     * optional description, followed by the dividers and a group separator image.
     */
    private void addCourseItem(List<Course> list, boolean isLastItem, boolean addBottomView, int maxLen) {
        int margin = CommonUtils.dp2px(this, 15);
        int bottomMargin = CommonUtils.dp2px(this, 5);
        for (int i = 0; i < list.size(); i++) {
            Course course = list.get(i);
            LinearLayout llRow = new LinearLayout(this);
            // -1 and -2 are MATCH_PARENT and WRAP_CONTENT.
            LinearLayout.LayoutParams llRowLayoutParams = new LinearLayout.LayoutParams(-1, -2);
            llRow.setLayoutParams(llRowLayoutParams);
            llRow.setOrientation(LinearLayout.VERTICAL);
            llRow.setClickable(true);
            setItemOnClick(llRow, course.getId(), course.getUrl());
            mLlContent.addView(llRow);

            LinearLayout llRow1 = new LinearLayout(this);
            LinearLayout.LayoutParams llRow1LayoutParams = new LinearLayout.LayoutParams(-1, -2);
            llRow1LayoutParams.leftMargin = margin;
            llRow1LayoutParams.topMargin = bottomMargin;
            llRow1LayoutParams.bottomMargin = bottomMargin;
            llRow1.setLayoutParams(llRow1LayoutParams);
            llRow.addView(llRow1);

            TextView tvCourse = new TextView(this);
            // Width 1 with weight 1 lets the text take whatever width the checkbox leaves.
            LinearLayout.LayoutParams tvCourseLayoutParams = new LinearLayout.LayoutParams(1, -2);
            tvCourseLayoutParams.weight = 1;
            // The price string is parsed as a float and formatted by train_fee1; a non-numeric
            // Price throws NumberFormatException here.
            tvCourse.setText(course.getName() + String.format(getString(R.string.train_fee1), Float.parseFloat(course.getPrice())));
            tvCourse.setTextSize(16f);
            tvCourse.setLayoutParams(tvCourseLayoutParams);
            tvCourse.setTextColor(CommonUtils.getColor(this, R.color.hint_title_text_color));
            llRow1.addView(tvCourse);

            CheckBox cb = new CheckBox(this);
            LinearLayout.LayoutParams cbLayoutParams = new LinearLayout.LayoutParams(-2, -1);
            cb.setPadding(15, 5, 10, 15);
            cb.setLayoutParams(cbLayoutParams);
            Drawable rightDrawable = CommonUtils.getDrawable(this, R.drawable.selector_training_checkbox);
            int drawableMinimumWidth = rightDrawable.getMinimumWidth();
            cb.setButtonDrawable(rightDrawable);
            // The tag is how the shared listener learns which course was toggled.
            cb.setTag(course);
            cb.setOnCheckedChangeListener(listener);
            llRow1.addView(cb);

            String contentDetail = course.getContentDetail();
            // Keeps the description clear of the checkbox column: the left margin, plus the
            // checkbox drawable's minimum width, plus 10dp.
            int desMarginRight = margin + drawableMinimumWidth + CommonUtils.dp2px(this, 10);
            if (!TextUtils.isEmpty(contentDetail)) {
                TextView tvCourseDes = new TextView(this);
                LinearLayout.LayoutParams tvCourseDesLayoutParams = new LinearLayout.LayoutParams(-1, -2);
                tvCourseDesLayoutParams.leftMargin = margin;
                tvCourseDesLayoutParams.rightMargin = desMarginRight;
                tvCourseDesLayoutParams.bottomMargin = bottomMargin;
                tvCourseDes.setText(contentDetail);
                tvCourseDes.setTextSize(14);
                tvCourseDes.setLayoutParams(tvCourseDesLayoutParams);
                tvCourseDes.setTextColor(CommonUtils.getColor(this, R.color.order_title_text_color));
                llRow.addView(tvCourseDes);
            }

            // A divider follows every course except the last of a group, but the final group's
            // last course gets one too. For a non-final group of three, dividers follow courses 1
            // and 2, and the separator image then closes the group.
            if (i != list.size() - 1 || isLastItem) {
                View dividerView = new View(this);
                LinearLayout.LayoutParams dividerViewLayoutParams =
                        new LinearLayout.LayoutParams(-1, CommonUtils.dp2px(this, 1));
                dividerViewLayoutParams.leftMargin = CommonUtils.dp2px(this, 15);
                dividerView.setLayoutParams(dividerViewLayoutParams);
                dividerView.setBackgroundColor(CommonUtils.getColor(this, R.color.training_divider));
                mLlContent.addView(dividerView);
            }
        }

        // The separator image is added after every non-final group.
        if (addBottomView && !isLastItem) {
            ImageView bottomView = new ImageView(this);
            LinearLayout.LayoutParams bottomViewLayoutParams =
                    new LinearLayout.LayoutParams(-1, -2);
            bottomView.setLayoutParams(bottomViewLayoutParams);
            bottomView.setScaleType(ImageView.ScaleType.FIT_XY);
            bottomView.setImageResource(R.drawable.training_bottom_line);
            mLlContent.addView(bottomView);
        }
    }

    /**
     * Stores the course id as the view tag and opens WebViewActivity with the detail title in
     * "data" and the course's DetailURL in "data2".
     */
    private void setItemOnClick(View view, String tag, final String url) {
        view.setTag(tag);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(TrainingActivity.this, WebViewActivity.class);
                intent.putExtra("data", getString(R.string.nav_title_course_detail));
                intent.putExtra("data2", url);
                startActivity(intent);
            }
        });
    }

    /**
     * One listener is shared by every course checkbox.
     */
    private CompoundButton.OnCheckedChangeListener listener = new CompoundButton.OnCheckedChangeListener() {
        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            Course course = (Course) buttonView.getTag();
            // The position is the group's Sort value copied in onSuccess, so selections are
            // grouped the same way as courseMap.
            int position = course.getPosition();
            HashSet<Course> sets = selectMap.get(position);
            if (sets == null) {
                sets = new HashSet<>();
                selectMap.put(position, sets);
            }

            // Unchecking drops the course and, when its group becomes empty, the whole key,
            // keeping selectMap free of empty sets.
            if (isChecked) {
                sets.add(course);
            } else {
                if (sets.contains(course)) {
                    sets.remove(course);
                    if (sets.size() == 0) {
                        selectMap.remove(position);
                    }
                }
            }
            // The total is rebuilt from selectMap on every change rather than adjusted
            // incrementally.
            showSelectCoursePrice();
        }
    };

    @Override
    public void onClick(View v) {
        Intent intent = new Intent();
        switch (v.getId()) {
            case R.id.nextButton:
                // An empty map means no course is ticked, because the listener removes empty
                // groups.
                if (selectMap == null || selectMap.size() == 0) {
                    showAgreementDialog(getResources().getString(R.string.hint_course_select));
                } else {
                    intent.setClass(this, NannyCoursePayActivity.class);
                    // Extras: "data" is the total as a double, "data2" the comma-joined ids,
                    // "data4" the display name, and "data3" the comma-joined parent ids.
                    intent.putExtra("data", mPrice);
                    Map<String, String> courseMap = getSelectedCourseInfo();
                    intent.putExtra("data2", courseMap.get("ids"));
                    Bundle bundle = new Bundle();
                    bundle.putString("data4", getSelectCourseName(courseMap.get("names")));
                    intent.putExtras(bundle);
                    intent.putExtra("data3", getSelectedCourseParentIds());
                    startActivity(intent);
                }
                break;
            case R.id.necessaryTextView:
                intent.setClass(this, AProfileActivity.class);
                startActivity(intent);
                break;
        }
    }

    /**
     * Closes this screen when a Result with code 6 is posted; it is delivered on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void payResultOK(Result result) {
        if (result != null && result.getCode() == 6) {
            finish();
        }
    }

    /**
     * Builds the body {"Type":"1"}; it returns null only if building the object throws.
     */
    private JSONObject requestTraining() {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("Type", "1");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }
    public void responseTrainCourseFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        // Tags the request with the "QueryTrainCourse" action and the current nanny account.
        hiaYiParams.setRequestHeader(this, "QueryTrainCourse", MyApplication.getInstance().getNannyAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            // Status 1 means Content holds the course groups; any other status shows the "Meg"
            // text in a dialog.
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                JSONArray contentArray = jsonObject.optJSONArray("Content");
                for (int i = 0; i < contentArray.length(); i++) {
                    JSONObject contentObject = contentArray.optJSONObject(i);
                    // Each group's Sort becomes both the courseMap key and every course's
                    // position, and Addup becomes every course's pay type. As a result, all
                    // courses in one group share a pay type.
                    int sort = contentObject.optInt("Sort");
                    int addup = contentObject.optInt("Addup");
                    String parentID = contentObject.optString("ParentID");
                    JSONArray courseClassArray = contentObject.optJSONArray("CourseClass");
                    List<Course> list = new ArrayList<Course>();
                    for (int j = 0; j < courseClassArray.length(); j++) {
                        JSONObject courseClassObject = courseClassArray.optJSONObject(j);
                        Course course = new Course();
                        int signUp = courseClassObject.optInt("IsSignUp");
                        // Only courses with IsSignUp 0 are kept, so a fully signed-up group is
                        // stored as an empty list, which addCourse skips.
                        if (signUp == 0) {
                            course.setId(courseClassObject.optString("PID"));
                            course.setName(courseClassObject.optString("CourseName"));
                            course.setPrice(courseClassObject.optString("Price"));
                            course.setContentDetail(courseClassObject.optString("ContentDetail"));
                            course.setUrl(courseClassObject.optString("DetailURL"));
                            course.setPayType(addup);
                            course.setPosition(sort);
                            course.setParentID(parentID);
                            list.add(course);
                        }
                    }
                    // A repeated Sort value replaces the earlier group.
                    courseMap.put(sort, list);
                }
                // Rows are built only after every group is parsed; views are appended to
                // mLlContent without clearing it first.
                addCourse();
            } else {
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse response, String message) {
    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    /**
     * Sums the selected prices group by group. When a group's pay type is 0, only the price of
     * Collections.max(sets) is charged once, by Course's natural ordering. Otherwise every
     * selected course's price is added. For selected courses priced 100 and 200, pay type 1 gives
     * 300, while pay type 0 gives the max element's price alone. Checking only the first course
     * iterated is enough because a group shares one pay type.
     */
    private void showSelectCoursePrice() {
        mPrice = 0;
        Iterator<Integer> iterators = selectMap.keySet().iterator();
        while (iterators.hasNext()) {
            Integer key = iterators.next();
            HashSet<Course> sets = selectMap.get(key);
            if (sets != null && sets.size() > 0) {
                Iterator<Course> selectIterators = sets.iterator();
                while (selectIterators.hasNext()) {
                    Course course = selectIterators.next();
                    if (course.getPayType() == 0) {
                        double temp = Double.parseDouble(Collections.max(sets).getPrice());
                        mPrice += temp;
                        break;
                    } else {
                        double temp = Double.parseDouble(course.getPrice());
                        mPrice += temp;
                    }
                }
            }
        }
        coursePriceTextView.setText(String.format(getString(R.string.course_price2), mPrice));
        // The hint shows whenever the total is 0, whether nothing is ticked or the ticked courses
        // are free.
        if (mPrice == 0) {
            mTvHintSelectCourse.setVisibility(View.VISIBLE);
        } else {
            mTvHintSelectCourse.setVisibility(View.INVISIBLE);
        }
    }

    /**
     * 选择的课程ID和名称，以逗号分隔
     */
    private Map<String, String> getSelectedCourseInfo() {
        // Appends every selected id and name with a trailing comma and rewrites both map entries
        // with that comma cut off on each step, so the final entries hold all of them. Ids and
        // names are appended together, so their positions match. The order follows hash iteration,
        // not screen order, and with no selection neither key is present.
        Map<String, String> mMap = new HashMap<>();
        StringBuilder ids = new StringBuilder();
        StringBuilder names = new StringBuilder();
        Set<Integer> sets = selectMap.keySet();
        Iterator<Integer> iterators = sets.iterator();
        while (iterators.hasNext()) {
            Integer key = iterators.next();
            HashSet<Course> hashSet = selectMap.get(key);
            if (hashSet != null && hashSet.size() > 0) {
                Iterator<Course> selectIterators = hashSet.iterator();
                while (selectIterators.hasNext()) {
                    Course course = selectIterators.next();
                    ids.append(course.getId()).append(",");
                    names.append(course.getName()).append(",");
                    mMap.put("ids", ids.substring(0, ids.length() - 1));
                    mMap.put("names", names.substring(0, names.length() - 1));
                }
            }
        }
        return mMap;
    }
    /**
     * Takes one ParentID per selected group, from the first course iterated, and joins them with
     * commas. It is reached only when selectMap is non-empty, so at least one id is appended.
     */
    private String getSelectedCourseParentIds() {
        StringBuilder ids = new StringBuilder();
        Set<Integer> sets = selectMap.keySet();
        Iterator<Integer> iterators = sets.iterator();
        while (iterators.hasNext()) {
            Integer key = iterators.next();
            HashSet<Course> hashSet = selectMap.get(key);
            if (hashSet != null && hashSet.size() > 0) {
                Iterator<Course> selectIterators = hashSet.iterator();
                    if (selectIterators.hasNext()) {
                        Course course = selectIterators.next();
                        ids.append(course.getParentID()).append(",");
                    }
            }
        }
        // Drops the trailing comma, giving for example "A,B" from "A,B,".
        return ids.substring(0, ids.length() - 1);
    }

    private void showAgreementDialog(String content) {
        Resources resources = getResources();
        new SweetAlertDialog(this).setTitleText(resources.getString(R.string.hint))
                .setContentText(content)
                .setConfirmText(resources.getString(R.string.button_confirm)).show();
    }

    /**
     * 选取课程名称
     */
    private String getSelectCourseName(String courseNames) {
        // A single name is wrapped as app_name + name + train_fee; if that is 16 or more
        // characters, pay_course_name is used instead. Several names also give pay_course_name,
        // and a null or empty input gives "".
        StringBuilder sb = new StringBuilder();
        if (!TextUtils.isEmpty(courseNames)) {
            String[] nameArray = courseNames.split(",");
            if (nameArray.length == 1) {
                sb.append(getString(R.string.app_name));
                sb.append(nameArray[0]);
                sb.append(getString(R.string.train_fee));
                if (sb.length() >= 16) {
                    return getString(R.string.pay_course_name);
                }
            } else if (nameArray.length > 1) {
                sb.append(getString(R.string.pay_course_name));
            }
        }
        return sb.toString();
    }

    public void backActivity(View view) {
        finish();
    }
}
