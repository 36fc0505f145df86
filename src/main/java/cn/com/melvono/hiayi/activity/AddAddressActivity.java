/*
 * Lets the user create a delivery address or edit an existing one, and sends it to the server.
 * onCreate wires the views and starts loading the region list from the bundled city.json on a
 * background thread. It also fills the form from an Address passed in the intent extra "data",
 * whose id becomes pid. Picking a region sets province, city and county. The commit button
 * validates the form, copies the fields into the held Address and posts them as JSON. On a Status
 * of 1 that Address goes back to the caller; otherwise the server message is shown.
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
import cn.com.melvono.hiayi.vo.Address;

import com.alibaba.fastjson.JSON;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;

import java.util.ArrayList;

import org.json.JSONObject;

/**
 * 添加新地址页面
 */
public class AddAddressActivity extends BaseActivity {

    private TextView titleTextView, provinceTextView, commitTextView;
    private EditText addressEditText, nameEditText, phoneEditText, remarkEditText;
    /**
     * Region parts are set either from the incoming Address or from the picker. pid is the server
     * id of the edited address and stays null for a new one, which is what selects the add header.
     */
    private String province, county, city, pid;
    /**
     * Address being edited, or null until getAddress creates one on the first valid commit;
     * onSuccess hands this object back to the caller.
     */
    private Address address;
    /**
     * Parsed province tree. It is volatile because the background task writes it and
     * addressChooseDialog reads it on the UI thread.
     */
    private volatile ArrayList<AddressPicker.Province> data;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_add_address);
        // initView must run first, because the listeners and setAddressData below all use the
        // views it looks up.
        initView();
        showSelectAddress();
        preAsyncTaskAddressData();
        commitButton();
        setAddressData();
    }

    @Override
    public String analyticsName() {
        return getString(R.string.nav_title_add_new_address);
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
    public void initView() {
        titleTextView = (TextView) findViewById(R.id.titleTextView);
        titleTextView.setText(getString(R.string.nav_title_add_new_address));
        provinceTextView = (TextView) findViewById(R.id.provinceTextView);
        addressEditText = (EditText) findViewById(R.id.addressEditText);
        nameEditText = (EditText) findViewById(R.id.nameEditText);
        phoneEditText = (EditText) findViewById(R.id.photoEditText);
        remarkEditText = (EditText) findViewById(R.id.remarkEditText);
        commitTextView = (TextView) findViewById(R.id.commitTextView);
    }

    /*
     * 填充不同类型的地址数据
     * */
    private void setAddressData() {
        Intent intent = getIntent();
        // Extra data3 equal to 1 shows the add title; any other value, including the default 0
        // when the extra is absent, shows the edit title.
        int type = intent.getIntExtra("data3", 0);
        if (type == 1) {
            titleTextView.setText(getString(R.string.nav_title_add_new_address));
        } else {
            titleTextView.setText(getString(R.string.nav_title_edit_address));
        }
        address = intent.getParcelableExtra("data");
        if (address != null) {
            province = address.getProvince();
            city = address.getCity();
            county = address.getCounty();
            // Unlike appendProvince, this joins all three parts even when city repeats province.
            if (!TextUtils.isEmpty(province)) {
                provinceTextView.setText(new StringBuilder().append(province).append(city)
                        .append(county));
            }
            addressEditText.setText(address.getAddress());
            nameEditText.setText(address.getName());
            phoneEditText.setText(address.getPhone());
            remarkEditText.setText(address.getRemark());
            // A non-empty pid makes getHeader pick the update header instead of the add header.
            pid = address.getId();

        }
    }

    private void showSelectAddress() {
        provinceTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                addressChooseDialog();
            }
        });
    }

    private void commitButton() {
        commitTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String detail = String.valueOf(addressEditText.getText()).trim();
                String name = String.valueOf(nameEditText.getText()).trim();
                String phone = String.valueOf(phoneEditText.getText()).trim();
                String remark = String.valueOf(remarkEditText.getText()).trim();
                if (checkInputData(province, city, county, detail, name, phone)) {
                    // The button is disabled only after validation passes, so a rejected form can
                    // be retried at once; onFinished enables it again.
                    commitTextView.setClickable(false);
                    // Writes into the held Address, creating one if needed, so onSuccess can
                    // return the edited values; the JSON body is built separately from the same
                    // strings.
                    Address add = getAddress();
                    add.setName(name);
                    add.setPhone(phone);
                    add.setProvince(province);
                    add.setCity(city);
                    add.setCounty(county);
                    add.setAddress(detail);
                    add.setRemark(remark);
                    setAddress(add);
                    responseAddNewAddressFromServer(requestAddNewAddress(
                            province, city, county, detail, name, phone, remark, 1));
                }
            }
        });
    }

    private Address getAddress() {
        if (address == null) {
            address = new Address();
        }
        return address;
    }

    private void setAddress(Address add) {
        this.address = add;
    }

    /**
     * Checks fields in a fixed order and shows a dialog for the first failure only. It returns
     * true only when every field is non-empty and the phone has exactly 11 characters, e.g. a
     * 10-digit phone passes every earlier check and fails on the last one.
     */
    private boolean checkInputData(String province, String city,
                                   String county, String detail,
                                   String name, String phone) {
        boolean result = false;
        if (TextUtils.isEmpty(province) || TextUtils.isEmpty(city)
                || TextUtils.isEmpty(county)) {
            showSweetDialog(this, getString(R.string.hint_selector_province));
        } else {
            if (TextUtils.isEmpty(detail)) {
                showSweetDialog(this, getString(R.string.hint_address_detail));
            } else {
                if (TextUtils.isEmpty(name)) {
                    showSweetDialog(this, getString(R.string.hint_input_address_name));
                } else {
                    if (TextUtils.isEmpty(phone)) {
                        showSweetDialog(this, getString(R.string.hint_input_address_phone));
                    } else {
                        if (phone.length() == 11) {
                            result = true;
                        } else {
                            showSweetDialog(this, getString(R.string.hint_correct_phone));
                        }
                    }
                }
            }
        }
        return result;
    }

    private JSONObject requestAddNewAddress(String province, String city,
                                            String county, String detail,
                                            String name, String phone, String remark, int status) {
        // Status is sent as a string, and the commit button passes 1. A null pid makes
        // JSONObject.put remove the key, so a new address is sent without PID.
        JSONObject contentObject = new JSONObject();
        try {
            contentObject.put("PID", pid);
            contentObject.put("Province", province);
            contentObject.put("City", city);
            contentObject.put("County", county);
            contentObject.put("Adderss", detail);
            contentObject.put("ReceiptPeople", name);
            contentObject.put("MobileNo", phone);
            contentObject.put("Remark", remark);
            contentObject.put("Status", String.valueOf(status));
        } catch (Exception e) {
            e.printStackTrace();
        }
        return contentObject;
    }

    private String getHeader() {
        // Null or empty pid means a new address.
        return TextUtils.isEmpty(pid) ? "AddAdderss" : "UpAdderss";
    }

    /*
     * 预先异步加载地区json
     * */
    private void preAsyncTaskAddressData() {
        // AsyncTask.execute runs the asset parse on AsyncTask's serial background executor, so
        // onCreate does not wait for it.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }

    /**
     * Synchronized so that, if the dialog calls this while the background load holds the lock, the
     * UI thread waits and then parses again rather than parsing at the same time. The list is
     * filled locally and published only when complete.
     */
    private synchronized void initAddressData() {
        ArrayList<AddressPicker.Province> list = new ArrayList<>();
        String json = AssetsUtils.readText(this, "city.json");
        list.addAll(JSON.parseArray(json, AddressPicker.Province.class));
        data = list;
    }

    private void addressChooseDialog() {
        // Falls back to loading on the UI thread when the background load has not published data
        // yet.
        if (data == null || data.size() == 0) {
            initAddressData();
        }
        AddressPicker picker = new AddressPicker(this, data);
        picker.setHalfScreen(true);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String mProvince, String mCity, String mCounty) {
                province = mProvince;
                city = mCity;
                county = mCounty;
                // The display text drops city when it equals province; the fields themselves keep
                // all three values.
                provinceTextView.setText(appendProvince(province, city, county));
            }

            @Override
            public void onAddressPicked(String province, String city, String county, String cityCode) {

            }
        });
        picker.show();
    }

    /*
     * 地址处理
     * */
    private String appendProvince(String province, String city, String county) {
        // Example: province "A", city "A", county "B" gives "AB"; with city "C" it gives "ACB".
        StringBuilder sb = new StringBuilder();
        sb.append(province);
        if (!TextUtils.equals(province, city)) {
            sb.append(city);
        }
        sb.append(county);
        return sb.toString();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }

    public void backActivity(View view) {
        finish();
    }

    private void responseAddNewAddressFromServer(JSONObject jsonObject) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri("https://service.example:8707/HYInterface/hy/Auntie");
        hiaYiParams.setBodyContent(String.valueOf(jsonObject));
        // The header name from getHeader chooses add or update on the same endpoint.
        hiaYiParams.setRequestHeader(this, getHeader(),
                MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, this);
    }

    @Override
    public void onSuccess(HiaYiResponse result) {
        if (result == null || result.getContent() == null) {
            return;
        }
        JSONObject jsonObject = result.getContent();
        int requestCode = jsonObject.optInt("Status");
        String msg = jsonObject.optString("Meg");
        if (requestCode == 1) {
            Intent intent = getIntent();
            intent.putExtra("data", address);
            setResult(RESULT_OK, intent);
            finish();
        } else {
            showSweetDialog(this, msg);
        }
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
        showSweetDialog(this, message);
    }

    @Override
    public void onFinished() {
        // Re-enables the commit button that was disabled on submit, then closes the loading
        // dialog.
        commitTextView.setClickable(true);
        dismissDialog();
    }
}
