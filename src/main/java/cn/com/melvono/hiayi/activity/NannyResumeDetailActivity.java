/*
 * Shows the current user's resume details. onCreate builds the views and then, only when the
 * application holds a user, posts that user's phone number. It passes this activity as the
 * callback, so the reply arrives in onSuccess. onSuccess reads the first element of the reply's
 * Content array and fills the occupation, salary, date range, work city and status views. A Status
 * other than 1 instead shows the server message in a dialog. The back button and backActivity both
 * finish the activity.
 */
package cn.com.melvono.hiayi.activity;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.utils.CommonUtils;
import cn.com.melvono.hiayi.utils.StringUtils;
import cn.com.melvono.hiayi.vo.UserInfo;

import org.json.JSONArray;
import org.json.JSONObject;

public class NannyResumeDetailActivity extends BaseActivity implements View.OnClickListener{

    private TextView mTvTitle;

    //职业名字
    private TextView mOccupation;

    private TextView mTvAddressTitle;

    //工作地址
    private TextView mTvAddress;

    //起始日期
    private TextView mTvStartDate;

    //结束日期
    private TextView mTvEndDate;

    //期望薪酬
    private TextView mTvSalary;

    //状态title
    private TextView mTvStatus;

    //返回按钮
    private Button mBtBack;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.hiayi_activity_resumedetail);
        initView();
        // getUser_2 can return null; then no request is sent and this code fills none of the
        // detail views.
        UserInfo userInfo = MyApplication.getInstance().getUser_2();
        if(userInfo!=null){
            //请求简历详情
            responseRemoveNannyResumeFromServer("https://www.homecare.example:8707/HYInterface/hy/Auntie", requestNannyResumeState(userInfo.getPhone()));
        }
    }

    @Override
    public String analyticsName() {
        return getString(R.string.tv_resume_detitle_title);
    }

    @Override
    public void initView() {
        mTvTitle = (TextView) findViewById(R.id.titleTextView);
        mTvTitle.setText(getResources().getString(R.string.tv_resume_detitle_title));
        mTvSalary = (TextView) findViewById(R.id.tv_resume_detitle_salary);
        mOccupation = (TextView) findViewById(R.id.tv_resume_detail_occupation);
        mTvStartDate = (TextView) findViewById(R.id.tv_resume_detitle_start_date);
        mTvEndDate = (TextView) findViewById(R.id.tv_resume_detitle_end_date);
        mTvAddressTitle = (TextView) findViewById(R.id.tv_resume_title_address);
        mTvAddress = (TextView) findViewById(R.id.tv_resume_content_address);
        mTvStatus = (TextView) findViewById(R.id.tv_resume_detitle_status);

        mBtBack = (Button) findViewById(R.id.bt_now_back);
        CommonUtils.setConfirmButtonBackgroundDrawable(mBtBack, MyApplication.getInstance().getUserType());
        mBtBack.setOnClickListener(this);
    }

    /**
     * 根据手机号码，获取简历内容
     */
    private JSONObject requestNannyResumeState(String phone){
        // JSONObject is created before put, so if put throws, the stack trace is printed and an
        // object without MobileNo is returned rather than null.
        JSONObject contentObject = null;
        try {
            contentObject = new JSONObject();
            contentObject.put("MobileNo", phone);
        }
        catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }


    public void responseRemoveNannyResumeFromServer(String url,JSONObject body) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        // String.valueOf turns a null body into the text "null" instead of throwing.
        hiaYiParams.setBodyContent(String.valueOf(body));
        // Passing this as the callback routes the result to this class's onSuccess, onError and
        // onFinished below.
        hiaYiParams.setRequestHeader(this, "UserDateDetail", MyApplication.getInstance().getAccount(), 0);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result != null && result.getContent() != null) {
            JSONObject jsonObject = result.getContent();
            // optInt and optString default to 0 and an empty string, so a reply without Status
            // falls into the dialog branch.
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if (requestCode == 1) {
                JSONArray jsonArray = jsonObject.optJSONArray("Content");
                // Only the first resume in Content is shown; any further elements are ignored.
                JSONObject contentObject = jsonArray.optJSONObject(0);
                if(contentObject!=null){
                       // Builds the occupation line. Example: OccupationName "A" and Occupationtwo
                       // "B" give "A,B"; with an empty OccupationName the comma is skipped, the
                       // salary view is hidden and the line is just "B".
                       StringBuilder sb = new StringBuilder();
                       sb.append(contentObject.optString("OccupationName"));
                    if(TextUtils.isEmpty(sb)) {
                        mTvSalary.setVisibility(View.GONE);
                    }else {
                        // The salary is shown only when an occupation name exists, formatted
                        // through getTwoDecimal into the salary template string.
                        mTvSalary.setText(String.format(getString(R.string.tv_resume_detitle_sales),StringUtils.getTwoDecimal(contentObject.optString("Salary"))));
                        sb.append(",");
                    }
                    sb.append(contentObject.optString("Occupationtwo"));
                    mOccupation.setText(String.format(getString(R.string.tv_resume_detail_occupation),sb.toString()));
                    // The server sends seconds, so they are multiplied by 1000 to get milliseconds
                    // for formatTimeString; a missing field becomes 0, which is the epoch.
                    mTvStartDate.setText(String.format(getString(R.string.tv_resume_detitle_start_date), CommonUtils.formatTimeString(contentObject.optLong("PostsBeginTime")*1000)));
                    mTvEndDate.setText(String.format(getString(R.string.tv_resume_detitle_end_date),CommonUtils.formatTimeString(contentObject.optLong("PostsEndTime")*1000)));
                    mTvAddressTitle.setText(getString(R.string.tv_resume_detitle_address));
                    mTvAddress.setText(contentObject.optString("WorkCity"));
                    mTvStatus.setText(getString(R.string.tv_resume_detitle_status));
                }

            } else {
                showSweetDialog(this,msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult,String msg) {

    }

    @Override
    public void onFinished() {

    }

    @Override
    public void onClick(View v) {
        // Compares by reference, so only the back button bound in initView finishes the screen.
        if(v == mBtBack){
            finish();
        }
    }

    public void backActivity(View view) {
        finish();
    }
}
