/*
 * Lists a school's products and submits product sign-ups over the shared API client. The blocking
 * form returns the server's Result on the calling thread. The callback forms split each reply into
 * success data, a server failure with code and message, or a RetrofitError. No state is kept.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Product;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.User;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class ProductLogic {

    /**
     * Runs on the calling thread and returns the school_product Result unchanged.
     */
    public static Result<ArrayList<Product>> productList(int schoolId){
        return ApiClient.getApi().school_product(schoolId);
    }

    /**
     * Asynchronous form of productList: a successful Result's product list is forwarded as
     * received, null included; a failed one reports its code and message.
     */
    public static void productList(int schoolId,final ProductTypesCallback callback){
        ApiClient.getApi().school_product(schoolId,new Callback<Result<ArrayList<Product>>>() {
            @Override
            public void success(Result<ArrayList<Product>> result, Response response) {
                if (result.isSuccess()) {
                    callback.onProductTypesSuccess(result.getData());
                } else {
                    callback.onProductTypesFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onProductTypesError(error);
            }
        });
    }

    /**
     * Submits a sign-up for product_id with id, name, mobile and verify_code, and hands back the
     * User carried by a successful Result.
     */
    public static void productSignUp(int id, String name, String mobile, String verify_code, int product_id, final ProductSignUpCallback callback){
        ApiClient.getApi().product_signUp_1(id, name, mobile, verify_code, product_id, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> userResult, Response response) {
                if(userResult.isSuccess()){
                    callback.onProductSignUpSuccess(userResult.getData());
                }else {
                    callback.onProductSignUpFailure(userResult.getCode(),userResult.getMsg());
                }
            }
            @Override
            public void failure(RetrofitError error) {
                callback.onProductSignUpError(error);
            }
        });
    }

    public static interface ProductTypesCallback {
        void onProductTypesSuccess(ArrayList<Product> products);

        void onProductTypesFailure(int code, String desc);

        void onProductTypesError(Exception e);
    }

    public static interface ProductSignUpCallback{
        void onProductSignUpSuccess(User user);

        void onProductSignUpFailure(int code,String desc);

        void onProductSignUpError(Exception e);
    }
}
