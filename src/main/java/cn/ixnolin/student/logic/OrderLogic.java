/*
 * Wraps the order endpoints reached through ApiClient.getApi() as static helpers for listing,
 * booking, cancelling, commenting on and paying for orders. Methods that return a Result run the
 * request on the calling thread and hand back the server's reply unchanged. Methods that take a
 * callback run asynchronously through Retrofit and split each reply three ways: success with data,
 * failure with the Result's code and message (or -1 when the body is null), and error carrying the
 * RetrofitError. No state is kept between calls; every method builds its request from its
 * arguments alone.
 */
package cn.ixnolin.student.logic;

import android.os.Build;

import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.BookInfo;
import cn.ixnolin.student.model.LCTheme;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.PayResult;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.util.TextUtils;

import java.util.ArrayList;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class OrderLogic {
    /**
     * Channel names for the channel argument of the createCharge and createChargeMmd methods,
     * which forward it to the server unchanged.
     */
    public static final String CHANNEL_ALIPAY = "alipay";
    public static final String CHANNEL_WECHAT = "wx";
    public static final String CHANNEL_MMD = "mmdpay_wap";

    /**
     * Blocking fetch of one page of orders with no status filter, returning the server's Result as
     * received.
     */
    public static Result<ArrayList<Order>> getMyOrders(int page) {
        return ApiClient.getApi().orders(page);
    }

    /**
     * @param type : 0:待学习  1:已完成  2:取消
     */
    public static Result<ArrayList<Order>> getMyOrders(int page, int type) {
        // type selects the status text: 0 sends "learning", 1 "done", 2 "cancel"; any other value
        // keeps the initial empty string, which is still passed on to the orders call.
        String status = "";
        if (type == 0) {
            status = "learning";
        } else if (type == 1) {
            status = "done";
        } else if (type == 2) {
            status = "cancel";
        }
        return ApiClient.getApi().orders(page, status);
    }

    /**
     * Asks the server to cancel order_id, always with the action value "cancel". A successful
     * Result echoes the same order_id back through onCancelOrderSuccess, which is why the
     * parameter is final and captured by the anonymous callback.
     */
    public static void cancelOrder(final int order_id, final CancelOrderCallback callback) {
        ApiClient.getApi().cancel_order(order_id, "cancel", new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                // A reply body that converts to null is reported as a failure with code -1 and a
                // fixed message rather than as an error.
                if (result == null) {
                    callback.onCancelOrderFailure(-1, "未知错误");
                } else if (result.isSuccess()) {
                    callback.onCancelOrderSuccess(order_id);
                } else {
                    callback.onCancelOrderFailure(result.getCode(), result.getMsg());
                }
            }
            @Override
            public void failure(RetrofitError error) {
                // RetrofitError covers network, HTTP and conversion problems; it reaches the
                // caller typed as a plain Exception.
                callback.onCancelOrderError(error);
            }
        });
    }

    /**
     * Posts a comment with rate and anonymous flag for order_id and teacher_id. Outcomes follow
     * cancelOrder, but success carries no data.
     */
    public static void commentOrder(final int teacher_id, final int order_id,String content,int rate,int anonymous,final CommentOrderCallback callback) {
        ApiClient.getApi().comments(teacher_id, order_id,content,rate,anonymous,new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result == null) {
                    callback.onCommentOrderFailure(-1, "未知错误");
                } else if(result.isSuccess()){
                    callback.onCommentOrderSuccess();
                }else{
                    callback.onCommentOrderFailure(result.getCode(), result.getMsg());
                }
            }
            @Override
            public void failure(RetrofitError error) {
                callback.onCommentOrderError(error);
            }
        });
    }

    /**
     * Requests a payment charge for an existing order on the given channel; the constant 1 is sent
     * as the third argument unchanged.
     */
    public static void createCharge( String orderId, String channel, final CreateChargeCallback callback) {
        // orderId must be decimal integer text: Integer.valueOf runs before any request and throws
        // NumberFormatException synchronously otherwise, so "42" is sent as 42 while "4a" never
        // reaches the server.
        ApiClient.getApi().orders_pay(Integer.valueOf(orderId), channel, 1,new Callback<Result<PayResult>>() {
            @Override
            public void success(Result<PayResult> result, Response response) {
                if (result != null) {
                    // Success needs both a successful Result and a non-empty charge string; a
                    // successful reply whose charge string is empty goes to onCreateChargeFailure
                    // with the Result's own code and message.
                    if (result.isSuccess() && !TextUtils.isEmpty(result.getData().getResult())) {
                        callback.onCreateChargeSuccess(result.getData().getResult());
                    } else {
                        callback.onCreateChargeFailure(result.getCode(), result.getMsg());
                    }
                } else {
                    // A null body becomes a failure with code -1 and a fixed retry message.
                    callback.onCreateChargeFailure(-1, "未知错误请重试！");
                }
            }
            @Override
            public void failure(RetrofitError error) {
                callback.onCreateChargeError(error);
            }
        });
    }

    /**
     * Same charge flow through the signup_pay_mmd endpoint, sending channel and id_no with the
     * constant 1; the reply is judged by the same rules and reaches the same CreateChargeCallback.
     */
    public static void createChargeMmd(String channel,String id_no,final CreateChargeCallback callback){
        ApiClient.getApi().signup_pay_mmd(channel,1,id_no,new Callback<Result<PayResult>>() {
            @Override
            public void success(Result<PayResult> result, Response response) {
                if (result != null) {
                    if (result.isSuccess() && !TextUtils.isEmpty(result.getData().getResult())) {
                        callback.onCreateChargeSuccess(result.getData().getResult());
                    } else {
                        callback.onCreateChargeFailure(result.getCode(), result.getMsg());
                    }
                } else {
                    callback.onCreateChargeFailure(-1, "未知错误请重试！");
                }
            }
            @Override
            public void failure(RetrofitError error) {
                callback.onCreateChargeError(error);
            }
        });
    }

    /**
     * Channel-only overload going through signup_pay; with no order id to parse, nothing can fail
     * before the request is made.
     */
    public static void createCharge(String channel,final CreateChargeCallback callback){
        ApiClient.getApi().signup_pay(channel,1,new Callback<Result<PayResult>>() {
            @Override
            public void success(Result<PayResult> result, Response response) {
                if (result != null) {
                    if (result.isSuccess() && !TextUtils.isEmpty(result.getData().getResult())) {
                        callback.onCreateChargeSuccess(result.getData().getResult());
                    } else {
                        callback.onCreateChargeFailure(result.getCode(), result.getMsg());
                    }
                } else {
                    callback.onCreateChargeFailure(-1, "未知错误请重试！");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onCreateChargeError(error);
            }
        });
    }

    /**
     * Fetches the no_pay order list asynchronously. When a successful Result carries null data, an
     * empty list is substituted, so onCheckUnpaidOrdersSuccess receives a non-null list from this
     * method.
     */
    public static void checkUnpaidOrders(final CheckUnpaidOrdersCallback callback) {
        ApiClient.getApi().no_pay(new Callback<Result<ArrayList<Order>>>() {
            @Override
            public void success(Result<ArrayList<Order>> result, Response response) {
                if (result.isSuccess()) {
                    ArrayList<Order> orders = result.getData();
                    if (orders == null) {
                        orders = new ArrayList<Order>();
                    }
                    callback.onCheckUnpaidOrdersSuccess(orders);
                } else {
                    callback.onCheckUnpaidOrdersFailure(result.getCode(), result.getMsg());
                }
            }
            @Override
            public void failure(RetrofitError error) {
                callback.onCheckUnpaidOrdersError(error);
            }
        });
    }

    /**
     * Blocking counterpart of checkUnpaidOrders: returns the raw Result, so null data is not
     * replaced by an empty list here.
     */
    public static Result<ArrayList<Order>> chechUppaidOrders(){
        return ApiClient.getApi().no_pay();
    }

    /**
     * Fetches the done_no_comment list; like checkUnpaidOrders it swaps null data in a successful
     * Result for an empty list before calling the success hook.
     */
    public static void checkUncompletedOrders(final CheckUncompletedOrdersCallback callback) {
        ApiClient.getApi().done_no_comment(new Callback<Result<ArrayList<Order>>>() {
            @Override
            public void success(Result<ArrayList<Order>> result, Response response) {
                if (result.isSuccess()) {
                    ArrayList<Order> orders = result.getData();
                    if (orders == null) {
                        orders = new ArrayList<Order>();
                    }
                    callback.onCheckUncompletedOrdersSuccess(orders);
                } else {
                    callback.onCheckUncompletedOrdersFailure(result.getCode(), result.getMsg());
                }
            }
            @Override
            public void failure(RetrofitError error) {
                callback.onCheckUncompletedOrdersError(error);
            }
        });
    }

    /**
     * Fetches BookInfo for teacher_id and quantity; the data of a successful Result is passed on
     * as received, null included.
     */
    public static void getBookInfo( final int teacher_id, final int quantity, final GetBookInfoCallback callback) {
        ApiClient.getApi().book_info(teacher_id, quantity, new Callback<Result<BookInfo>>() {
            @Override
            public void success(Result<BookInfo> bookInfoResult, Response response) {
                if (bookInfoResult.isSuccess()) {
                    callback.onGetBookInfoSuccess(bookInfoResult.getData());
                } else {
                    callback.onGetBookInfoFailure(bookInfoResult.getCode(), bookInfoResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onGetBookInfoError(error);
            }
        });
    }

    /**
     * Loads the LCTheme list from orders_theme; data from a successful Result is forwarded as
     * received, without the empty-list substitution the order checks apply.
     */
    public static void getLearningContents(final GetLearningContentsCallback callback) {
        ApiClient.getApi().orders_theme(new Callback<Result<ArrayList<LCTheme>>>() {
            @Override
            public void success(Result<ArrayList<LCTheme>> result, Response response) {
                if (result.isSuccess()) {
                    callback.onGetLearningContentsSuccess(result.getData());
                } else {
                    callback.onGetLearningContentsFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onGetLearningContentsError(error);
            }
        });
    }

    /**
     * Books an order and returns the created Order through callback. Empty longitude or latitude
     * text is replaced by null before sending, so the request never carries an empty coordinate
     * string.
     */
    public static void addOrder(int teacher_id, String book_date, String book_time, int quantity, int train_field_id, String coupon_code, String longitude, String latitude, String theme, int progress, final AddOrderCallback callback) {
        // Device description sent with the order: app version code and phone model
        String device = "Android: V" + AppConfig.getPackageInfo().versionCode + " Model:" + Build.MODEL;
        // Example device value: versionCode 12 with Build.MODEL "M1" gives "Android: V12
        // Model:M1". Other arguments, such as coupon_code, book_date and book_time, go out exactly
        // as given.
        ApiClient.getApi().orders(teacher_id, book_date, book_time, quantity, train_field_id, coupon_code, device, TextUtils.isEmpty(longitude) ? null : longitude, TextUtils.isEmpty(latitude) ? null : latitude, theme, theme, theme, progress, new Callback<Result<Order>>() {
            @Override
            public void success(Result<Order> orderResult, Response response) {
                // A null body becomes a failure with code -1; otherwise the Result's success flag
                // chooses between the created Order and the server's code and message.
                if (orderResult != null) {
                    if (orderResult.isSuccess()) {
                        callback.onAddOrderSuccess(orderResult.getData());
                    } else {
                        callback.onAddOrderFailure(orderResult.getCode(), orderResult.getMsg());
                    }
                } else {
                    callback.onAddOrderFailure(-1, "未知错误请重试！");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onAddOrderError(error);
            }
        });
    }

    /**
     * Blocking fetch of one order's detail by id, returning the server's Result unchanged.
     */
    public static Result<Order> getOrderById(int order_id) {
        return ApiClient.getApi().orders_detail(order_id);
    }

    /**
     * Blocking fetch of one page from sign_up_order.
     */
    public static Result<ArrayList<Order>> getSignUpOrderList(int page){
        return ApiClient.getApi().sign_up_order(page);
    }

    /**
     * Three outcomes used by cancelOrder: success gets the cancelled id, failure a server code and
     * message (or -1), error the RetrofitError.
     */
    public interface CancelOrderCallback {
        void onCancelOrderSuccess(int order_id);

        void onCancelOrderFailure(int code, String desc);

        void onCancelOrderError(Exception e);
    }

    public interface CommentOrderCallback {
        void onCommentOrderSuccess();

        void onCommentOrderFailure(int code, String desc);

        void onCommentOrderError(Exception e);
    }

    public interface AddOrderCallback {
        void onAddOrderSuccess(Order order);

        void onAddOrderFailure(int code, String desc);

        void onAddOrderError(Exception e);
    }

    /**
     * onCreateChargeSuccess receives the non-empty string from PayResult.getResult(); all three
     * charge methods report through this interface.
     */
    public interface CreateChargeCallback {
        void onCreateChargeSuccess(String charge);

        void onCreateChargeFailure(int code, String desc);

        void onCreateChargeError(Exception e);
    }

    public interface GetBookInfoCallback {
        void onGetBookInfoSuccess(BookInfo bookInfo);

        void onGetBookInfoFailure(int code, String desc);

        void onGetBookInfoError(Exception e);
    }

    public interface GetLearningContentsCallback {
        void onGetLearningContentsSuccess(ArrayList<LCTheme> themes);

        void onGetLearningContentsFailure(int code, String desc);

        void onGetLearningContentsError(Exception e);
    }

    /**
     * From checkUnpaidOrders the success list is never null, but it may be empty.
     */
    public interface CheckUnpaidOrdersCallback {
        void onCheckUnpaidOrdersSuccess(ArrayList<Order> orders);

        void onCheckUnpaidOrdersFailure(int code, String desc);

        void onCheckUnpaidOrdersError(Exception e);
    }

    public interface CheckUncompletedOrdersCallback {
        void onCheckUncompletedOrdersSuccess(ArrayList<Order> orders);

        void onCheckUncompletedOrdersFailure(int code, String desc);

        void onCheckUncompletedOrdersError(Exception e);
    }
}
