/*
 * Two blocking lookups of Question lists, one from questions_student and one by school_id; each
 * returns the server's Result unchanged.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Question;
import cn.ixnolin.student.model.Result;

import java.util.ArrayList;

public class QuestionLogic {

    public static Result<ArrayList<Question>> getStudentQuestions(){
        return ApiClient.getApi().questions_student();
    }

    public static Result<ArrayList<Question>> getQuestions(int school_id){
        return ApiClient.getApi().questions(school_id);
    }

}
