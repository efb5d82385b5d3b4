/*
 * Blocking lookups of TrainField lists from several endpoints: all fields, fields near
 * coordinates, by teacher, by name search, by district, by city, from history and by school. Each
 * runs on the calling thread and returns the server's Result unchanged.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.TrainField;
import cn.ixnolin.student.model.User;

import java.util.ArrayList;

public class TrainFieldLogic {

    public static Result<ArrayList<TrainField>> trainFieldList() {
        return ApiClient.getApi().train_field();
    }

    public static Result<ArrayList<TrainField>> trainFieldList(String type, double longitude, double latitude, int area_id) {
        return ApiClient.getApi().train_field(type, longitude, latitude, area_id);
    }

    public static Result<ArrayList<TrainField>> teacher_fields(int teacher_id){
        return ApiClient.getApi().teacher_fields(teacher_id);
    }

    /**
     * Takes a city string in place of area_id and calls guest_train_field.
     */
    public static Result<ArrayList<TrainField>> guestTrainFieldList(String type, double longitude, double latitude, String city) {
        return ApiClient.getApi().guest_train_field(type, longitude, latitude, city);
    }

    /**
     * name is sent as given with the page number, with no trimming.
     */
    public static Result<ArrayList<TrainField>> searchTrainField(String name,int page) {
        return ApiClient.getApi().search_field(name,page);
    }

    /**
     * The city sent comes from the current User; when User.getCurrentUser() returns null, a fixed
     * city code is used instead. Here latitude precedes longitude, which is the reverse of
     * trainFieldList.
     */
    public static Result<ArrayList<TrainField>> nearbyTrainField(String latitude, String longitude, int subject, int page){
        String city;
        if(User.getCurrentUser() == null){
            city = "0755";
        }else {
            city = User.getCurrentUser().getCity();
        }
        return ApiClient.getApi().train_field_nearby(latitude,longitude,subject,city,page);
    }

    /**
     * Area and city are passed as text codes, unlike the numeric area_id of trainFieldList.
     */
    public static Result<ArrayList<TrainField>> districtTrainField(String area_num, String city_num, int subject, int page){
        return ApiClient.getApi().train_field_district(area_num,city_num,subject,page);
    }

    public static Result<ArrayList<TrainField>> cityTrainField(String city_num, int school_id,
                                                               int page){
        return ApiClient.getApi().train_field_city(city_num,school_id,page);
    }

    public static Result<ArrayList<TrainField>> historyTrainField(int page){
        return ApiClient.getApi().history_field(page);
    }

    public static Result<ArrayList<TrainField>> schoolTrainField(int school_id, int page){
        return ApiClient.getApi().school_field(school_id,page);
    }

}
