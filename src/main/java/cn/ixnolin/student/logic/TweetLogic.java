/*
 * Publishes a post made of text and up to nine photo values through the shared API client. The
 * asynchronous reply goes to one of three caller callbacks: success with the created Tweet,
 * failure with the server's code and message, or error when the request itself fails.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Tweet;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TweetLogic {

    /**
     * The nine photo arguments are passed to the API unchanged and in the same order, so slot
     * positions must match the API's parameters.
     */
    public static void publishTweet(String content,String photo1, String photo2, String photo3, String photo4, String photo5, String photo6, String photo7, String photo8, String photo9, final PublishTweetCallback callback) {

        ApiClient.getApi().tweets(content,photo1,photo2,photo3,photo4,photo5,photo6,photo7,photo8,photo9,new Callback<Result<Tweet>>() {
            @Override
            public void success(Result<Tweet> tweetResult, Response response) {
                if (tweetResult.isSuccess()){
                    callback.onPublishTweetSuccess(tweetResult.getData());
                }else {
                    callback.onPublishTweetFailure(tweetResult.getCode(),tweetResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onPublishTweetError(error);
            }
        });
    }

    public interface PublishTweetCallback {

        void onPublishTweetSuccess(Tweet tweet);

        void onPublishTweetFailure(int errorCode, String errorMessage);

        void onPublishTweetError(Exception error);
    }
}
