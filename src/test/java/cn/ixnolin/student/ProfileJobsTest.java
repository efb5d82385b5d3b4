/*
 * Robolectric tests drive the home screen's "me" tab, the profile form with album and camera
 * avatar picks, the about and customer service screens, and the feedback form, against a server
 * started before each test and stopped after it. Most tests log in through Host, open a screen,
 * click views by id, and then check the next started intent, a toast, a field error, or the colour
 * drawn at a view's centre. Avatars are written as one-colour PNG files, and NATIVE graphics mode
 * makes drawing produce real pixels, so a loaded picture can be recognised by its middle pixel.
 * All tests share the application's queue of started intents, and each read through started()
 * removes one entry.
 */
package cn.ixnolin.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Environment;
import android.provider.MediaStore;
import android.support.v4.app.DialogFragment;
import android.support.v7.app.AlertDialog;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.PrintStream;
import java.util.LinkedHashMap;
import java.util.Map;

import backend.StandInServer;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.AboutActivity;
import cn.ixnolin.student.ui.AwardRecommendActivity;
import cn.ixnolin.student.ui.BrowserActivity;
import cn.ixnolin.student.ui.CustomerServiceActivity;
import cn.ixnolin.student.ui.FAQsActivity;
import cn.ixnolin.student.ui.FeedbackActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.ModifyProfileActivity;
import cn.ixnolin.student.ui.MyCouponsActivity;
import cn.ixnolin.student.ui.MyOrderActivity;
import cn.ixnolin.student.ui.MyTweetActivity;
import cn.ixnolin.student.ui.SchoolSelectActivity;
import cn.ixnolin.student.ui.SettingsActivity;
import cn.ixnolin.student.ui.fragment.HomeTabMeFragment;

