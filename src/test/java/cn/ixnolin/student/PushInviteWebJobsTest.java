/*
 * Robolectric tests cover how the app handles JPush broadcasts, the push alias and tags set on
 * login, the invite screen's sharing, and the web pages opened from the "me" tab. A push shows a
 * dialog when the app is in front, a notification when it is not, and either opens the order or
 * shows a toast depending on its type. Before each test a server starts and the task list is
 * emptied, so the app counts as being in the background until a test calls inFront(true). Pushes
 * are built as a JSON extra on a broadcast whose category is the app's package. Web pages are
 * checked by their action bar title and by the WebView's last loaded URL.
 */
package cn.ixnolin.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.AlertDialog;
import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.ComponentName;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.Collections;
import java.util.HashSet;

import backend.StandInServer;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.ui.AwardRecommendActivity;
import cn.ixnolin.student.ui.BrowserActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.JPushDialogActivity;
import cn.ixnolin.student.ui.LoginActivity;
import cn.ixnolin.student.ui.OrderDetailActivity;
import cn.jpush.android.api.JPushInterface;

/** Push messages, inviting friends, web pages. */
@RunWith(RobolectricTestRunner.class)
public class PushInviteWebJobsTest {

    /** the web pages' token of user 1: md5("120150607mm") */
    private static final String TOKEN_1 = "e51479b896eaadae88562ecf3396ecb6";

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
        // Every test starts with the app treated as being in the background.
        inFront(false);
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** what the system tells the receiver about the app's task */
    private void inFront(boolean front) {
        // A single task with HomeActivity on top means the app is in front; an empty list means it
        // is not.
        ActivityManager.RunningTaskInfo task = new ActivityManager.RunningTaskInfo();
        task.topActivity = new ComponentName(app, HomeActivity.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setTasks(front ? Arrays.asList(task) : Collections.<ActivityManager.RunningTaskInfo>emptyList());
    }

    /** a push as the JPush service broadcasts it to the app */
    private void push(String action, String type, String msg, int orderId) {
        // For example, type "order_remind", order 1 gives
        // {"type":"order_remind","msg":"...","order_id":1}.
        String extra = String.format("{\"type\":\"%s\",\"msg\":\"%s\",\"order_id\":%d}", type, msg, orderId);
        // The category is the package name, and the JSON goes under JPushInterface.EXTRA_EXTRA.
        app.sendBroadcast(new Intent(action).addCategory(app.getPackageName()).putExtra(JPushInterface.EXTRA_EXTRA, extra));
        // Lets the receiver handle the broadcast before the test checks anything.
        Host.settle(100);
    }

    /** the push dialog the app opened, with its text */
    private AlertDialog pushDialog(String msg) {
        // The dialog is shown by the next started activity, which must be JPushDialogActivity, and
        // its message must match exactly.
        Activity dialogHost = Host.next();
        assertTrue(dialogHost instanceof JPushDialogActivity);
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(msg, shadowOf(dialog).getMessage().toString());
        return dialog;
    }

    private HomeActivity home() {
        return (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
    }

    @Test
    public void orderPushInFrontOpensTheDialogWhoseOkOpensTheOrder() {
        Host.login("13800138000", "123456");
        home();
        inFront(true);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "order_remind", "您预约的学时明天开始", 1);

        pushDialog("您预约的学时明天开始").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Lets the work posted by the button click run, so the order screen's intent is queued.
        Host.settle(0);
        Intent order = shadowOf(app).getNextStartedActivity();
        assertEquals(OrderDetailActivity.class.getName(), order.getComponent().getClassName());
        // The push's order_id is passed on as extra_order_id.
        assertEquals(1, order.getIntExtra("extra_order_id", 0));
    }

    @Test
    public void examTipInFrontOnlyShowsItsTextAndATweetPushShowsTheNewMessageToast() {
        Host.login("13800138000", "123456");
        HomeActivity home = home();
        // Lets the home screen finish loading before the pushes arrive.
        Host.settle(500);
        inFront(true);
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "exam_tip", "明天科目一考试", 0);
        pushDialog("明天科目一考试").getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        Host.settle(0);
        // An exam tip's OK button starts nothing.
        assertNull(shadowOf(app).getNextStartedActivity());

        // Cleared so the toast waited for below can only come from the tweet push.
        ShadowToast.reset();
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "tweet_comment", "有人评论了你的动态", 0);
        assertTrue(Host.waitFor(() -> "您有新消息，请注意查收~".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(R.mipmap.ic_home_message_mention,
                shadowOf(home.mMessageBox.getDrawable()).getCreatedFromResId());
        // A tweet push starts no activity.
        assertNull(shadowOf(app).getNextStartedActivity());
    }

    @Test
    public void pushInBackgroundPostsANotificationThatBringsHomeWithTheMessageNewOrExisting() throws Exception {
        // With no task in front, the push posts a notification instead of opening a dialog.
        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "order_cancel", "您的订单已取消", 1);
        NotificationManager notifications = (NotificationManager) app.getSystemService(Context.NOTIFICATION_SERVICE);
        Notification shown = shadowOf(notifications).getAllNotifications().get(0);
        assertEquals("您的订单已取消", shadowOf(shown).getContentText().toString());
        shown.contentIntent.send();
        // a copy: the host hands on the pending intent's own object
        Intent tap = new Intent(shadowOf(app).getNextStartedActivity());
        // A fresh home activity started from the notification shows that push's dialog.
        ActivityController<HomeActivity> home = Robolectric.buildActivity(HomeActivity.class, tap).setup();
        Host.settle(100);
        pushDialog("您的订单已取消").dismiss();
        // Stopped so the next notification reaches an existing home, which gets it through
        // newIntent.
        home.pause().stop();

        push(JPushInterface.ACTION_MESSAGE_RECEIVED, "order_remind", "您预约的学时一小时后开始", 1);
        Notification second = null;
        // Picks the second notification by its text; if several match, the last one wins.
        for (Notification n : shadowOf(notifications).getAllNotifications()) {
            if ("您预约的学时一小时后开始".equals(shadowOf(n).getContentText().toString())) second = n;
        }
        second.contentIntent.send();
        // The existing home receives the new intent and shows the newer message.
        home.newIntent(new Intent(shadowOf(app).getNextStartedActivity())).restart().resume();
        Host.settle(100);
        pushDialog("您预约的学时一小时后开始").dismiss();
        home.pause().stop();

        // the first notification, still showing, opens its own message
        shown.contentIntent.send();
        home.newIntent(shadowOf(app).getNextStartedActivity()).restart().resume();
        Host.settle(100);
        // The first notification still opens its own message and not the latest, so each
        // notification's intent carries its own push.
        pushDialog("您的订单已取消");
    }

