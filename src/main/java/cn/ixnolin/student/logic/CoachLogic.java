/*
 * Static helpers for coach queries that call the shared API client and return its Result directly
 * instead of through a callback, so each caller waits for the response. Most methods forward their
 * arguments unchanged. getGreatTeachers and nearbyCoach also add a city code, taken from the
 * current user or from a fixed default when nobody is signed in. Paged methods pass the page
 * number straight through without checking it.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Comment;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Teacher;
import cn.ixnolin.student.model.User;

import java.util.ArrayList;

/**
 * 教练相关接口
 */
public class CoachLogic {
    /**
     * 获取优秀教师
     *
     * @param page 第几页
     */
    public static Result<ArrayList<Teacher>> getGreatTeachers(int page) {
        String cityNum;
        // With no current user the request still needs a city, so the fixed default code is used;
        // otherwise the user's stored city is sent.
        if (User.getCurrentUser() == null) {
            cityNum = "0755";
        } else {
            cityNum = User.getCurrentUser().getCity();
        }
        // The coordinates come from AppConfig rather than from parameters, and they are passed
        // longitude first, whereas nearbyCoach takes latitude first. The constant 2 is forwarded
        // as-is.
        return ApiClient.getApi().great_teachers(page, AppConfig.getLongitute(),
                AppConfig.getLatitude(), 2, cityNum);
    }

    /**
     * 根据培训场地获取教练列表
     *
     * @param train_field_id 培训场地的id
     */
    public static Result<ArrayList<Teacher>> getTeacherListByTrainFieldId(int train_field_id, int page) {
        return ApiClient.getApi().field_teachers(train_field_id, page);
    }

    /**
     * 获取历史教练
     */
    public static Result<ArrayList<Teacher>> getHistoryTeacher(int page) {
        return ApiClient.getApi().history_teacher(page);
    }

    /**
     * 返回包含name的教练列表
     */
    public static Result<ArrayList<Teacher>> searchTeacher(String name, int page) {
        return ApiClient.getApi().search_coach(name, page);
    }

    /**
     * 获取教练评价列表
     */
    public static Result<ArrayList<Comment>> getTeacherComments(int teacher_id, int page) {
        return ApiClient.getApi().getTeacherComments(teacher_id, page);
    }

    /**
     * Returns the schedule as nested integer lists, exactly as the API delivers them.
     */
    public static Result<ArrayList<ArrayList<Integer>>> getTeacherSchedule(int teacher_id) {
        return ApiClient.getApi().teacher_schedule(teacher_id);
    }

    /**
     * 通过ID获取教练
     */
    public static Result<Teacher> getTeacherById(int teacher_id) {
        return ApiClient.getApi().teachers_show(teacher_id);
    }

    /**
     * 根据经度和纬度获取附近的教练列表
     *
     * @param latitude  纬度
     * @param longitude 经度
     * @param subject   科目
     * @param page      第几页
     */
    public static Result<ArrayList<Teacher>> nearbyCoach(String latitude, String longitude, int subject, int page) {
        String cityNum = null;
        if (User.getCurrentUser() == null) {
            cityNum = "0755";//深圳
        } else {
            cityNum = User.getCurrentUser().getCity();
        }
        // The argument order differs from this method's signature: the city code goes before page
        // in the API call.
        return ApiClient.getApi().coach_nearby(latitude, longitude, subject, cityNum, page);
    }

    /**
     * 根据所选城市、区域输出教练
     *
     * @param area_num 区域
     * @param city_num 城市
     * @param subject  科目
     * @param page     第几页
     */
    public static Result<ArrayList<Teacher>> districtCoach(String area_num, String city_num, int subject, int page) {
        return ApiClient.getApi().coach_district(area_num, city_num, subject, page);
    }

    public static Result<ArrayList<Teacher>> schoolTeacher(int school_id, int page) {
        return ApiClient.getApi().school_teacher(school_id, page);
    }

}
