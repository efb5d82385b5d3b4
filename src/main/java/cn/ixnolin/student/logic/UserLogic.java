/*
 * Manages the signed-in user's account: login, sign-up, logout, profile and password changes,
 * location updates and SMS requests. Each one makes an asynchronous API call and sends the reply
 * to a caller-supplied callback that has three outcomes: success, failure with the server's code
 * and message, or error with the request exception. State is shared through User's current user,
 * the username and password saved in AppConfig, and the cookie in ApiClient. Login fills all
 * three, and sign-up and background login read back the saved credentials. Profile changes replace
 * the current user and post UserUpdateEvent, while login posts UserChangeEvent, so other screens
 * can refresh through EventBus.
 */
package cn.ixnolin.student.logic;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import cn.jpush.android.api.JPushInterface;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.event.UserChangeEvent;
import cn.ixnolin.student.event.UserUpdateEvent;
import cn.ixnolin.student.model.City;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.SignUpResult;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.LoginActivity;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.DateUtils;
import cn.ixnolin.student.util.TextUtils;

import com.alibaba.fastjson.JSON;
import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;

import java.util.Calendar;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

import retrofit.Callback;
import retrofit.RetrofitError;
import retrofit.client.Header;
import retrofit.client.Response;

public class UserLogic {
    public static final String TAG = UserLogic.class.getSimpleName();

    /**
     * Being logged in here means only that User holds a current user; the session cookie plays no
     * part in the check.
     */
    public static boolean isLogin() {
        return User.getCurrentUser() != null;
    }

    /**
     * Returns whether a current user exists. When none does and goLogin is true, it also opens
     * LoginActivity and still returns false, so the caller sees false even after the login screen
     * has been started.
     */
    public static boolean checkIsLogged(Activity context, boolean goLogin) {
        User user = User.getCurrentUser();
        boolean logged = true;
        if (user == null) {
            logged = false;
            if (goLogin) {
                ActivityUtils.startActivity(context, LoginActivity.class);
            }
        }
        return logged;
    }

    /**
     * Logs in again with the credentials saved by an earlier successful login, sign-up or password
     * change. If either value is empty, no request is sent and onLoginFailure receives code 0 with
     * a fixed message.
     */
    public static void loginInBackground(final Context context, final LoginCallback callback) {
        String username = AppConfig.getUsername();
        String password = AppConfig.getPassword();
        if (!TextUtils.isEmpty(username) && !TextUtils.isEmpty(password)) {
            login(context, username, password, callback);
        } else {
            callback.onLoginFailure(0, "用户名及密码未保存");
        }

    }

