/*
 * Requests a Token through taketoken asynchronously and passes its uptoken string to the caller's
 * callback.
 */
package cn.ixnolin.student.logic;

import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.model.Token;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Response;

public class TokenLogic {
    /**
     * A null Token body is reported as a failure with code -1 and a fixed retry message, and a
     * RetrofitError goes to onGetTokenError. The uptoken string is forwarded without checks, so it
     * may itself be null or empty.
     */
    public static void getToken(final GetTokenCallback callback) {
        ApiClient.getApi().taketoken(new Callback<Token>() {
            @Override
            public void success(Token token, Response response) {
                if (token != null) {
                    callback.onGetTokenSuccess(token.getUptoken());
                } else {
                    callback.onGetTokenFailure(-1, "未知错误，请重试！");
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onGetTokenError(error);
            }
        });
    }

    public static interface GetTokenCallback {
        void onGetTokenSuccess(String uptoken);

        void onGetTokenFailure(int code, String desc);

        void onGetTokenError(Exception e);
    }
}
