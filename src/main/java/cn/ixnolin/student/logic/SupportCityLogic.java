/*
 * Fetches the City list from city_list with a blocking call, returning the server's Result
 * unchanged.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.City;
import cn.ixnolin.student.model.Result;

import java.util.ArrayList;

public class SupportCityLogic {

    public static Result<ArrayList<City>> getCityList(){
        return ApiClient.getApi().city_list();
    }
}