    /**
     * Registers the account and, once the server accepts it, logs in automatically. The caller's
     * success callback therefore receives a fully logged-in User rather than the bare sign-up
     * result.
     */
    public static void signUp(final Context context, final String trueName, String mobile, final String password, String code, int schoolId, final SignUpCallback callback) {
        City.getCurrentCity().getNum();
        ApiClient.getApi().signUp(trueName, mobile, password,schoolId,code, new Callback<SignUpResult>() {

            @Override
            public void success(SignUpResult signUpResult, Response response) {
                if (signUpResult.isSuccess()) {
                    // The credentials must be stored before loginInBackground runs, because it
                    // reads them back from AppConfig and would otherwise report the code 0
                    // failure.
                    AppConfig.setUsername(mobile);
                    AppConfig.setPassword(password);
                    loginInBackground(context, new LoginCallback() {
                        @Override
                        public void onLoginSuccess(User user) {
                            callback.onSignUpSuccess(user);
                        }

                        @Override
                        public void onLoginFailure(int errorCode, String errorMessage) {
                            // A failed automatic login is reported as a sign-up failure, even
                            // though registration has already succeeded on the server.
                            callback.onSignUpFailure(errorCode, errorMessage);
                        }

                        @Override
                        public void onLoginError(Exception error) {
                            callback.onSignUpError(error);
                        }
                    });
                } else {
                    callback.onSignUpFailure(signUpResult.getCode(), signUpResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onSignUpError(error);
            }
        });
    }

    /**
     * On success it saves the credentials, captures the session cookie, registers the push alias
     * and tags, and sets the current user. It then calls the caller's callback and finally posts
     * UserChangeEvent. A server rejection leaves all stored state untouched.
     */
    public static void login(final Context context, final String username, final String password, final LoginCallback callback) {
        ApiClient.getApi().login(username, password, AppConfig.getLongitute(),
                AppConfig.getLatitude(), new Callback<Result<User>>() {
                    @Override
                    public void success(Result<User> userResult, Response response) {
                        if (userResult.isSuccess()) {
                            Log.e(TAG, JSON.toJSONString(userResult));
                            AppConfig.setUsername(username);
                            AppConfig.setPassword(password);

                            // Each header whose name is exactly Set-Cookie, compared
                            // case-sensitively, is passed to ApiClient.setCookie in header order.
                            List<Header> headers = response.getHeaders();
                            for (Header header : headers) {
                                if (header != null && header.getName() != null && header.getName().equals("Set-Cookie")) {
                                    ApiClient.setCookie(header.getValue());
                                }
                            }
                            User user = userResult.getData();

                            // The alias and tags let JPush target this device. For example, a user
                            // with id 42 gets alias user_42, and sex 1 gives tag sex_1. The tags
                            // also carry the app versionCode, the city, the pay type and the exam
                            // type word.
                            String alias = String.format("user_%d", user.getId());
                            Set<String> tags = new HashSet<>();
                            tags.add(String.format("v_%d", AppConfig.getPackageInfo().versionCode));//版本号
                            tags.add(String.format("city_%s", user.getCity()));//城市名
                            tags.add(String.format("sex_%d", user.getSex()));//性别
                            tags.add(String.format("pay_type_%d", user.getPay_type()));//付费方式
                            tags.add(String.format("exam_type_%s", user.getExam_type_word()));//考试类型
                            JPushInterface.setAliasAndTags(context, alias, tags);
                            // The current user is set before the callback and the event, so their
                            // handlers can read it through User.getCurrentUser.
                            User.setCurrentUser(user);
                            callback.onLoginSuccess(user);
                            EventBus.getDefault().post(new UserChangeEvent());
                        } else {
                            callback.onLoginFailure(userResult.getCode(), userResult.getMsg());
                        }
                    }

                    @Override
                    public void failure(RetrofitError error) {
                        callback.onLoginError(error);
                    }
                });
    }

    /**
     * Only reports the server's answer. Clearing the current user, the saved credentials and the
     * cookie is left to the caller.
     */
    public static void logout(final LogoutCallback callback) {
        ApiClient.getApi().logout(new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onLogoutSuccess();
                } else {
                    callback.onLogoutFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onLogoutError(error);
            }
        });
    }

