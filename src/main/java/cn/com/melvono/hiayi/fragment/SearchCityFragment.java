/*
 * Lets the employer choose a work city before searching: a grid of popular cities is fetched from
 * the server, and tapping the city text opens a province and city picker built from a bundled JSON
 * file. Both paths write the chosen name and code into a UserInfo through setEmployerSearchParams
 * and put the name into workCityTextView. A text watcher on that view highlights the grid cell
 * whose tag equals the text. The commit button passes that UserInfo to SearchActivity, or shows a
 * hint dialog when no city has been chosen. Picker data is preloaded on a background thread when
 * the activity is created and released in onDestroy.
 */
package cn.com.melvono.hiayi.fragment;

import android.content.Intent;
import android.content.res.Resources;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.TextView;

import cn.com.melvono.hiayi.MyApplication;
import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.EmployerMainActivity;
import cn.com.melvono.hiayi.activity.SearchActivity;
import cn.com.melvono.hiayi.adapter.CityAdapter;
import cn.com.melvono.hiayi.httputil.HiaYiParams;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;
import cn.com.melvono.hiayi.httputil.HttpXUtils3Manager;
import cn.com.melvono.hiayi.httputil.XUtils3Callback;
import cn.com.melvono.hiayi.vo.City;
import cn.com.melvono.hiayi.vo.UserInfo;
import cn.com.melvono.hiayi.widget.ExpandGridView;

import com.alibaba.fastjson.JSON;
import com.android.hiayi.sweetdialog.SweetAlertDialog;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * 首页选择城市fragment
 */
public class SearchCityFragment extends BaseFragment {

