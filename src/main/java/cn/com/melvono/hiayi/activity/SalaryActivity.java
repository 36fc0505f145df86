/*
 * Collects the occupations a user wants and an expected monthly salary, then submits them to the
 * server. On creation the occupation names are fetched and shown in a grid, and the first name
 * returned is selected. If that request fails or its status is not 1, a single default occupation
 * is shown and selected instead. Tapping a cell adds its name to or removes it from the selected
 * set and restyles the cell. Submitting checks for at least one occupation and a salary of at
 * least 1000, posts them, and opens the work city screen when the reply status is 1.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.adapter.SalaryAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.widget.ExpandGridView;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 意向工资页面
 */

public class SalaryActivity extends BaseActivity {

    private EditText salaryEditText;
    private ExpandGridView mOccupationGridView;
    private List<String> salaryList;
    private TextView salaryRangeTextView;

    private SalaryAdapter salaryAdapter;
    /**
     * The lower bound is checked only on submit; the upper bound is enforced while typing.
     */
    private final int MIN_SALARY = 1000, MAX_SALARY = 50000;
    /**
     * Holds the selected occupation names; being a set, a name can be selected only once, and the
     * submit joins the names in the set's own order, not in the order they were tapped.
     */
    private Set<String> occupationList = new HashSet();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_salary);
        initView();
        setSalaryEditTextRegion();

        // This loading dialog is dismissed by the onFinished of the occupation query callback.
        showLoadingDialog(getString(R.string.hint_loading), false);
        responseNannyOccupationFromServer("https://www.service.example:8707/HYInterface/hy/Auntie");

        View viewCommit = findViewById(R.id.commitTextView);
        CommonUtils.setConfirmButtonBackgroundDrawable(viewCommit, MyApplication.getInstance().getUserType());
        viewCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Selection is checked first, then an empty salary, then the minimum, so only one
                // message is shown per tap.
                if (occupationList == null || occupationList.size() == 0) {
                    showSweetDialog(SalaryActivity.this, getResources().getString(R.string.hint_occupation));
                } else {
                    String salary = String.valueOf(salaryEditText.getText()).trim();
                    if (TextUtils.isEmpty(salary)) {
                        showSweetDialog(SalaryActivity.this, getResources().getString(R.string.hint_salary));
                    } else if (Integer.valueOf(salary) < MIN_SALARY) {
                        showSweetDialog(SalaryActivity.this, getResources().getString(R.string.hint_salary_min));
                    } else {
                        showLoadingDialog(getResources().getString(R.string.hint_commit));
                        // Selected occupations are sent as one comma-separated string, such as
                        // "A,B" for two names.
                        responseDataFromServer("https://www.service.example:8707/HYInterface/hy/Auntie", requestSalary(TextUtils.join(",", occupationList), salary));
                    }
                }
            }
        });
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_salary);
    }

    @Override
    public void initView() {
        TextView titleText = (TextView) findViewById(R.id.titleTextView);
        titleText.setText(getResources().getString(R.string.nav_title_salary));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        salaryEditText = (EditText) findViewById(R.id.salaryEditText);
        salaryRangeTextView = (TextView) findViewById(R.id.salaryRangeTextView);
        mOccupationGridView = (ExpandGridView) findViewById(R.id.occupationGridView);
        salaryList = new ArrayList<>();

        salaryAdapter = new SalaryAdapter(this, 0, salaryList);
        mOccupationGridView.setAdapter(salaryAdapter);
        mOccupationGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The position, turned into a string, is the tag used to find the tapped cell in
                // the grid.
                setGridViewItemBg(position + "", salaryList.get(position));
            }
        });
    }

    /**
     * Toggles one occupation: a selected name is removed and its cell gets the plain style, an
     * unselected name is added and its cell gets the highlighted white-text style.
     */
    private void setGridViewItemBg(Object objTag, String name) {
        if (objTag != null && !TextUtils.isEmpty(objTag.toString())) {
            boolean checked = false;
            if (occupationList.contains(name)) {
                checked = true;
            }
            // If no cell carries this tag, nothing changes, neither the style nor the selected
            // set.
            View view = mOccupationGridView.findViewWithTag(objTag);
            if (view != null) {
                TextView tv = (TextView) view;
                if (checked) {
                    tv.setBackgroundResource(R.drawable.shape_city_bg);
                    tv.setTextColor(CommonUtils.getColor(this, R.color.content_text_color2));
                    occupationList.remove(name);
                } else {
                    tv.setBackgroundResource(R.drawable.selector_register);
                    tv.setTextColor(CommonUtils.getColor(this, R.color.white));
                    occupationList.add(name);
                }
            }
        }
    }

    /**
     *  如果输入的价格超过50000元，将控制在50000元，并显示薪酬范围提示
     */
    private void setSalaryEditTextRegion() {
        salaryEditText.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // An empty field is skipped, so clearing the input leaves the range hint as it
                // was.
                if (!TextUtils.isEmpty(charSequence)) {
                    int salary = Integer.valueOf(charSequence.toString());
                    // Typing 60000 replaces the text with "50000"; that replacement runs this
                    // listener again, which takes the else branch and hides the hint, and then
                    // this outer call shows it, so the hint stays visible.
                    if (salary > MAX_SALARY) {
                        String s = String.valueOf(MAX_SALARY);
                        salaryEditText.setText(s);
                        salaryRangeTextView.setVisibility(View.VISIBLE);
                    } else {
                        salaryRangeTextView.setVisibility(View.GONE);
                    }
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });

    }

    /**
     * Builds the submit body with the comma-joined occupations, the salary as typed (a string),
     * and the fixed workflow name "Pay".
     */
    private JSONObject requestSalary(String occupationName, String salary) {
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("OccupationName", occupationName);
            contentObject.put("Salary", salary);
            contentObject.put("WorkflowName", "Pay");
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    /**
     * 提交用工信息
     */
    public void responseDataFromServer(String url, JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        hiaYiParams.setBodyContent(String.valueOf(body));
        // The submit uses the "UpAuntie" header action, while the occupation query uses
        // "QueryOccupation", both with the current account; replies come back to this activity's
        // onSuccess, onError and onFinished.
        hiaYiParams.setRequestHeader(this, "UpAuntie", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            // Status 1 moves on to the work city screen; any other status shows the server's "Meg"
            // text.
            if (requestCode == 1) {
                Intent intent = new Intent(this,WorkCityActivity.class);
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
        // Closes the "committing" dialog shown before the submit.
        dismissDialog();
    }

    public void responseNannyOccupationFromServer(String url) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        // This query sends no body; it is told apart from the submit only by the header action,
        // and its replies go to the callback below instead of the activity's own handlers.
        hiaYiParams.setRequestHeader(this, "QueryOccupation", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    jsonObject.optString("Meg");

                    if (requestCode == 1) {
                        JSONArray contentArray = jsonObject.optJSONArray("Content");
                        for (int i = 0; i < contentArray.length(); i++) {
                            JSONObject contentObject = contentArray.optJSONObject(i);
                            salaryList.add(contentObject.optString("OccupationName"));
                            // Only the first name returned is selected at the start, so the submit
                            // can go ahead without a tap.
                            if (i == 0) {
                                occupationList.add(contentObject.optString("OccupationName"));
                            }
                        }
                        salaryAdapter.notifyDataSetChanged();
                    } else {
                        // A reply whose status is not 1 falls back to the default occupation, the
                        // same as a failed request; a null reply or one with no content changes
                        // nothing.
                        addDefaultOccupation();
                    }
                }
            }

            @Override
            public void onError(HiaYiResponse mTResult, String message) {
                addDefaultOccupation();
            }

            @Override
            public void onFinished() {
                dismissDialog();
            }
        });
    }

    /**
     * Adds the default occupation to the grid and selects it, so the list is never left empty
     * after a failure.
     */
    private void addDefaultOccupation() {
        salaryList.add(getString(R.string.bt_nanny));
        occupationList.add(getString(R.string.bt_nanny));
        salaryAdapter.notifyDataSetChanged();
    }

    @Override
    public void onBackPressed() {
        // finish is also called after the default back handling.
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

}
