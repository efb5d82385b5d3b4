/*
 * Posts feedback text asynchronously and maps the Retrofit callback onto PublishFeedbackCallback.
 * Success is reported when the returned Result reports success. Otherwise failure is reported with
 * the server's code and message, and the error method receives the RetrofitError when the request
 * itself fails.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Result;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class FeedbackLogic {

    public static void publish(String content, final PublishFeedbackCallback callback) {
        ApiClient.getApi().feedbacks(content, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if(result.isSuccess()){
                    callback.onPublishFeedbackSuccess();
                }else{
                    callback.onPublishFeedbackFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError e) {
                callback.onPublishFeedbackError(e);
            }
        });
    }

    public interface PublishFeedbackCallback{
        void onPublishFeedbackSuccess();
        void onPublishFeedbackFailure(int code, String msg);
        /**
         * Receives the RetrofitError typed as Exception, ready for HandleErrorsLogic.def.
         */
        void onPublishFeedbackError(Exception e);
    }

}
