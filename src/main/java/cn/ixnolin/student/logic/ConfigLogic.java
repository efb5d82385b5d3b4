/*
 * Forwards the user id, token and city to the app-config endpoint and returns its Result list
 * directly, without a callback.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Config;
import cn.ixnolin.student.model.Result;

import java.util.ArrayList;

/**
 * 获取App全局配置
 */
public class ConfigLogic {
	public static Result<ArrayList<Config>> getAppConfig(int user_id, String token, String city){
		return ApiClient.getApi().app_config(user_id, token, city);
	}
}
