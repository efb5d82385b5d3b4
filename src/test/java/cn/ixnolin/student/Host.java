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
}
