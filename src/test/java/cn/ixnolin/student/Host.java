package cn.ixnolin.student;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;

import java.lang.reflect.Field;
import java.net.ServerSocket;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.greenrobot.eventbus.EventBus;

import backend.StandInServer;
import cn.ixnolin.student.logic.UserLogic;

/**
 * The host's part under Robolectric: runs the stand-in server on loopback, starts the activities the
 * app asks for, and lets background work and the main looper run.
 */
public final class Host {

    private static int port;

    private Host() {
    }

    /**
     * Starts a fresh stand-in server; the app's base URL points at it (one port for the whole JVM).
     * Also gives the app a fresh default EventBus, as a new process would have: the screens of an
     * earlier test are never destroyed.
     */
    public static StandInServer startServer() throws Exception {
        Field bus = EventBus.class.getDeclaredField("defaultInstance");
        bus.setAccessible(true);
        bus.set(null, null);
        if (port == 0) {
            try (ServerSocket probe = new ServerSocket(0)) {
                port = probe.getLocalPort();
            }
        }
        StandInServer server = StandInServer.start(port);
        System.setProperty("student.api.base.url", server.baseUrl());
        return server;
    }

    /** Lets worker threads and the main looper run for about the given time of the app's clock. */
    public static void settle(long millis) {
        for (long done = 0; done <= millis; done += 50) {
            sleep(15);
            shadowOf(Looper.getMainLooper()).idleFor(java.time.Duration.ofMillis(50));
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the loopers until the condition holds, for at most ten seconds of real time. */
    public static boolean waitFor(Callable<Boolean> condition) {
        long end = System.nanoTime() + 10_000_000_000L;
        try {
            while (!condition.call()) {
                if (System.nanoTime() > end) return false;
                sleep(20);
                shadowOf(Looper.getMainLooper()).idle();
            }
            return true;
        } catch (Exception e) {
            throw new AssertionError(e);
        }
    }

    private static void sleep(long millis) {
        try {
            Thread.sleep(millis);
        } catch (InterruptedException e) {
            Thread.currentThread().interrupt();
        }
    }

    /** Logs in as the login screen does and waits until the app holds the user. */
    public static void login(String mobile, String password) {
        UserLogic.login(RuntimeEnvironment.getApplication(), mobile, password, new UserLogic.SimpleLoginCallback());
        if (!waitFor(UserLogic::isLogin)) throw new AssertionError("login failed: " + mobile);
    }

    /** The manifest's launcher activity, created, started and resumed. */
    public static Activity launch() {
        Application app = RuntimeEnvironment.getApplication();
        Intent intent = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        return start(intent);
    }

    /** Creates, starts and resumes the activity an intent names, as the system would. */
    @SuppressWarnings("unchecked")
    public static Activity start(Intent intent) {
        try {
            Class<? extends Activity> type = (Class<? extends Activity>)
                    Class.forName(intent.getComponent().getClassName());
            ActivityController<? extends Activity> controller = Robolectric.buildActivity(type, intent);
            controller.setup();
            shadowOf(Looper.getMainLooper()).idle();
            return controller.get();
        } catch (ClassNotFoundException e) {
            throw new AssertionError(e);
        }
    }

    /** Starts the next activity the app asked for, or returns null when it asked for none. */
    public static Activity next() {
        Intent intent = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        return intent == null ? null : start(intent);
    }

    /** The texts of the visible text views under a view, in layout order. */
    public static List<String> visibleTexts(View view) {
        List<String> texts = new ArrayList<>();
        collect(view, texts);
        return texts;
    }

    private static void collect(View view, List<String> texts) {
        if (!view.isShown()) return;
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            texts.add(((TextView) view).getText().toString());
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                collect(group.getChildAt(i), texts);
            }
        }
    }