    /**
     * Set by casting getActivity() in onCreate, so the host must be EmployerMainActivity.
     */
    private EmployerMainActivity mActivity;
    private TextView workCityTextView;
    private ExpandGridView cityGridView;
    private CityAdapter cityAdapter;
    private List<City> cityList;
    /**
     * Null until a city is chosen from the grid or the picker; the commit button checks it.
     */
    private String cityName;
    /**
     * Volatile because initAddressData assigns it on a background thread while the picker reads it
     * on the UI thread.
     */
    private volatile ArrayList<AddressPicker.Province> data;
    /**
     * Tag of the currently highlighted grid cell; an empty string means no cell is highlighted.
     */
    private String mCityTag = "";
    /**
     * Carries the search parameters and is passed whole to SearchActivity.
     */
    private UserInfo userInfo = new UserInfo();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mActivity = (EmployerMainActivity) getActivity();
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container,
                             @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_city_search, container, false);
    }

    /**
     * 设置TextView文本改变时的监听
     */
    private void addTextChangedListener() {
        workCityTextView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence charSequence, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence charSequence, int start, int before, int count) {
                // Every text change re-runs the highlight, whether the text came from the grid or
                // from the picker.
                setGridViewItemBg(charSequence);
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * 给点击的选项设置不同的背景
     *
     * @param objTag 当前条目指定的tag
     */
    private void setGridViewItemBg(Object objTag) {
        // Empty text or an unbound grid changes nothing, so the previous highlight stays.
        if (objTag != null && !TextUtils.isEmpty(objTag.toString()) && cityGridView != null) {
            if (!TextUtils.isEmpty(mCityTag)) {
                // The old cell is reset first so that at most one cell shows the checked
                // background.
                View preView = cityGridView.findViewWithTag(mCityTag);
                if (preView != null) preView.setBackgroundResource(R.drawable.shape_city_bg);
            }
            String tag = objTag.toString();
            View view = cityGridView.findViewWithTag(tag);
            // When no cell carries the new tag, e.g. a picker city missing from the grid, the old
            // highlight is cleared and mCityTag keeps its old value.
            if (view != null) {
                view.setBackgroundResource(R.drawable.shape_city_bg_checked);
                mCityTag = tag;
            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
        // Re-applies the highlight for the current text when the fragment returns to the
        // foreground.
        if (workCityTextView != null) setGridViewItemBg(workCityTextView.getText());
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // Starts the background parse before the views are bound, so the picker usually finds the
        // data ready.
        preAsyncTaskAddressData();//预加载数据

        cityGridView = (ExpandGridView) getView().findViewById(R.id.cityGridView);
        workCityTextView = (TextView) getView().findViewById(R.id.workCityTextView);
        addTextChangedListener();
        // The adapter wraps this list; the server callback appends to it and then notifies the
        // adapter.
        cityList = new ArrayList<>();
        cityAdapter = new CityAdapter(mActivity, 0, cityList);
        cityGridView.setAdapter(cityAdapter);
        responseHotCityFromServer("https://api.example:8707/HYInterface/hy/Auntie");
        workCityTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                addressChooseDialog(workCityTextView);
            }
        });
        cityGridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

                // Stores the name and ID, then setting the text triggers the watcher, which
                // highlights the tapped cell.
                City city = (City) parent.getItemAtPosition(position);
                cityName = city.getName();
                setEmployerSearchParams(cityName, city.getId());
                workCityTextView.setText(cityName);
            }
        });
        getView().findViewById(R.id.commitButton).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty cityName shows the hint dialog instead of opening the search.
                if (TextUtils.isEmpty(cityName)) {
                    showChooseCityDialog();
                } else {
                    Intent intent = new Intent(mActivity, SearchActivity.class);
                    // Sends the UserInfo holding the work city and city code set by
                    // setEmployerSearchParams.
                    intent.putExtra("data", SearchCityFragment.this.userInfo);
                    startActivity(intent);
                }
            }
        });
    }

    /**
     * 热门城市请求
     *
     * @param url 请求地址
     */
    public void responseHotCityFromServer(String url) {
        HiaYiParams hiaYiParams = new HiaYiParams();
        hiaYiParams.setUri(url);
        // The header names the "QueryHotCity" action and carries the application's current
        // account.
        hiaYiParams.setRequestHeader(mActivity, "QueryHotCity", MyApplication.getInstance().getAccount(), 1);
        HttpXUtils3Manager.postHttpRequest(hiaYiParams, new XUtils3Callback() {
            @Override
            public void onError(HiaYiResponse mTResult, String message) {
            }

            @Override
            public void onSuccess(HiaYiResponse result) {
                if (result != null && result.getContent() != null) {
                    JSONObject jsonObject = result.getContent();
                    int requestCode = jsonObject.optInt("Status");
                    jsonObject.optString("Meg");
                    // Only Status 1 fills the grid; any other status leaves it unchanged.
                    if (requestCode == 1) {
                        JSONArray contentArray = jsonObject.optJSONArray("Content");
                        int length = contentArray.length();
                        // Each entry's AreaID and AreaName become one City appended to the shared
                        // list.
                        for (int i = 0; i < length; i++) {
                            JSONObject contentObject = contentArray.optJSONObject(i);
                            City city = new City();
                            city.setId(contentObject.optString("AreaID"));
                            city.setName(contentObject.optString("AreaName"));
                            cityList.add(city);
                        }
                        cityAdapter.notifyDataSetChanged();
                    }
                }
            }

            @Override
            public void onFinished() {

            }
        });
    }

    private void preAsyncTaskAddressData() {
        // Runs on AsyncTask's shared serial executor, off the UI thread.
        AsyncTask.execute(new Runnable() {
            @Override
            public void run() {
                initAddressData();
            }
        });
    }

    private void initAddressData() {
        // data is replaced only after reading, so a click during loading sees it empty and
        // parses again.
        ArrayList<AddressPicker.Province> result = new ArrayList<>();
        // Reads the bundled city JSON text; an empty result leaves the list empty.
        String json = AssetsUtils.readText(mActivity, "city3.json");
        if (!TextUtils.isEmpty(json)) {
            // fastjson maps the JSON array directly onto AddressPicker.Province objects.
            List<AddressPicker.Province> list = JSON.parseArray(json, AddressPicker.Province.class);
            if (list != null)
                result.addAll(list);
        }
        // Published in one assignment, so readers see either the old value or the complete list.
        data = result;
    }

    /**
     * 选择城市地址
     */
    private void addressChooseDialog(final TextView cityTextView) {
        // When preloading has not finished, or the data was released, the file is parsed again
        // here on the UI thread.
        if (data == null || data.size() == 0)
            initAddressData();
        AddressPicker picker = new AddressPicker(mActivity, data, true);
        // The county column is hidden, so the listener receives a province and a city.
        picker.setHideCounty(true);
        picker.setOnAddressPickListener(new AddressPicker.OnAddressPickListener() {
            @Override
            public void onAddressPicked(String province, String city, String area) {

            }

            @Override
            public void onAddressPicked(String province, String city, String area, String cityCode) {
                if (!TextUtils.isEmpty(city)) {
                    // Drops the last character of the city name, e.g. a four-character name keeps
                    // its first three; a one-character name becomes empty.
                    cityName = city.substring(0, city.length() - 1);
                    cityTextView.setText(cityName);
                    // The picker's city code is stored as the search city number.
                    setEmployerSearchParams(cityName, cityCode);
                }

            }
        });
        picker.show();
    }

    /**
     * 设置雇主端查询条件
     *
     * @param city   城市
     * @param cityNO 城市编号
     */
    private void setEmployerSearchParams(String city, String cityNO) {
        // Recreates the holder if it is null, so the setters below cannot fail.
        if (userInfo == null) userInfo = new UserInfo();
        userInfo.setWorkCity(city);
        userInfo.setCityNO(cityNO);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases the parsed list; a later addressChooseDialog call would parse the file again.
        if (data != null) {
            data.clear();
            data = null;
        }
    }

    /**
     * 选择城市dialog
     */
    private void showChooseCityDialog() {
        // The hint dialog has only a confirm button, which closes it.
        Resources resources = getResources();
        new SweetAlertDialog(mActivity)
                .setTitleText(resources.getString(R.string.hint))
                .setContentText(resources.getString(R.string.hint_nanny_choose_city))
                .setConfirmText(resources.getString(R.string.button_confirm))
                .show();
    }
}
