/*
 * Keeps picker option lists in static fields and shows single-level or two-level option pickers
 * built with the pickerview library. The init methods must run before their pickers.
 * initBloodTypes, initWeights and initHeights fill the value lists, and initAddressData parses the
 * province.json asset into provinces plus parallel city and area lists. Each show method looks up
 * the previous choice by name to preselect its index. On confirm it turns the picked indexes back
 * into text for OptionsSelectListener.
 */
package com.eldatia.activity.util;

import android.content.Context;
import android.content.res.AssetManager;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.View;

import com.bigkoo.pickerview.builder.OptionsPickerBuilder;
import com.bigkoo.pickerview.listener.OnOptionsSelectListener;
import com.bigkoo.pickerview.view.OptionsPickerView;
import com.google.gson.Gson;
import com.eldatia.activity.bean.pickerView.JsonBean;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;

public class PickerUtil {
    /**
     * provinces, cities and areas are parallel by index: cities.get(i) holds the city names of
     * province i, and areas.get(i).get(j) holds the areas of that province's city j.
     */
    public static List<JsonBean> provinces = new ArrayList<>();
    public static ArrayList<ArrayList<String>> cities = new ArrayList<>();
    private static ArrayList<ArrayList<ArrayList<String>>> areas = new ArrayList<>();
    public static List<String> heights = new ArrayList<>();
    public static List<String> weights = new ArrayList<>();
    public static List<String> bloodTypes = new ArrayList<>();

    /**
     * Text of the last address chosen; it is reset to empty each time showAddressPicker opens.
     */
    public static String selectedAddress = "";

    //选择器选中项回调
    public interface OptionsSelectListener {
        void showOptions(String option);
    }

    //解析省市区
    public static void initAddressData(Context context) throws JSONException {
        // provinces is replaced, but cities and areas are appended to, so their indexes line up
        // with provinces only after a single call.
        String provinceJson = readAssetFile(context.getApplicationContext(), "province.json");
        ArrayList<JsonBean> provinceJsonBeans = parseJsonBeans(provinceJson);

        provinces = provinceJsonBeans;

        for (int i = 0; i < provinceJsonBeans.size(); i++) {//遍历省份
            ArrayList<String> cityList = new ArrayList<>();//该省的城市列表（第二级）
            ArrayList<ArrayList<String>> area_Province = new ArrayList<>();
            for (int j = 0; j < provinceJsonBeans.get(i).getCityList().size(); j++) {//遍历该省份的所有城市
                cityList.add(provinceJsonBeans.get(i).getCityList().get(j).getName());
                ArrayList<String> areaArray = new ArrayList<>();

                // A city with a null or empty area list gets a single "" entry, so every city
                // keeps a slot in the third level.
                if (provinceJsonBeans.get(i).getCityList().get(j).getArea() != null
                        && provinceJsonBeans.get(i).getCityList().get(j).getArea().size() != 0 ) {
                    areaArray.addAll(provinceJsonBeans.get(i).getCityList().get(j).getArea());
                } else {
                    areaArray.add("");
                }

                area_Province.add(areaArray);
            }

            cities.add(cityList);
            areas.add(area_Province);
        }
    }

    /**
     * Each array element is re-serialized and mapped by Gson onto JsonBean. Text that is not a
     * JSON array throws JSONException to the caller.
     */
    private static ArrayList<JsonBean> parseJsonBeans(String json) throws JSONException {
        ArrayList<JsonBean> detail = new ArrayList<>();

        JSONArray data = new JSONArray(json);
        Gson gson = new Gson();
        for (int i = 0; i < data.length(); i++) {
            JsonBean entity = gson.fromJson(data.optJSONObject(i).toString(), JsonBean.class);
            detail.add(entity);
        }
        return detail;
    }

    /**
     * Returns an empty string if the asset cannot be opened; new JSONArray("") then throws
     * JSONException in initAddressData.
     */
    private static String readAssetFile(Context context, String fileName) {
        StringBuilder sb = new StringBuilder();
        BufferedReader bf = null;
        try {
            AssetManager assetManager = context.getAssets();
            bf = new BufferedReader(new InputStreamReader(
                    assetManager.open(fileName)));

            String line;
            while ((line = bf.readLine()) != null) {
                sb.append(line);
            }
        } catch (IOException e) {
            e.printStackTrace();
        } finally {
            if (bf != null) {
                try {
                    bf.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
        }
        return sb.toString();
    }

    public static void initBloodTypes() {
        bloodTypes.clear();
        bloodTypes.add("A型");
        bloodTypes.add("B型");
        bloodTypes.add("O型");
        bloodTypes.add("AB型");
    }

    public static void initWeights() {
        weights.clear();
        // Produces 195 entries, from "5kg" to "199kg"; list index i holds weight i+5.
        for (int i = 0; i < 195; i++)
            weights.add(Integer.toString(i + 5) + "kg");
    }

    public static void initHeights() {
        heights.clear();
        // Produces 220 entries, from "30cm" to "249cm"; list index i holds height i+30.
        for (int i = 0; i < 220; i++)
            heights.add(Integer.toString(i + 30) + "cm");
    }

    public static void showBloodTypePicker(Context context, String lastSelName, final OptionsSelectListener listener) {
        // Preselects index 1 ("B型") when there is no previous name or it is not found.
        int lastSelID = 1;
        if (TextUtils.isEmpty(lastSelName)
                == false) {
            for (int i = 0; i < bloodTypes.size(); i++) {
                if (bloodTypes.get(i).equals(lastSelName)){
                    lastSelID = i;
                    break;
                }
            }
        }

        //选项选择器
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int loc, int options2, int options3, View v) {
                String optionsName = "";
                // loc is the index of the picked row in bloodTypes.
                optionsName = bloodTypes.size() > 0 ?
                        bloodTypes.get(loc) : "";

                listener.showOptions(optionsName);
            }
        })
                .setTitleText("血型")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(18)
                .setSelectOptions(lastSelID)
                .build();

