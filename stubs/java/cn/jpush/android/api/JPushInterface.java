package cn.jpush.android.api;

import android.app.Activity;
import android.content.Context;
import android.util.Log;

import java.util.Collections;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the JPush push SDK's JPushInterface (not served by any registry). No push service
 * runs here: a push is a broadcast with the SDK's own action and extra names below, which reaches
 * the app's receiver as a real push would. The alias and tags the app registers are kept, so a
 * test can read them; the page statistics calls only log.
 */
public class JPushInterface {

    private static final String TAG = "JPushInterface";

    public static final String ACTION_MESSAGE_RECEIVED = "cn.jpush.android.intent.MESSAGE_RECEIVED";
    public static final String ACTION_NOTIFICATION_RECEIVED = "cn.jpush.android.intent.NOTIFICATION_RECEIVED";
    public static final String ACTION_NOTIFICATION_OPENED = "cn.jpush.android.intent.NOTIFICATION_OPENED";

    /** the title of a custom message */
    public static final String EXTRA_TITLE = "cn.jpush.android.TITLE";
    /** the text of a custom message */
    public static final String EXTRA_MESSAGE = "cn.jpush.android.MESSAGE";
    /** the extra fields of a message or notification, as a JSON string */
    public static final String EXTRA_EXTRA = "cn.jpush.android.EXTRA";
    /** the title of a notification */
    public static final String EXTRA_NOTIFICATION_TITLE = "cn.jpush.android.NOTIFICATION_CONTENT_TITLE";
    /** the text of a notification */
    public static final String EXTRA_ALERT = "cn.jpush.android.ALERT";

    private static String alias;
    private static Set<String> tags = Collections.emptySet();

    public static void onResume(Activity activity) {
        Log.d(TAG, "onResume " + activity.getClass().getSimpleName());
    }

    public static void onPause(Activity activity) {
        Log.d(TAG, "onPause " + activity.getClass().getSimpleName());
    }

    public static void onFragmentResume(Context context, String fragmentName) {
        Log.d(TAG, "onFragmentResume " + fragmentName);
    }

    public static void onFragmentPause(Context context, String fragmentName) {
        Log.d(TAG, "onFragmentPause " + fragmentName);
    }

    /**
     * Registers the device under an alias and tags, which the push server would address.
     */
    public static synchronized void setAliasAndTags(Context context, String alias, Set<String> tags) {
        JPushInterface.alias = alias;
        JPushInterface.tags = tags == null ? Collections.<String>emptySet() : new HashSet<>(tags);
        Log.d(TAG, "alias " + alias + ", tags " + JPushInterface.tags);
    }

    /** the alias last registered, or null */
    public static synchronized String getAlias() {
        return alias;
    }

    /** the tags last registered */
    public static synchronized Set<String> getTags() {
        return Collections.unmodifiableSet(tags);
    }
}
