/*
 * Builds one shared Retrofit adapter over OkHttp, pointed at BuildConfig.API_BASE_URL, and keeps
 * the session cookie in preferences through AppConfig. An interceptor adds the cookie and app/OS
 * headers to each call made through getApi.
 */
package cn.ixnolin.student.api;

import android.os.Build;
import android.text.TextUtils;

import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.BuildConfig;

import com.squareup.okhttp.OkHttpClient;

import retrofit.RequestInterceptor;
import retrofit.RestAdapter;
import retrofit.client.OkClient;

public class ApiClient {
    private static final String TAG = ApiClient.class.getSimpleName();

    /**
     * Reads the cookie on every request, so a setCookie call takes effect on the next request
     * without rebuilding the adapter; an empty stored cookie means no Cookie header is sent.
     */
    private static final RequestInterceptor COOKIES_REQUEST_INTERCEPTOR = new RequestInterceptor() {
        @Override
        public void intercept(RequestFacade request) {
            if (!TextUtils.isEmpty(getCookie())) {
                request.addHeader("Cookie", getCookie());
            }
            request.addHeader("MM-App-OS", "Android");
            request.addHeader("MM-App-OSVer", String.valueOf(Build.VERSION.SDK_INT));
            request.addHeader("MM-App-Version", String.valueOf(BuildConfig.VERSION_CODE));
        }
    };

    private static ApiClientImpl api;

    static {
        RestAdapter.Builder restAdapter = new RestAdapter.Builder()
                .setEndpoint(BuildConfig.API_BASE_URL)
                .setClient(new OkClient(new OkHttpClient()))
                .setRequestInterceptor(COOKIES_REQUEST_INTERCEPTOR);
        api = restAdapter.build().create(ApiClientImpl.class);
    }

    public static ApiClientImpl getApi() {
        return api;
    }

    public static String getCookie() {
        return AppConfig.getString("api_cookie", "");
    }

    /**
     * null is stored as an empty string, which getCookie returns and the interceptor treats as no
     * cookie.
     */
    public static void setCookie(String cookie) {
        AppConfig.putString("api_cookie", cookie == null ? "" : cookie);
    }
}