        optionsPickerView.setPicker(bloodTypes);//一级选择器
        optionsPickerView.show();
    }

    public static void showWeightPicker(Context context, String lastSelName, final OptionsSelectListener listener) {
        // Index 51 is "56kg", the default when no previous weight matches.
        int lastSelID = 51;
        if (TextUtils.isEmpty(lastSelName) == false) {
            for (int i = 0; i < weights.size(); i++) {
                if (weights.get(i).equals(lastSelName)){
                    lastSelID = i;
                    break;
                }
            }
        }

        //选项选择器
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int loc, int options2, int options3, View v) {
                String optionsName = "";
                optionsName = weights.size() > 0 ?
                        weights.get(loc) : "";
                listener.showOptions(optionsName);
            }
        })
                .setTitleText("体重")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(18)
                .setSelectOptions(lastSelID)
                .build();

        optionsPickerView.setPicker(weights);//一级选择器
        optionsPickerView.show();
    }

    public static void showHeightPicker(Context context, String lastSelName, final OptionsSelectListener listener) {
        // Index 120 is "150cm", the default when no previous height matches.
        int lastSelID = 120;
        if (TextUtils.isEmpty(lastSelName) == false) {
            for (int i = 0; i < heights.size(); i++) {
                if (heights.get(i).equals(lastSelName)){
                    lastSelID = i;
                    break;
                }
            }
        }
        //选项选择器
        OptionsPickerView optionsPickerView = new OptionsPickerBuilder(context, new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int loc, int options2, int options3, View v) {
                String optionsName = "";
                optionsName = heights.size() > 0 ?
                        heights.get(loc) : "";
                listener.showOptions(optionsName);
            }
        })
                .setTitleText("身高")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(18)
                .setSelectOptions(lastSelID)
                .build();

        optionsPickerView.setPicker(heights);//一级选择器
        optionsPickerView.show();
    }

    //addressLevel 地址粒度(1：省,2省市)
    public static void showAddressPicker(Context context, String lastSelName1, String lastSelName2,
                                         final int addressLevel, final OptionsSelectListener listener) {

        selectedAddress = "";
        int lastSelID1 = 0, lastSelID2 = 0;
        // Preselection needs both names. The province index takes the last match, because the loop
        // does not break, and defaults to 0. The city is searched only within that province's
        // list.
        if (TextUtils.isEmpty(lastSelName1) == false && TextUtils.isEmpty(lastSelName2) == false ) {
            for (int i = 0; i < provinces.size(); i++) {
                if (provinces.get(i).getName().equals(lastSelName1))
                    lastSelID1 = i;
            }

            for (int j = 0; j < provinces.get(lastSelID1).getCityList().size(); j++) {//遍历该省份的所有城市
                if (provinces.get(lastSelID1).getCityList().get(j).getName().equals(lastSelName2))
                    lastSelID2 = j;
            }
        }

        //选项选择器

        OptionsPickerView optionsPickerView = null;

        OnOptionsSelectListener optionsSelectListenerA = new OnOptionsSelectListener() {

            @Override
            public void onOptionsSelect(int option1, int option2, int option3, View v) {
                String address1 = "";
                String address2 = "";

                address1 = provinces.size() > 0 ?
                        provinces.get(option1).getPickerViewText() : "";

                // The city part is filled only when the picked province has at least one city.
                address2 = cities.size() > 0
                        && cities.get(option1).size() > 0 ?
                        cities.get(option1).get(option2) : "";

                // For any addressLevel other than 1 or 2, selectedAddress stays empty.
                if (addressLevel == 1)
                    selectedAddress = address1;
                else if (addressLevel == 2)
                    selectedAddress = address1 + " " + address2;

                listener.showOptions(selectedAddress);
            }
        };


        optionsPickerView = new OptionsPickerBuilder(context, optionsSelectListenerA)
                .setTitleText("城市选择")
                .setDividerColor(Color.BLACK)
                .setTextColorCenter(Color.BLACK)
                .setContentTextSize(18)
                .setSelectOptions(lastSelID1, lastSelID2)
                .build();

        // Level 1 supplies only provinces, so the picker shows one column; level 2 adds the
        // parallel cities list as a dependent second column, and any other level sets no data.
        if (addressLevel == 1)
            optionsPickerView.setPicker(provinces);//一级选择器
        else if (addressLevel == 2) {
            optionsPickerView.setPicker(provinces, cities);//二级选择器
        }
        optionsPickerView.show();
    }

}
