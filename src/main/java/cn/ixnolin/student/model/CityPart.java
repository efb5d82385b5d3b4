/*
 * Holds the city list parsed from a JSON object's "cities" array, which stays null if that key is
 * absent.
 */
package cn.ixnolin.student.model;

import com.alibaba.fastjson.JSON;

import java.util.ArrayList;

/**
 * 支持的城市列表
 */
public class CityPart {

    private ArrayList<City> cities;

    /**
     * CityPart does not extend Model, so it has no id and calls fastjson directly.
     */
    public static CityPart parseObject(String json) {
        return JSON.parseObject(json, CityPart.class);
    }

    public ArrayList<City> getCities() {
        return cities;
    }

    public void setCities(ArrayList<City> cities) {
        this.cities = cities;
    }
}
