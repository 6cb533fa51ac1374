/*
 * Gson target for one province: its name, its cities, and under each city a list of area names,
 * giving a three-level picker.
 */
package com.eldatia.activity.bean.pickerView;

import com.contrarywind.interfaces.IPickerViewData;

import java.util.List;

/** A province of assets/province.json (Gson): {name, city:[{name, area:[...]}]}. */
public class JsonBean implements IPickerViewData {
    private String name;
    private List<CityBean> city;

    public String getName() { return name; }
    public List<CityBean> getCityList() { return city; }

    /**
     * The picker label is the province name alone.
     */
    @Override
    public String getPickerViewText() { return name; }

    public static class CityBean {
        private String name;
        private List<String> area;

        public String getName() { return name; }
        public List<String> getArea() { return area; }
    }
}