    @Test
    public void notificationOpenedFromThePushServiceBringsHomeWithTheMessage() {
        // A notification opened through the push service starts home directly, and home then shows
        // the message.
        push(JPushInterface.ACTION_NOTIFICATION_OPENED, "exam_tip", "明天科目二考试", 0);
        Activity home = Host.next();
        assertTrue(home instanceof HomeActivity);
        pushDialog("明天科目二考试");
    }

    @Test
    public void loginSetsThePushAliasAndTags() {
        Activity login = Host.start(new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.mobile)).setText("13800138000");
        ((EditText) login.findViewById(R.id.password)).setText("123456");
        login.findViewById(R.id.login).performClick();

        // The login runs in the background, so the test waits for it to finish before checking the
        // push settings.
        assertTrue(Host.waitFor(UserLogic::isLogin));
        assertEquals("user_1", JPushInterface.getAlias());
        // The tags are compared as a set, so their order does not matter.
        assertEquals(new HashSet<>(Arrays.asList("v_2", "city_0755", "sex_1", "pay_type_1", "exam_type_C1")),
                JPushInterface.getTags());
    }

    /** the "me" tab's entry, clicked, and the screen it opens */
    private Activity fromMe(int entry) {
        Host.login("13800138000", "123456");
        HomeActivity home = home();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(HomeActivity.TAB_ME);
        // An entry that is not visible fails here, before it is clicked.
        assertTrue(home.findViewById(entry).isShown());
        home.findViewById(entry).performClick();
        return Host.next();
    }

    private static void assertPage(Activity page, String title, String url) {
        assertTrue(page instanceof BrowserActivity);
        assertEquals(title, ((AppCompatActivity) page).getSupportActionBar().getTitle().toString());
        // The URL must match character for character, including the order of the query parameters.
        assertEquals(url, shadowOf((WebView) page.findViewById(R.id.website)).getLastLoadedUrl());
    }

    @Test
    public void inviteShowsTheCodeSharesToWechatHandsTheSmsTextOnAndOpensTheRecords() {
        Activity invite = fromMe(R.id.award_recommend);
        assertTrue(invite instanceof AwardRecommendActivity);
        // The invite code appears in the share text below.
        assertEquals("YQ1001", ((TextView) invite.findViewById(R.id.invite_code)).getText().toString());
        String text = "我在示例驾校学车，报名时填写我的邀请码YQ1001，立减100元！";

        invite.findViewById(R.id.wechat_invite).performClick();
        // The started intent wraps the share intent in EXTRA_INTENT, the way a chooser does.
        Intent share = shadowOf(app).getNextStartedActivity().getParcelableExtra(Intent.EXTRA_INTENT);
        // WeChat gets the text, then a space, then the invite link carrying the code.
        assertEquals(text + " https://www.drivingschool.example/m/invite?code=YQ1001", share.getStringExtra(Intent.EXTRA_TEXT));
        // The success toast appears straight after the share is started.
        assertEquals("邀请成功", ShadowToast.getTextOfLatestToast());

        invite.findViewById(R.id.sms_invite).performClick();
        Intent sms = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_SEND, sms.getAction());
        // The SMS share gets the same text without the link.
        assertEquals(text, sms.getStringExtra(Intent.EXTRA_TEXT));

        invite.findViewById(R.id.recommend_record).performClick();
        // The records page gets user id 1, the user's token and rule=show.
        assertPage(Host.next(), "推荐记录", "https://school.example/m/score_record?user_id=1&token=" + TOKEN_1 + "&rule=show");
    }

    @Test
    public void studyProgressOpensItsWebPage() {
        assertPage(fromMe(R.id.study_progress), "学习进度",
                "https://www.drivingschool.example/api/v1/history?user_id=1&token=" + TOKEN_1);
    }

    @Test
    public void myCoinsOpensItsWebPage() {
        // Here the token comes before user_id, and because the comparison is exact, this order is
        // required.
        assertPage(fromMe(R.id.my_coin), "我的萌币",
                "https://www.drivingschool.example/m/my_mb?token=" + TOKEN_1 + "&user_id=1");
    }
}