    /**
     * Fetches the user's info and hands it to the caller; the stored current user is not replaced.
     */
    public static void getUserInfo(final GetUserInfoCallback callback) {
        ApiClient.getApi().getInfo(new Callback<Result<User>>() {
            @Override
            public void success(Result<User> userResult, Response response) {
                if (userResult.isSuccess()) {
                    callback.onGetUserInfoSuccess(userResult.getData());
                } else {
                    callback.onGetUserInfoFailure(userResult.getCode(), userResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onGetUserInfoError(error);
            }
        });
    }

    /**
     * 修改个人信息
     */
    public static void modifyProfile(final String picUrl, final String name, final String nickname, final int sex, final String address, final ModifyProfileCallback callback) {
        // An empty picUrl skips the upload and sends the update with a null picture. Otherwise
        // picUrl is the upload source, and the profile is updated only after a token is fetched
        // and the upload completes.
        if (TextUtils.isEmpty(picUrl)) {
            modifyProfileData(null, name, nickname, sex, address, callback);
        } else {
            // A new UploadManager is created for each call, and only this method's upload uses it.
            final UploadManager uploadManager = new UploadManager();
            TokenLogic.getToken(new TokenLogic.GetTokenCallback() {
                @Override
                public void onGetTokenSuccess(String token) {
                    if (!TextUtils.isEmpty(token)) {
                        // The storage key is avatar/a_, then the current time as 17 digits running
                        // from year down to milliseconds, then the suffix _1. Keys therefore
                        // differ between uploads made in different milliseconds.
                        String key = "avatar/" + "a_" + DateUtils.format("yyyyMMddHHmmssSSS", Calendar.getInstance().getTimeInMillis()) + "_1";
                        uploadManager.put(picUrl, key, token,
                                new UpCompletionHandler() {
                                    @Override
                                    public void complete(String key, ResponseInfo info, JSONObject response) {
                                        // A null response JSON counts as a failed upload and
                                        // yields code -1. Otherwise the uploaded storage key, not
                                        // the local path, is what the profile update stores as the
                                        // picture.
                                        if (response != null) {
                                            modifyProfileData(key, name, nickname, sex, address, callback);
                                        } else {
                                            callback.onModifyProfileFailure(-1, "头像上传失败");
                                        }
                                    }
                                }, null);
                    } else {
                        // An empty token yields code -1, and no upload is attempted.
                        callback.onModifyProfileFailure(-1, "未知错误");
                    }
                }

                @Override
                public void onGetTokenFailure(int errorCode, String errorMessage) {
                    // Token failures and errors reach the caller unchanged as profile failures and
                    // errors.
                    callback.onModifyProfileFailure(errorCode, errorMessage);
                }

                @Override
                public void onGetTokenError(Exception error) {
                    callback.onModifyProfileError(error);
                }
            });
        }
    }

    /**
     * Sends the profile update for the current user's id. On success, the returned User replaces
     * the current user and UserUpdateEvent is posted before the caller's callback runs, so
     * listeners and the caller see the same data.
     */
    private static void modifyProfileData(final String picUrl, String name, String nickname, int sex, String address, final ModifyProfileCallback callback) {
        ApiClient.getApi().update(User.getCurrentId(), picUrl, name, nickname, sex, address, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> userResult, Response response) {
                if (userResult.isSuccess()) {
                    User.setCurrentUser(userResult.getData());
                    EventBus.getDefault().post(new UserUpdateEvent());
                    callback.onModifyProfileSuccess(userResult.getData());
                } else {
                    callback.onModifyProfileFailure(userResult.getCode(), userResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onModifyProfileError(error);
            }
        });
    }

    /**
     * 不修改头像
     */
    public static void modifyProfileNoAvatar(String name, String nickname, int sex, String address, final ModifyProfileCallback callback) {
        // Uses the update overload that takes no picture argument, so no avatar value is sent.
        // Success handling is the same as in modifyProfileData.
        ApiClient.getApi().update(User.getCurrentId(), name, nickname, sex, address, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> userResult, Response response) {
                if (userResult.isSuccess()) {
                    User.setCurrentUser(userResult.getData());
                    EventBus.getDefault().post(new UserUpdateEvent());
                    callback.onModifyProfileSuccess(userResult.getData());
                } else {
                    callback.onModifyProfileFailure(userResult.getCode(), userResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onModifyProfileError(error);
            }
        });
    }

    /**
     * 设置位置
     */
    public static void updateLocation(int user_id, String longitude, String latitude, final ModifyProfileCallback callback) {
        // Unlike the profile updates, success here neither replaces the current user nor posts
        // UserUpdateEvent. The user id comes from the caller, not from the current user.
        ApiClient.getApi().update(user_id, longitude, latitude, new Callback<Result<User>>() {
            @Override
            public void success(Result<User> userResult, Response response) {
                if (userResult.isSuccess()) {
                     callback.onModifyProfileSuccess(userResult.getData());
                } else {
                    callback.onModifyProfileFailure(userResult.getCode(), userResult.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onModifyProfileError(error);
            }
        });
    }

    /**
     * Asks the server to send an SMS to the phone. Only the outcome is reported, and no local
     * state changes.
     */
    public static void validate_sms(String phone, final ValidateSmsCallback callback) {
        ApiClient.getApi().validate_sms(phone, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onValidateSmsSuccess();
                } else {
                    callback.onValidateSmsFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onValidateSmsError(error);
            }
        });
    }

    /**
     * Resets the password using the SMS code. Unlike changePassword, it does not update the
     * password saved in AppConfig.
     */
    public static void forgetPassword(String phone, String passwordCode, String password, final ResetPasswordCallback callback) {
        ApiClient.getApi().forget_password(phone, passwordCode, password, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    callback.onResetPasswordSuccess();
                } else {
                    callback.onResetPasswordFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onResetPasswordError(error);
            }
        });
    }