/** The "me" tab, profile editing, about and customer service, feedback. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class ProfileJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Reassigned in every setUp, so each test talks to its own freshly started server.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // Stopping here means no server outlives its test, even when the test failed.
        server.stop();
    }

    private Intent started() {
        // Takes the next intent off the application's queue, which shrinks it by one; it returns
        // null once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    /** the "me" tab of a logged-in user's home screen */
    private View meTab(String mobile) {
        // Every account used in these tests logs in with the same password.
        Host.login(mobile, "123456");
        HomeActivity home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(2).performClick();
        // After the third tab is clicked, the loop below drains whatever the home screen started,
        // so later checks only see the intents their own clicks cause.
        Host.settle(300);
        while (started() != null) ;
        // Returns the root view of the HomeTabMeFragment that Host finds inside the home activity.
        return Host.fragmentView(home, HomeTabMeFragment.class);
    }

    /** a picture file of one colour */
    private static File picture(File file, int color) throws Exception {
        // The pictures directory or the camera's output directory may not exist yet; the result is
        // ignored, so an existing directory is fine.
        file.getParentFile().mkdirs();
        // eraseColor fills all 64x64 pixels, so any pixel read back from the file gives the
        // colour, e.g. 0xFF3366CC.
        Bitmap bitmap = Bitmap.createBitmap(64, 64, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(color);
        try (FileOutputStream out = new FileOutputStream(file)) {
            // PNG is lossless, so the colour survives exactly; the quality value is ignored for
            // PNG.
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    /** the colour at the middle of a view as drawn */
    private static int middle(View view) {
        // The bitmap takes the view's laid-out size; a view that has not been laid out has width
        // 0, and createBitmap then throws.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.ARGB_8888);
        view.draw(new Canvas(bitmap));
        // For a 64-wide, 64-high view this reads pixel (32, 32).
        return bitmap.getPixel(view.getWidth() / 2, view.getHeight() / 2);
    }

    /** whether a view comes to show the colour in its middle (pictures load in the background) */
    private static boolean shows(final View view, final int color) {
        // Each check first calls Host.settle(100) so the background load can deliver, then
        // compares the middle pixel exactly, alpha included.
        return Host.waitFor(() -> {
            Host.settle(100);
            return middle(view) == color;
        });
    }

    /**
     * Throws ClassCastException if the id does not belong to an EditText.
     */
    private static void type(Activity activity, int id, String text) {
        ((EditText) activity.findViewById(id)).setText(text);
    }

    /** taps the photo picker's entry on the profile form */
    private void pick(ModifyProfileActivity form, int entry) {
        form.findViewById(R.id.avatar).performClick();
        // The picker is a dialog fragment, so the test lets pending work run before it looks the
        // fragment up by its "pick_photo" tag.
        Host.settle(100);
        DialogFragment picker = (DialogFragment) form.getSupportFragmentManager().findFragmentByTag("pick_photo");
        // entry is a view id inside the picker's dialog: R.id.pick_by_album or R.id.pick_by_camera
        // in these tests.
        picker.getDialog().findViewById(entry).performClick();
    }

    /** the first view of a type under a view */
    @SuppressWarnings("unchecked")
    private static <T extends View> T find(View view, Class<T> type) {
        // Depth-first and in child order, starting with the view itself; the first match wins, and
        // a tree without one gives null.
        if (type.isInstance(view)) return (T) view;
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                T found = find(((ViewGroup) view).getChildAt(i), type);
                if (found != null) return found;
            }
        }
        return null;
    }

    @Test
    public void meTabShowsAvatarNameHoursAndSubjectMarkAndEachEntryOpensItsScreen() {
        final View me = meTab("13800138001");
        assertEquals("小李", ((TextView) me.findViewById(R.id.name)).getText().toString());
        // The expected hours come from the logged-in user's record, so the test holds whatever the
        // server returned.
        assertEquals("已学" + User.getCurrentUser().getHas_hour() + "学时",
                ((TextView) me.findViewById(R.id.learning_hour)).getText().toString());
        ImageView subject = me.findViewById(R.id.subject);
        assertTrue(subject.isShown());
        // This account's status gives the first subject mark.
        assertEquals(R.mipmap.ic_subject_1, shadowOf(subject.getDrawable()).getCreatedFromResId());
        // The avatar this account has on the server must draw as that colour in the tab.
        assertTrue(shows(me.findViewById(R.id.avatar), 0xFFDB7093));
        // The mobile number must not show up in any log line under the fragment's tag.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag(HomeTabMeFragment.TAG)) {
            assertFalse(item.msg, item.msg.contains("13800138001"));
        }

        // Keyed by view id because several entries open the same activity; LinkedHashMap keeps the
        // click order as listed.
        Map<Integer, Class<?>> entries = new LinkedHashMap<>();
        entries.put(R.id.avatar, ModifyProfileActivity.class);
        entries.put(R.id.my_feedback, FeedbackActivity.class);
        entries.put(R.id.my_question, FAQsActivity.class);
        entries.put(R.id.my_orders, MyOrderActivity.class);
        entries.put(R.id.sign_up_orders, MyOrderActivity.class);
        entries.put(R.id.my_tweet, MyTweetActivity.class);
        entries.put(R.id.study_progress, BrowserActivity.class);
        entries.put(R.id.my_coin, BrowserActivity.class);
        entries.put(R.id.award_recommend, AwardRecommendActivity.class);
        entries.put(R.id.no_signup_my_coupons, MyCouponsActivity.class);
        entries.put(R.id.to_sign_up, SchoolSelectActivity.class);
        for (Map.Entry<Integer, Class<?>> entry : entries.entrySet()) {
            me.findViewById(entry.getKey()).performClick();
            // started() takes one intent per click, so each assertion sees only that click's
            // intent; a click that starts nothing gives null and a NullPointerException.
            assertEquals(entry.getValue().getName(), started().getComponent().getClassName());
        }
        // The settings action lives in the menu of the activity hosting the tab, not in the
        // fragment's view.
        shadowOf((Activity) me.getContext()).clickMenuItem(R.id.action_settings);
        assertEquals(SettingsActivity.class.getName(), started().getComponent().getClassName());
    }

    /** sets a user's status on the stand-in server, as the school does */
    private void statusOnServer(int userId, int status) {
        // Only the row whose id matches gets the new status_flag; if no row matches, nothing
        // changes.
        Host.onServer(server, "users", rows -> {
            for (com.alibaba.fastjson.JSONObject user : rows) {
                if (user.getIntValue("id") == userId) user.put("status_flag", status);
            }
        });
    }

    @Test
    public void meTabShowsTheSubjectMarkOnceANewStudentMovesOnToASubject() throws Exception {
        // A newly created account has no subject yet, so the mark starts hidden.
        Host.newUser(server, "13700137019");
        final View me = meTab("13700137019");
        assertFalse(me.findViewById(R.id.subject).isShown());
        // The change is made on the server only; the app's copy of the user still has the old
        // status.
        statusOnServer(User.getCurrentId(), 6);
        User user = User.getCurrentUser();
        // Sends the current fields back unchanged; the reply to the save is what brings status 6
        // into the app's current user.
        UserLogic.modifyProfileNoAvatar(user.getName(), user.getNickname(), user.getSex(), user.getAddress(),
                Host.quiet(UserLogic.ModifyProfileCallback.class));
        assertTrue(Host.waitFor(() -> User.getCurrentUser().getStatus_flag() == 6));
        // Gives the tab time to redraw after the user record changes.
        Host.settle(100);
        ImageView subject = me.findViewById(R.id.subject);
        assertTrue(subject.isShown());
        // Status 6 maps to the second subject mark.
        assertEquals(R.mipmap.ic_subject_2, shadowOf(subject.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void profileEditSavesTheFieldsAndANewAvatarFromTheAlbumShowsFromItsUploadedUrl() throws Exception {
        // Written before the tab opens so the album selector can list it.
        picture(new File(Environment.getExternalStoragePublicDirectory(Environment.DIRECTORY_PICTURES), "me.png"), 0xFF3366CC);
        final View me = meTab("13800138000");
        me.findViewById(R.id.avatar).performClick();
        final ModifyProfileActivity form = (ModifyProfileActivity) Host.next();
        type(form, R.id.name, "张三丰");
        // An empty nickname must block the first save below.
        type(form, R.id.nick_name, "");
        type(form, R.id.mail_address, "深圳市福田区");
        form.findViewById(R.id.gender).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getListView().performItemClick(null, 1, 0);
        form.findViewById(R.id.sure).performClick();
        // The form stays open with this error, and the correct nickname is typed afterwards.
        assertEquals("请输入昵称", ((EditText) form.findViewById(R.id.nick_name)).getError().toString());
        type(form, R.id.nick_name, "三丰");

        pick(form, R.id.pick_by_album);
        // peek leaves the intent queued so Host.next can start the selector; the same intent
        // object is then used to deliver the result.
        Intent album = shadowOf(app).peekNextStartedActivity();
        Activity selector = Host.next();
        // Picks the first row of the selector's list.
        find(selector.getWindow().getDecorView(), ListView.class).performItemClick(null, 0, 0);
        // Hands the selector's result code and data back to the form as the answer to the album
        // request.
        shadowOf(form).receiveResult(album, shadowOf(selector).getResultCode(), shadowOf(selector).getResultIntent());
        // The form shows the picked picture before anything is uploaded.
        assertTrue(shows(form.findViewById(R.id.avatar), 0xFF3366CC));

        form.findViewById(R.id.sure).performClick();
        assertTrue(Host.waitFor(form::isFinishing));
        assertEquals("修改资料成功", ShadowToast.getTextOfLatestToast());
        User user = User.getCurrentUser();
        assertEquals("张三丰 三丰 深圳市福田区", user.getName() + " " + user.getNickname() + " " + user.getAddress());
        assertNotEquals(1, user.getSex());
        // The avatar URL must point into the server's avatar files, which proves the picture was
        // uploaded and is not kept as a local path.
        assertTrue(user.getAvatar_url(), user.getAvatar_url().startsWith(server.baseUrl() + "/files/avatar/a_"));
        // The tab shows the nickname, not the full name.
        assertEquals("三丰", ((TextView) me.findViewById(R.id.name)).getText().toString());
        // The tab loads the new avatar from the uploaded URL.
        assertTrue(shows(me.findViewById(R.id.avatar), 0xFF3366CC));
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheNewAvatarOnTheForm() throws Exception {
        // Host sets up the media store before the camera pick.
        Host.mediaStore();
        Host.login("13800138000", "123456");
        final ModifyProfileActivity form = (ModifyProfileActivity) Host.start(new Intent(app, ModifyProfileActivity.class));
        pick(form, R.id.pick_by_camera);
        Intent camera = started();
        assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
        Uri output = camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Acts as the camera: it writes the photo at the output URI the form chose.
        picture(new File(output.getPath()), 0xFF11AA44);
        // The result data is null, so the form has to read the photo from the output URI it chose
        // itself.
        shadowOf(form).receiveResult(camera, Activity.RESULT_OK, null);
        assertTrue(shows(form.findViewById(R.id.avatar), 0xFF11AA44));
    }

    @Test
    public void aPhotoFromTheCameraBecomesTheAvatarAlsoWhenTheFormWasRecreatedMeanwhile() throws Exception {
        Host.mediaStore();
        Host.login("13800138000", "123456");
        ActivityController<ModifyProfileActivity> controller = Robolectric.buildActivity(ModifyProfileActivity.class).setup();
        pick(controller.get(), R.id.pick_by_camera);
        // The request code is read with peek before started() removes the intent.
        int request = shadowOf(controller.get()).peekNextStartedActivityForResult().requestCode;
        Uri output = started().getParcelableExtra(MediaStore.EXTRA_OUTPUT);
        // Recreation swaps in a new form instance, which must still know the output path in order
        // to handle the result.
        controller.recreate();
        picture(new File(output.getPath()), 0xFF11AA44);
        // The result goes to the recreated instance, again with null data.
        shadowOf(controller.get()).callOnActivityResult(request, Activity.RESULT_OK, null);
        assertTrue(shows(controller.get().findViewById(R.id.avatar), 0xFF11AA44));
    }

    @Test
    public void aboutShowsTheVersionAndCustomerServiceCallsTheServiceNumber() {
        Host.login("13800138000", "123456");
        SettingsActivity settings = (SettingsActivity) Host.start(new Intent(app, SettingsActivity.class));
        settings.findViewById(R.id.about_us).performClick();
        AboutActivity about = (AboutActivity) Host.next();
        // The version text must match exactly.
        assertEquals("v1.0.1", ((TextView) about.findViewById(R.id.version_name)).getText().toString());

        settings.findViewById(R.id.customer_service).performClick();
        CustomerServiceActivity service = (CustomerServiceActivity) Host.next();
        service.findViewById(R.id.call).performClick();
        Host.settle(100);
        DialogFragment confirm = (DialogFragment) service.getSupportFragmentManager().findFragmentByTag("contact_phone");
        // The first call button only opens the "contact_phone" confirmation; the call is started
        // by the dialog's own call button.
        confirm.getDialog().findViewById(R.id.call).performClick();
        Intent call = started();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:400-800-1234", call.getDataString());
    }

    @Test
    public void customerServiceCallsTheServiceNumberAlsoAfterTheScreenTurns() {
        // No login here: the service screen works without a user.
        ActivityController<CustomerServiceActivity> controller = Robolectric.buildActivity(CustomerServiceActivity.class).setup();
        controller.get().findViewById(R.id.call).performClick();
        Host.settle(100);
        // The confirmation dialog is rebuilt along with the activity, and its service time and
        // call button must still work.
        controller.recreate();
        Host.settle(100);
        DialogFragment confirm = (DialogFragment) controller.get().getSupportFragmentManager().findFragmentByTag("contact_phone");
        assertTrue(confirm.getDialog().findViewById(R.id.service_time).isShown());
        confirm.getDialog().findViewById(R.id.call).performClick();
        assertEquals("tel:400-800-1234", started().getDataString());
    }

    @Test
    public void feedbackRefusesAnEmptyTextAndSendsTheText() {
        Host.login("13800138000", "123456");
        FeedbackActivity feedback = (FeedbackActivity) Host.start(new Intent(app, FeedbackActivity.class));
        shadowOf(feedback).clickMenuItem(R.id.action_ok);
        assertEquals("请输入反馈内容", ((EditText) feedback.findViewById(R.id.content)).getError().toString());
        // An empty text shows the error and keeps the screen open.
        assertFalse(feedback.isFinishing());

        PrintStream out = System.out;
        ByteArrayOutputStream log = new ByteArrayOutputStream();
        // Standard output is captured while the text is sent, so the check below can read what was
        // printed.
        System.setOut(new PrintStream(log, true));
        try {
            type(feedback, R.id.content, "练车时间希望多一些");
            shadowOf(feedback).clickMenuItem(R.id.action_ok);
            assertTrue(Host.waitFor(feedback::isFinishing));
        } finally {
            // Restored in finally, so a failed assertion does not leave standard output redirected
            // for later tests.
            System.setOut(out);
        }
        assertEquals("反馈成功！", ShadowToast.getTextOfLatestToast());
        // A printed line of "feedback: " followed by the text proves the typed text was sent.
        assertTrue(log.toString(), log.toString().contains("feedback: 练车时间希望多一些"));
    }
}
