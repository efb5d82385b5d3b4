/*
 * Fetches exam information through the API client and returns its Result directly, with no
 * arguments or callback.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.ExamInfo;
import cn.ixnolin.student.model.Result;

/**
 * 与考试相关的接口逻辑
 */
public class ExamInfoLogic {
	/**
	 * 返回考试信息
	 */
	public static Result<ExamInfo> getExamInfo(){
		return ApiClient.getApi().exam_info();
	}
}
