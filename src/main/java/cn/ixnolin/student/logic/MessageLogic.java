/*
 * Message endpoints. The message list and one unread-count overload return the API's Result
 * directly. Marking read, deleting, clearing and the other unread-count overload run
 * asynchronously and report to their own listener interfaces. Each asynchronous call checks
 * Result.isSuccess() to choose between the success and failure methods, and it sends a
 * RetrofitError to the error method. Unlike the comment callbacks in CommunityLogic, the failure
 * methods here take no arguments, so the server's code and message are not passed on.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Message;
import cn.ixnolin.student.model.Result;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

/**
 * 消息相关的api
 */
public class MessageLogic {

    /**
     * 获取消息列表
     *
     * @param page 第几页
     */
    public static Result<ArrayList<Message>> getMessageList(int page) {
        // Paged by page number, which is forwarded unchanged.
        return ApiClient.getApi().messages(page);
    }


    public static void readSingleMessage(int message_id, final ReadSingleMessageCallback callback) {

        ApiClient.getApi().read_single_messages(message_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onReadSingleMessageSuccess();
                } else {
                    // The server answered but did not report success; its code and message are
                    // dropped here.
                    callback.onReadSingleMessageFailure();
                }
            }

            @Override
            public void failure(RetrofitError e) {
                callback.onReadSingleMessageError(e);
            }
        });
    }

    /**
     * Takes no message id; the request carries only the callback.
     */
    public static void readAllMessage(final ReadAllMessageCallback callback) {
        ApiClient.getApi().read_all_message(new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onReadAllMessageSuccess();
                } else {
                    callback.onReadAllMessageFailure();
                }
            }

            @Override
            public void failure(RetrofitError e) {
                callback.onReadAllMessageError(e);
            }
        });
    }

    public static void deleteSingleMessage(int message_id, final DeleteSingleMessageCallback callback) {
        ApiClient.getApi().delete_single_message(message_id, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onDeleteSingleMessageSuccess();
                } else {
                    callback.onDeleteSingleMessageFailure();
                }
            }

            @Override
            public void failure(RetrofitError e) {
                callback.onDeleteSingleMessageError(e);
            }
        });
    }

    /**
     * Clearing maps to the delete_all_message endpoint, with the same three-way outcome as
     * deleteSingleMessage.
     */
    public static void clearMessages(final ClearMessagesCallback callback) {
        ApiClient.getApi().delete_all_message(new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onClearMessagesSuccess();
                } else {
                    callback.onClearMessagesFailure();
                }
            }

            @Override
            public void failure(RetrofitError e) {
                callback.onClearMessagesError(e);
            }
        });
    }

    /**
     * Synchronous overload: the count stays wrapped in a Result, and the caller checks it.
     */
    public static Result<Integer> getNoReadMessage() {
        return ApiClient.getApi().no_reads();
    }

    /**
     * Asynchronous overload of the unread count, using the same endpoint name with a callback
     * argument.
     */
    public static void getNoReadMessage(final NoReadMessageCallback callback) {
        ApiClient.getApi().no_reads(new Callback<Result<Integer>>() {
            @Override
            public void success(Result<Integer> integerResult, Response response) {
                if (integerResult.isSuccess()) {
                    // The Integer data is unboxed to int for the listener, so a successful result
                    // must carry non-null data. For example, data 3 gives
                    // onNoReadMessageSuccess(3).
                    callback.onNoReadMessageSuccess(integerResult.getData());
                } else {
                    callback.onNoReadMessageFailure();
                }
            }

            @Override
            public void failure(RetrofitError e) {
                callback.onNoReadMessageError(e);
            }
        });
    }

    /**
     * Listener for clearMessages; its failure method has no parameters.
     */
    public interface ClearMessagesCallback {
        void onClearMessagesSuccess();

        void onClearMessagesFailure();

        void onClearMessagesError(Exception e);
    }

    public interface DeleteSingleMessageCallback {
        void onDeleteSingleMessageSuccess();

        void onDeleteSingleMessageFailure();

        void onDeleteSingleMessageError(Exception e);
    }

    public interface ReadSingleMessageCallback {

        void onReadSingleMessageSuccess();

        void onReadSingleMessageFailure();

        void onReadSingleMessageError(Exception e);
    }

    /**
     * count is the unboxed unread number from the successful Result.
     */
    public interface NoReadMessageCallback {
        void onNoReadMessageSuccess(int count);

        void onNoReadMessageFailure();

        /**
         * The error methods in these interfaces receive the RetrofitError as an Exception, usable
         * with HandleErrorsLogic.def.
         */
        void onNoReadMessageError(Exception e);
    }

    public interface ReadAllMessageCallback {
        void onReadAllMessageSuccess();

        void onReadAllMessageFailure();

        void onReadAllMessageError(Exception e);
    }

}