    /**
     * Hands a pay screen the Ping++ answer as the SDK would (its own onActivityResult); the
     * stand-in only ever answers "fail", so a test delivers "success" itself.
     */
    public static void payResult(Activity activity, String payResult) {
        Intent data = new Intent().putExtra("pay_result", payResult);
        try {
            java.lang.reflect.Method m = activity.getClass().getDeclaredMethod("onActivityResult", int.class, int.class, Intent.class);
            m.setAccessible(true);
            m.invoke(activity, com.pingplusplus.android.Pingpp.REQUEST_CODE_PAYMENT, Activity.RESULT_OK, data);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
        shadowOf(Looper.getMainLooper()).idle();
    }

    /**
     * Gives the device a media store for camera intents. Starting ACTION_IMAGE_CAPTURE with a
     * file:// output makes Android (for this app's old targetSdk) ask the media store to scan the
     * file and puts the scanned item's URI in its place; Robolectric has none, so the start would
     * fail. This one answers with the file's own URI, so the output stays the file, which the test
     * then writes as the camera would.
     */
    public static void mediaStore() {
        Robolectric.setupContentProvider(MediaStoreStandIn.class, android.provider.MediaStore.AUTHORITY);
    }

    public static class MediaStoreStandIn extends android.content.ContentProvider {
        @Override
        public boolean onCreate() {
            return true;
        }

        @Override
        public android.os.Bundle call(String method, String arg, android.os.Bundle extras) {
            android.os.Bundle out = new android.os.Bundle();
            out.putParcelable(Intent.EXTRA_STREAM, android.net.Uri.fromFile(new java.io.File(arg)));
            return out;
        }

        @Override
        public android.database.Cursor query(android.net.Uri uri, String[] projection, String selection, String[] args, String order) {
            return null;
        }

        @Override
        public String getType(android.net.Uri uri) {
            return null;
        }

        @Override
        public android.net.Uri insert(android.net.Uri uri, android.content.ContentValues values) {
            return null;
        }

        @Override
        public int delete(android.net.Uri uri, String selection, String[] args) {
            return 0;
        }

        @Override
        public int update(android.net.Uri uri, android.content.ContentValues values, String selection, String[] args) {
            return 0;
        }
    }

    /** The view of the activity's first fragment of a type, or null (e.g. a home tab's page). */
    public static View fragmentView(android.support.v4.app.FragmentActivity activity, Class<?> type) {
        for (android.support.v4.app.Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) return fragment.getView();
        }
        return null;
    }

    /** A new account, registered and logged in as the sign-up screen does it, not signed up for a course. */
    public static void newUser(StandInServer server, String mobile) {
        UserLogic.validate_sms(mobile, quiet(UserLogic.ValidateSmsCallback.class));
        if (!waitFor(() -> server.smsCode(mobile) != null)) throw new AssertionError("no SMS code for " + mobile);
        UserLogic.signUp(RuntimeEnvironment.getApplication(), "王五", mobile, "123456", server.smsCode(mobile), 1,
                quiet(UserLogic.SignUpCallback.class));
        if (!waitFor(UserLogic::isLogin)) throw new AssertionError("sign-up failed: " + mobile);
    }

    /** a callback that does nothing */
    @SuppressWarnings("unchecked")
    public static <T> T quiet(Class<T> callback) {
        return (T) java.lang.reflect.Proxy.newProxyInstance(callback.getClassLoader(), new Class<?>[]{callback}, (p, m, a) -> null);
    }

    /**
     * Books hours of a teacher at his first field for the logged-in user, as the booking screen
     * sends it (theme T01), e.g. bookLesson(1, "2016-03-02", "10:00", 2); the order made.
     */
    public static cn.ixnolin.student.model.Order bookLesson(int teacherId, String date, String time, int quantity) {
        final cn.ixnolin.student.model.Order[] made = new cn.ixnolin.student.model.Order[1];
        cn.ixnolin.student.logic.OrderLogic.addOrder(teacherId, date, time, quantity, teacherId == 3 ? 2 : 1, "", "", "", "T01", 0,
                new cn.ixnolin.student.logic.OrderLogic.AddOrderCallback() {
                    public void onAddOrderSuccess(cn.ixnolin.student.model.Order order) { made[0] = order; }
                    public void onAddOrderFailure(int code, String message) { throw new AssertionError(message); }
                    public void onAddOrderError(Exception e) { throw new AssertionError(e); }
                });
        if (!waitFor(() -> made[0] != null)) throw new AssertionError("no order");
        return made[0];
    }

    /**
     * Sets the creation time of an order on the stand-in server to the given seconds before now,
     * as if it had been made then (a test-only reach into the server's rows).
     */
    public static void orderMadeAgo(StandInServer server, int orderId, long seconds) {
        java.text.SimpleDateFormat format = new java.text.SimpleDateFormat("yyyy-MM-dd'T'HH:mm:ss.SSSZ", java.util.Locale.US);
        onServer(server, "orders", rows -> {
            for (com.alibaba.fastjson.JSONObject order : rows) {
                if (order.getIntValue("id") != orderId) continue;
                order.put("created_at", format.format(new java.util.Date(System.currentTimeMillis() - seconds * 1000L)));
            }
        });
    }

    /** changes the rows of a table on the stand-in server, as the school would (a test-only reach) */
    @SuppressWarnings("unchecked")
    public static void onServer(StandInServer server, String table, java.util.function.Consumer<List<com.alibaba.fastjson.JSONObject>> change) {
        try {
            Field backend = StandInServer.class.getDeclaredField("backend");
            backend.setAccessible(true);
            Object state = backend.get(server);
            Field db = state.getClass().getDeclaredField("db");
            db.setAccessible(true);
            synchronized (state) {
                change.accept(((java.util.Map<String, List<com.alibaba.fastjson.JSONObject>>) db.get(state)).get(table));
            }
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
