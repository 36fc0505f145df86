/*
 * Flattens the provinces of the bundled city3.json asset into one list of city names, shows it
 * under a line naming the caller's current city, and finishes with the tapped name as the result.
 * The list is filled once, before its adapter is built, and nothing changes it afterwards.
 */
package cn.com.melvono.hiayi.citys;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.TextView;

import cn.com.melvono.hiayi.R;
import cn.com.melvono.hiayi.activity.BaseActivity;
import cn.com.melvono.hiayi.httputil.HiaYiResponse;

import com.alibaba.fastjson.JSON;
import com.hiayi.dialog.AssetsUtils;
import com.hiayi.dialog.wheelpicker.picker.AddressPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * 选择城市: the cities of the bundled city3.json. Extra "data" is the current choice; the tapped
 * city goes back as "data" with RESULT_OK.
 */
public class CityListActivity extends BaseActivity {

    /**
     * The ArrayAdapter reads this list in place, so it must be complete before the ListView gets
     * the adapter.
     */
    private List<String> cityList = new ArrayList<String>();

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The layout must be set before initView, which looks up its views by id.
        setContentView(R.layout.activity_city_list);
        initView();
    }

    @Override
    public String analyticsName() {
        // Uses the same string as the title bar.
        return getString(R.string.nav_title_city_list);
    }

    @Override
    public void initView() {
        ((TextView) findViewById(R.id.titleTextView)).setText(getString(R.string.nav_title_city_list));
        findViewById(R.id.backImageView).setVisibility(View.VISIBLE);
        ((TextView) findViewById(R.id.currentTextView)).setText(
                String.format(getString(R.string.title_current_city), getIntent().getStringExtra("data")));
        // Runs before the adapter is built, so the list the adapter wraps already holds every
        // city.
        readCities();
        ListView listView = (ListView) findViewById(R.id.listView);
        listView.setAdapter(new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, cityList));
        listView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The clicked item is a string from cityList, sent back under the same "data" key
                // that brought the current city in.
                setResult(RESULT_OK, new Intent().putExtra("data", (String) parent.getItemAtPosition(position)));
                finish();
            }
        });
    }

    private void readCities() {
        String json = AssetsUtils.readText(this, "city3.json");
        // Null or empty text leaves the list empty instead of reaching the parser.
        if (TextUtils.isEmpty(json)) {
            return;
        }
        // Cities are appended in file order with duplicates kept. Province names themselves are
        // not listed.
        for (AddressPicker.Province province : JSON.parseArray(json, AddressPicker.Province.class)) {
            for (AddressPicker.City city : province.cities) {
                cityList.add(city.areaName);
            }
        }
    }

    /**
     * Left empty: nothing in this class sends a request.
     */
    @Override
    public void onSuccess(HiaYiResponse result) {
    }

    @Override
    public void onError(HiaYiResponse mTResult, String message) {
    }

    @Override
    public void onFinished() {
    }

    public void backActivity(View view) {
        // Finishing without setResult gives the caller RESULT_CANCELED.
        finish();
    }
}
