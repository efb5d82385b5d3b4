/*
 * Two synchronous overloads over the coupon endpoint. One passes a type string through unchanged,
 * and the other calls the endpoint without a type.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Coupon;
import cn.ixnolin.student.model.Result;

import java.util.ArrayList;

/**
 * 与优惠券相关的接口
 */
public class CouponLogic {

	/**
	 * 按类型获取已有的优惠券列表
	 */
	public static Result<ArrayList<Coupon>> getMyCouponList(String type){
		return ApiClient.getApi().coupons_me(type);
	}

	/**
	 * 获取已有的优惠券列表
	 */
	public static Result<ArrayList<Coupon>> getMyCouponList(){
		return ApiClient.getApi().coupons_me();
	}
}