    public static void changePassword(String password, final String newPassword, final ChangePasswordCallback callback) {
        // The id comes from the current user, so this call relies on someone being logged in. The
        // old and new passwords are both sent.
        int user_id = User.getCurrentId();
        ApiClient.getApi().change_password(user_id, password, newPassword, new Callback<Result>() {
            @Override
            public void success(Result result, Response response) {
                if (result.isSuccess()) {
                    // Saving the new password keeps loginInBackground working with the changed
                    // credentials.
                    AppConfig.setPassword(newPassword);
                    callback.onChangePasswordSuccess();
                } else {
                    callback.onChangePasswordFailure(result.getCode(), result.getMsg());
                }
            }

            @Override
            public void failure(RetrofitError error) {
                callback.onChangePasswordError(error);
            }
        });
    }

    public static interface ValidateSmsCallback {
        void onValidateSmsSuccess();

        void onValidateSmsFailure(int errorCode, String errorMessage);

        void onValidateSmsError(Exception error);
    }

    public static interface ResetPasswordCallback {
        void onResetPasswordSuccess();

        void onResetPasswordFailure(int errorCode, String errorMessage);

        void onResetPasswordError(Exception error);
    }

    /**
     * Shared by modifyProfile, modifyProfileNoAvatar and updateLocation. A failure code of -1
     * comes from an empty token or a failed avatar upload, not from the server.
     */
    public interface ModifyProfileCallback {
        void onModifyProfileSuccess(User userInfo);

        void onModifyProfileFailure(int errorCode, String errorMessage);

        void onModifyProfileError(Exception error);
    }

    public interface GetUserInfoCallback {
        void onGetUserInfoSuccess(User userInfo);

        void onGetUserInfoFailure(int errorCode, String errorMessage);

        void onGetUserInfoError(Exception error);
    }

    public static interface LogoutCallback {
        void onLogoutSuccess();

        void onLogoutFailure(int errorCode, String errorMessage);

        void onLogoutError(Exception error);
    }

    /**
     * onLoginFailure carries either the server's code and message or code 0 from loginInBackground
     * when no credentials are saved. onLoginError receives the RetrofitError.
     */
    public static interface LoginCallback {
        void onLoginSuccess(User user);

        void onLoginFailure(int errorCode, String errorMessage);

        void onLoginError(Exception error);
    }

    /**
     * Every method is empty, so a subclass can override only the outcomes it cares about and
     * ignore the rest.
     */
    public static class SimpleLoginCallback implements LoginCallback {

        @Override
        public void onLoginSuccess(User user) {

        }

        @Override
        public void onLoginFailure(int errorCode, String errorMessage) {

        }

        @Override
        public void onLoginError(Exception error) {

        }
    }

    /**
     * These outcomes also cover the automatic login that follows a successful registration.
     */
    public interface SignUpCallback {

        void onSignUpSuccess(User user);

        void onSignUpFailure(int errorCode, String errorMessage);

        void onSignUpError(Exception error);
    }

    /**
     * On success, the new password has already been saved to AppConfig before
     * onChangePasswordSuccess runs.
     */
    public interface ChangePasswordCallback {
        void onChangePasswordSuccess();

        void onChangePasswordFailure(int errorCode, String errorMessage);

        void onChangePasswordError(Exception error);
    }
}
