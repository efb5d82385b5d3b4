/*
 * Wraps the inherited preference helpers in typed, fixed-key getters and setters for the stored
 * login, location, city and school values, and looks up this app's package info. Each getter
 * supplies its own default for a key that was never written, and isFirstStart both reads and
 * clears a flag keyed by version code.
 */
package cn.ixnolin.student;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

import cn.blankapp.util.PreferenceUtils;

public class AppConfig extends PreferenceUtils {

    public static final boolean UM_ANALYTICS = true;

    public static final boolean PINGXX_LIVE = true;

    public static final boolean D = false;

    /**
     * Looks up this app's own package; if the lookup throws, an empty PackageInfo is returned
     * instead of null, so callers can read versionCode without a null check.
     */
    public static PackageInfo getPackageInfo() {
        PackageInfo pi = null;
        try {
            PackageManager pm = getContext().getPackageManager();
            pi = pm.getPackageInfo(getContext().getPackageName(), 0);
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace(System.err);
        }

        if (pi == null) pi = new PackageInfo();
        return pi;
    }

    /**
     * Formatted with the version code, e.g. versionCode 2 gives first_start_ver_2, so each new
     * version code gets a fresh flag.
     */
    private static final String KEY_FIRST_START = "first_start_ver_%d";

    public static boolean isFirstStart() {
        String key = String.format(KEY_FIRST_START, getPackageInfo().versionCode);
        boolean isFirstStart = getBoolean(key, true);
        // Writing false right after the read makes this true only on the first call per version
        // code; every later call, even in the same run, returns false, so callers must call it
        // once and keep the result.
        putBoolean(key, false);
        return isFirstStart;
    }

    public static String getUsername() {
        return getString("username", "");
    }

    public static void setUsername(String username) {
        putString("username", username);
    }

    public static String getPassword() {
        return getString("password", "");
    }

    public static void setPassword(String password) {
        putString("password", password);
    }


    public static void setLongitute(String longitute) {
        putString("longitute", longitute);
    }

    public static String getLongitute() {
        return getString("longitute", "0");
    }

    public static String getLatitude() {
        return getString("latitude", "0");
    }

    public static void setLatitude(String latitude) {
        putString("latitude", latitude);
    }

    public static void setCityPart(String cityPart) {
        putString("city_part", cityPart);
    }

    public static String getCityPart() {
        return getString("city_part", "");
    }

    public static void setProductCity(String cityNum) {
        putString("product_city", cityNum);
    }

    public static String getProductCity() {
        return getString("product_city", "");
    }


    public static void setSchoolId(int schoolId) {
        putInt("school_id", schoolId);
    }

    /**
     * -1 is returned when no school id has been stored.
     */
    public static int getSchoolId() {
        return getInt("school_id", -1);
    }

    public static void setSchoolName(String schoolName) {
        putString("school_name", schoolName);
    }

    public static String getSchoolName() {
        return getString("school_name", "");
    }


}
