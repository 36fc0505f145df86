package com.hiayi.dialog.wheelpicker.picker;

import android.app.Activity;
import android.view.View;
import android.widget.LinearLayout;

import java.util.ArrayList;
import java.util.List;

/**
 * Province / city / county wheels over the area tree of the city*.json assets. Hidden or empty
 * levels are reported as "". With the cityCode flag the listener gets the four-argument call.
 */
public class AddressPicker extends WheelPicker {

    public static class Area {
        public String areaId;
        public String areaName;
    }

    public static class Province extends Area {
        public ArrayList<City> cities = new ArrayList<>();
    }

    public static class City extends Area {
        public ArrayList<County> counties = new ArrayList<>();
    }

    public static class County extends Area {
    }

    public interface OnAddressPickListener {
        void onAddressPicked(String province, String city, String county);

        void onAddressPicked(String province, String city, String county, String cityCode);
    }

    private final ArrayList<Province> provinces;
    private final boolean withCityCode;
    private boolean hideCity, hideCounty;
    private OnAddressPickListener onAddressPickListener;
    private android.widget.NumberPicker provinceWheel, cityWheel, countyWheel;

    public AddressPicker(Activity activity, ArrayList<Province> provinces) {
        this(activity, provinces, false);
    }

    public AddressPicker(Activity activity, ArrayList<Province> provinces, boolean withCityCode) {
        super(activity);
        this.provinces = provinces;
        this.withCityCode = withCityCode;
    }

    public void setHideCity(boolean hideCity) {
        this.hideCity = hideCity;
    }

    public void setHideCounty(boolean hideCounty) {
        this.hideCounty = hideCounty;
    }

    public void setOnAddressPickListener(OnAddressPickListener listener) {
        onAddressPickListener = listener;
    }

    /** Shows nothing while there is no area data. */
    @Override
    public void show() {
        if (!provinces.isEmpty()) super.show();
    }

    @Override
    protected View makeCenterView() {
        LinearLayout layout = new LinearLayout(activity);
        provinceWheel = makeWheel(layout, null);
        cityWheel = makeWheel(layout, null);
        countyWheel = makeWheel(layout, null);
        cityWheel.setVisibility(hideCity ? View.GONE : View.VISIBLE);
        countyWheel.setVisibility(hideCity || hideCounty ? View.GONE : View.VISIBLE);
        fill(provinceWheel, names(provinces), 0);
        fillCities();
        provinceWheel.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                fillCities();
            }
        });
        cityWheel.setOnValueChangedListener(new android.widget.NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(android.widget.NumberPicker picker, int oldVal, int newVal) {
                fillCounties();
            }
        });
        return layout;
    }

    private void fillCities() {
        fill(cityWheel, names(province().cities), 0);
        fillCounties();
    }

    private void fillCounties() {
        City city = city();
        fill(countyWheel, names(city == null ? new ArrayList<County>() : city.counties), 0);
    }

    private Province province() {
        return provinces.get(provinceWheel.getValue());
    }

    private City city() {
        List<City> cities = province().cities;
        return cities.isEmpty() ? null : cities.get(cityWheel.getValue());
    }

    private static String[] names(List<? extends Area> areas) {
        String[] names = new String[areas.size()];
        for (int i = 0; i < names.length; i++) names[i] = areas.get(i).areaName;
        return names;
    }

    @Override
    protected void onSubmit() {
        if (onAddressPickListener == null) return;
        City city = hideCity ? null : city();
        County county = city == null || hideCounty || city.counties.isEmpty()
                ? null : city.counties.get(countyWheel.getValue());
        String cityName = city == null ? "" : city.areaName;
        String countyName = county == null ? "" : county.areaName;
        if (withCityCode) {
            onAddressPickListener.onAddressPicked(province().areaName, cityName, countyName,
                    city == null ? "" : city.areaId);
        } else {
            onAddressPickListener.onAddressPicked(province().areaName, cityName, countyName);
        }
    }
}
