/*
 * Fetches the School list with a blocking call and returns the server's Result unchanged.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.School;

import java.util.ArrayList;

public class SelectSchoolLogic {

    public static Result<ArrayList<School>> getSchoolList(){
        return ApiClient.getApi().schools();
    }

}
