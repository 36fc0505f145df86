/*
 * Lets the user pick a region from a province, city and county picker and type a street and a
 * detail address. The combined text is returned to the calling screen, and the parts are also
 * posted to the server. Region data is parsed from the city.json asset on a background thread at
 * creation, loaded again on tap if it is not ready, and cleared in onDestroy. On submit, the steps
 * run in a fixed order: the loading dialog is shown, the result is set and finish is requested,
 * and then the request is posted. The server's Status and message arrive in onSuccess.
 */
package cn.com.melvono.hiayi.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;

import com.alibaba.fastjson.JSON;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 用户个人资料界面
 */

public class EmployerInfoActivity extends BaseActivity{

    private TextView provinceTextView;
    private EditText addressEditText;
    private TextView streetEditText;
    /**
     * Volatile because the background load assigns this list while the UI thread reads it and
     * clears it.
     */
    private volatile ArrayList<AddressPicker.Province> data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_employer_info);
        initView();
        preAsyncTaskAddressData();
        provinceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressChooseDialog();
            }
        });

        findViewById(R.id.commitTextView).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                submitEmployerData();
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
        // Clearing empties the shared list, but a background load still running can assign a new
        // list afterwards.
        if(data != null){
            data.clear();
        }
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_employer_info);
    }

    @Override
    public void initView() {
        TextView titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_employer_info));
        provinceTextView = (TextView) findViewById(R.id.provinceTextView);
        streetEditText = (EditText) findViewById(R.id.streetEditText);
        addressEditText = (EditText) findViewById(R.id.addressEditText);
    }

    /**
     * 串行化读取本地地址数据
     */
    private void preAsyncTaskAddressData() {
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }

    /**
     * 读取本地地址数据
     */
    private void initAddressData() {
        // The list is filled locally and assigned only once parsing is done, so readers see either
        // the old value or the complete list.
        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        String json = AssetsUtils.readText(this, "city.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        data = list;
    }

    /**
     * 地址选择窗口
     */
    private void addressChooseDialog() {
        // If the background load is not done, the list is parsed here on the UI thread.
        if (data == null || data.size() == 0)
            initAddressData();
        AddressPicker picker = new AddressPicker(this, data);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String county) {
                provinceTextView.setText(setAddressStr(province, city, county));
            }

            @Override
            public void onAddressPicked(String province, String city, String county, String cityCode) {
            }
        });
        picker.show();
    }

    /**
     * Parts are joined with no separator. For example, "P", "C" and "D" give "PCD".
     */
    private String setAddressStr(String province, String city, String county){
        StringBuilder builder = new StringBuilder();
        builder.append(province).append(city).append(county);
        return builder.toString();
    }

    private void submitEmployerData(){
        // Trimming makes whitespace-only input count as empty in checkInputData.
        String province = String.valueOf(provinceTextView.getText()).trim();
        String street = String.valueOf(streetEditText.getText()).trim();
        String address = String.valueOf(addressEditText.getText()).trim();
        if(checkInputData(province, street, address)){
            showLoadingDialog(getString(R.string.hint_commit));
            // Calling finish only marks the activity to close and does not stop this method, so
            // the request on the next line is still posted.
            bringBackAddress(province, street, address);
            responseEmployerInfoFromServer(requestEmployerInfoFromServer(province, street, address));
        }
    }

    /**
     * The street is optional and is skipped when empty. For example, province "P", an empty street
     * and address "D" give "PD", which is returned under the "data" extra with RESULT_OK.
     */
    private void bringBackAddress(String province, String street, String address){
        StringBuilder builder = new StringBuilder();
        builder.append(province);
        if (!TextUtils.isEmpty(street))
            builder.append(street);
        builder.append(address);
        Intent intent = new Intent();
        intent.putExtra("data", builder.toString());
        setResult(RESULT_OK, intent);
        finish();
    }
    /**
     * Only the region and the detail address are required. The region is checked first, so a
     * missing region hides any message about the address.
     */
    private boolean checkInputData(String province, String street, String address){
        boolean result = false;
        if(TextUtils.isEmpty(province)){
            showSweetDialog(this, getString(R.string.hint_select_district));
        }else if(TextUtils.isEmpty(address)){
            showSweetDialog(this, getString(R.string.hint_detail_address));
        }else{
            result = true;
        }
        return result;
    }

    private JSONObject requestEmployerInfoFromServer(String province, String street, String address){
        JSONObject jsonObject = null;
        try {
            jsonObject = new JSONObject();
            jsonObject.putOpt("TaskType", province);
            jsonObject.putOpt("TaskType", street);
            jsonObject.putOpt("TaskType", address);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return jsonObject;
    }

    public void responseEmployerInfoFromServer(JSONObject obj) {
        HiaYiParams params = new HiaYiParams();
        params.setUri("https://app.example:8707/HYInterface/hy/Auntie");
        params.setBodyContent(String.valueOf(obj));
        // The header names the action "UserLogin" and carries the current account.
        params.setRequestHeader(this, "UserLogin", MyApplication.getInstance().getAccount()
                , 1);
        HttpXUtils3Manager.postHttpRequest(params, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if(result != null && result.getContent() != null){
            JSONObject jsonObject = result.getContent();
            // optInt gives 0 when Status is missing, so such a reply shows the server message
            // instead.
            int requestCode = jsonObject.optInt("Status");
            String msg = jsonObject.optString("Meg");
            if(requestCode == 1){
                setResult(RESULT_OK);
            }else{
                showSweetDialog(this, msg);
            }
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {

    }

    @Override
    public void onFinished() {
        dismissDialog();
    }

    public void backActivity(View view) {
        finish();
    }

    @Override
    public void onBackPressed() {
        // super.onBackPressed already finishes the activity by default, and finish is called again
        // after it.
        super.onBackPressed();
        finish();
    }

}
