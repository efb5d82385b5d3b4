/*
 * Wraps the community endpoints of the shared API client. Read methods return the API's Result
 * directly. Publishing, replying, deleting and liking run asynchronously through a Retrofit
 * Callback and report to a listener interface declared below. Every asynchronous method maps the
 * outcome the same way. A Result whose isSuccess() is true calls the success method, any other
 * Result calls the failure method with the server's code and message, and a RetrofitError calls
 * the error method.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Tweet;
import cn.ixnolin.student.model.TweetComment;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class CommunityLogic {

    /**
     * 获取单个动态
     *
     * @param tweet_id 动态的ID
     */
    public static Result<Tweet> getTweetDetail(int tweet_id) {
        return ApiClient.getApi().tweets_show(tweet_id);
    }

    /**
     * 获取动态列表
     */
    public static Result<ArrayList<Tweet>> getTweetList(int last_id, int school_id) {
        // Lists are requested by last_id rather than by a page number; both ids are forwarded
        // unchanged.
        return ApiClient.getApi().tweets(last_id, school_id);
    }

    /**
     * 获取动态的相关评论
     */
    public static Result<ArrayList<TweetComment>> getTweetCommentList(int tweet_id, int last_id) {
        return ApiClient.getApi().tweet_comments(tweet_id, last_id);
    }

    public static void publishComment(String content, int tweet_id, final PublishCommentCallback callback) {
        ApiClient.getApi().publishcomment(content, tweet_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                // A response can arrive and still report failure, so the Result flag is checked
                // before signalling success.
                if (result.isSuccess()) {
                    callback.onPublishCommentSuccess();
                } else {
                    callback.onPublishCommentFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError e) {
                // Only request failures reported by Retrofit arrive here, such as no network, a
                // bad HTTP status or unparseable JSON. The RetrofitError is passed on as an
                // Exception.
                callback.onPublishCommentError(e);
            }
        });
    }

    /**
     * Replies report through the same PublishCommentCallback as new comments, so a listener cannot
     * tell the two apart from the callback alone.
     */
    public static void replyComment(String content, int tweet_id, int reply_user_id, final PublishCommentCallback callback) {
        ApiClient.getApi().replycomment(content, tweet_id, reply_user_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onPublishCommentSuccess();
                } else {
                    callback.onPublishCommentFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError e) {
                callback.onPublishCommentError(e);
            }
        });
    }

    /**
     * Sends both the tweet id and the comment id; the outcome is reported through
     * DeleteCommentCallback.
     */
    public static void deleteComment(int tweet_id, int comment_id, final DeleteCommentCallback callback) {
        ApiClient.getApi().deletecomment(tweet_id, comment_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onDeleteCommentSuccess();
                } else {
                    callback.onDeleteCommentFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError e) {
                callback.onDeleteCommentError(e);
            }
        });
    }

    public static void deleteTweet(int tweet_id, final DeleteTweetCallback callback){
        ApiClient.getApi().deletetweet(tweet_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onDeleteTweetSuccess();
                } else {
                    callback.onDeleteTweetFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError e) {
                callback.onDeleteTweetError(e);
            }
        });
    }

    /**
     * Liking uses the same three-way outcome as the other writes. The listener learns only whether
     * the request succeeded, with no returned data.
     */
    public static void tweetLike(int tweet_id, final LikeTweetCallback callback){
        ApiClient.getApi().liketweet(tweet_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onLikeTweetSuccess();
                } else {
                    callback.onLikeTweetFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError e) {
                callback.onLikeTweetError(e);
            }
        });
    }

    /**
     * Lists one user's tweets, requested by last_id like getTweetList.
     */
    public static Result<ArrayList<Tweet>> getMyTweetList(int user_id, int last_id) {
        return ApiClient.getApi().user_tweet(user_id, last_id);
    }

    /**
     * Listener for both publishComment and replyComment; one of its methods fires per request.
     */
    public interface PublishCommentCallback {
        void onPublishCommentSuccess();

        void onPublishCommentFailure(int code, String msg);

        /**
         * Receives the RetrofitError typed as Exception, so it can be passed to
         * HandleErrorsLogic.def for a toast.
         */
        void onPublishCommentError(Exception e);
    }

    /**
     * Listener for deleteComment; its failure method carries the server's code and message.
     */
    public interface DeleteCommentCallback {
        void onDeleteCommentSuccess();

        void onDeleteCommentFailure(int code, String msg);

        void onDeleteCommentError(Exception e);
    }

    public interface DeleteTweetCallback {
        void onDeleteTweetSuccess();

        void onDeleteTweetFailure(int code, String msg);

        void onDeleteTweetError(Exception e);
    }

    public interface LikeTweetCallback {
        void onLikeTweetSuccess();

        void onLikeTweetFailure(int code, String msg);

        void onLikeTweetError(Exception e);
    }

}
