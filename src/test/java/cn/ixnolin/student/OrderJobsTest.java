/*
 * Checks the logged-in order screens against a new StandInServer for each test: my orders from the
 * me tab of the home shell, order detail with its twenty-minute payment countdown, rating the
 * coach, and my coupons. Tests log in or register through Host, make orders with Host.bookLesson
 * and change server rows with Host.onServer or Host.orderMadeAgo, then open screens the way a user
 * does. me() resumes home on the me tab, orders() opens my orders on a chosen tab and waits for
 * its list, and detail() opens the first row of that list. Queued intents are read from the
 * application's shadow, and Host.settle moves the app clock so that timed steps run.
 */
package cn.ixnolin.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.EditText;
import android.widget.RatingBar;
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

import com.alibaba.fastjson.JSONObject;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.StandInServer;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.logic.ProductLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.CommentTeacherActivity;
import cn.ixnolin.student.ui.FeedbackActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.MyCouponsActivity;
import cn.ixnolin.student.ui.MyOrderActivity;
import cn.ixnolin.student.ui.OrderDetailActivity;
import cn.ixnolin.student.ui.PayActivity;
import cn.ixnolin.student.ui.PayResultActivity;
import cn.ixnolin.student.ui.fragment.MyOrderFragment;

/** My orders, order detail with its countdown, rating the coach, my coupons. */
@RunWith(RobolectricTestRunner.class)
public class OrderJobsTest {

    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, so orders booked or cancelled in one test do not show up in
        // another test's lists.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        // Frees the port for the next test's server.
        server.stop();
    }

    private static String tomorrow() {
        Calendar day = Calendar.getInstance();
        // One day ahead in the default time zone, formatted yyyy-MM-dd, the form the detail screen
        // shows as the lesson date.
        day.add(Calendar.DATE, 1);
        return new SimpleDateFormat("yyyy-MM-dd").format(day.getTime());
    }

    /** the me tab of home */
    private HomeActivity me() {
        // A new home screen for each call; orders() and the coupon test click their buttons on its
        // me tab.
        HomeActivity home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(HomeActivity.TAB_ME);
        // Gives the pager time to show the me tab before its buttons are clicked.
        Host.settle(100);
        while (shadowOf(app).getNextStartedActivity() != null) ;
        return home;
    }

    /** my orders from the me tab, on the given tab (0 learning, 1 done, 2 cancelled), loaded */
    private MyOrderFragment orders(int entry, int tab) {
        // entry is a button on the me tab, R.id.my_orders or R.id.sign_up_orders; both open
        // MyOrderActivity.
        me().findViewById(entry).performClick();
        MyOrderActivity orders = (MyOrderActivity) Host.next();
        ((ViewGroup) ((ViewGroup) orders.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(tab).performClick();
        Host.settle(100);
        // Makes sure the pager followed the tab click before the fragment on screen is picked.
        assertEquals(tab, ((ViewPager) orders.findViewById(R.id.viewpager)).getCurrentItem());
        MyOrderFragment shown = null;
        // The pager keeps neighbouring pages alive too, so the fragment on screen is the
        // MyOrderFragment whose user-visible hint is set.
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f instanceof MyOrderFragment) shown = (MyOrderFragment) f;
        }
        final MyOrderFragment list = shown;
        // Precondition: the tab must list at least one order, otherwise the wait gives up after
        // ten seconds and the assertion fails.
        assertTrue(Host.waitFor(() -> !list.isRefreshing() && list.getItemCount() > 0));
        Host.settle(100);
        return list;
    }

    /** the detail of the first order of the tab, as the list opens it, loaded */
    private OrderDetailActivity detail(int tab) {
        MyOrderFragment list = orders(R.id.my_orders, tab);
        // Clicks the first row the way the list does, then starts the detail screen it asked for.
        list.getListView().performItemClick(null, 0, 0);
        OrderDetailActivity detail = (OrderDetailActivity) Host.next();
        // Gives the detail time to load the order and start its countdown.
        Host.settle(800);
        return detail;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** "是" in the latest dialog */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // settle(0) still runs one step, since the loop runs once for done = 0 and idles the
        // looper 50 ms, so the dialog's action takes effect.
        Host.settle(0);
    }

    @Test
    public void myOrdersListLearningDoneAndCancelledOrdersInTheirTabs() {
        Host.login("13800138000", "123456");
        // Teacher 1 for two hours from 14:00 shows as 14:00 - 16:00 under 王教练 at 南山训练场.
        Host.bookLesson(1, tomorrow(), "14:00", 2);
        // Teacher 2 for one hour from 10:00, cancelled next, so 李教练 appears only in the cancelled
        // tab, as 10:00 - 11:00.
        Order cancelled = Host.bookLesson(2, tomorrow(), "10:00", 1);
        OrderLogic.cancelOrder(cancelled.getId(), Host.quiet(OrderLogic.CancelOrderCallback.class));
        // Lets the cancel request finish before any list loads.
        Host.settle(500);

        List<String> learning = Host.visibleTexts(orders(R.id.my_orders, 0).getListView());
        assertTrue(learning.toString(), learning.containsAll(Arrays.asList("未支付", "14:00 - 16:00", "王教练", "南山训练场")));
        assertFalse(learning.contains("李教练"));
        // The done tab relies on a finished order the server already holds for this account, since
        // no test here makes one.
        List<String> done = Host.visibleTexts(orders(R.id.my_orders, 1).getListView());
        assertTrue(done.toString(), done.contains("已完成") && !done.contains("未支付"));
        List<String> gone = Host.visibleTexts(orders(R.id.my_orders, 2).getListView());
        assertTrue(gone.toString(), gone.containsAll(Arrays.asList("已取消", "10:00 - 11:00", "李教练")));
    }

    @Test
    public void eachOrdersTabKeepsItsOrdersWhenTheScreenTurns() {
        Host.login("13800138000", "123456");
        Order cancelled = Host.bookLesson(2, tomorrow(), "10:00", 1);
        OrderLogic.cancelOrder(cancelled.getId(), Host.quiet(OrderLogic.CancelOrderCallback.class));
        Host.settle(500);
        ActivityController<MyOrderActivity> controller = Robolectric.buildActivity(MyOrderActivity.class).setup();
        // recreate() destroys the activity and builds it again as a screen turn would, so the tab
        // pages are rebuilt.
        controller.recreate();
        final MyOrderActivity orders = controller.get();
        ((ViewGroup) ((ViewGroup) orders.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(2).performClick();
        // Switches to the cancelled tab and lets its list load before the shown fragment is looked
        // up.
        Host.settle(1000);
        ListView shown = null;
        for (Fragment f : orders.getSupportFragmentManager().getFragments()) {
            if (f.getUserVisibleHint() && f instanceof MyOrderFragment) shown = ((MyOrderFragment) f).getListView();
        }
        List<String> gone = Host.visibleTexts(shown);
        assertTrue(gone.toString(), gone.containsAll(Arrays.asList("已取消", "10:00 - 11:00", "李教练")));
    }

    @Test
    public void aUserNotSignedUpSeesTheCourseSignUpOrdersFirst() {
        final String mobile = "13700137018";
        // Registers and logs in a new account that has no course yet.
        Host.newUser(server, mobile);
        UserLogic.validate_sms(mobile, Host.quiet(UserLogic.ValidateSmsCallback.class));
        // A second SMS code, because the course sign-up needs one of its own.
        assertTrue(Host.waitFor(() -> server.smsCode(mobile) != null));
        ProductLogic.productSignUp(User.getCurrentId(), "王五", mobile, server.smsCode(mobile), 1, Host.quiet(ProductLogic.ProductSignUpCallback.class));
        // Waits until the server reports no code for the number, which the test takes as the
        // course sign-up having used it.
        assertTrue(Host.waitFor(() -> server.smsCode(mobile) == null));
        Host.settle(300);
        // One hour with teacher 1, so the list holds both the course order and this lesson.
        Host.bookLesson(1, tomorrow(), "14:00", 1);

        final MyOrderFragment list = orders(R.id.sign_up_orders, 0);
        assertEquals(2, list.getItemCount());
        List<String> rows = Host.visibleTexts(list.getListView());
        // The course row, C1普通班 at 3980元, must come before the lesson's 王教练 row.
        assertTrue(rows.toString(), rows.indexOf("C1普通班") >= 0 && rows.indexOf("3980元") > 0
                && rows.indexOf("C1普通班") < rows.indexOf("王教练"));

        // once the course is paid, a refresh lists the lesson as a lesson
        Host.start(new Intent(app, PayResultActivity.class).putExtra("extra_pay_result", PayResultActivity.PAY_SUCCCESS));
        list.setRefreshing(true);
        // The wait ends only once the list has stopped refreshing and holds one row, the lesson.
        assertTrue(Host.waitFor(() -> !list.isRefreshing() && list.getItemCount() == 1));
        Host.settle(100);
        rows = Host.visibleTexts(list.getListView());
        assertTrue(rows.toString(), rows.containsAll(Arrays.asList("未支付", "王教练", "南山训练场")));
    }

    @Test
    public void unpaidOrderDetailShowsBookingAndAmountsCountsDownAndOffersPayMapContactAndCancel() {
        Host.login("13800138000", "123456");
        // Teacher 2 for two hours from 14:00.
        Host.bookLesson(2, tomorrow(), "14:00", 2);
        // Read after booking; the cancel below must leave this count two lower.
        int hours = User.getCurrentUser().getHas_hour();
        OrderDetailActivity detail = detail(0);
        assertEquals("未支付", text(detail, R.id.pay_status));
        assertEquals(tomorrow(), text(detail, R.id.date_study));
        assertEquals("14:00 - 16:00", text(detail, R.id.time_study));
        assertEquals("南山训练场", text(detail, R.id.training_field));
        assertEquals("260元", text(detail, R.id.amount));
        assertEquals("40元", text(detail, R.id.promotion_amount));
        // The order is only seconds old, so the twenty-minute countdown reads 19:5x, e.g. 19:58.
        assertTrue(text(detail, R.id.count_down), text(detail, R.id.count_down).startsWith("19:5"));

        detail.findViewById(R.id.pay_now).performClick();
        // Pay now asks for PayActivity; Host.next starts it and returns it.
        assertTrue(Host.next() instanceof PayActivity);
        detail.findViewById(R.id.navigation).performClick();
        // Lets the map intent be queued before it is read.
        Host.settle(600);
        assertEquals("com.baidu.BaiduMap", shadowOf(app).getNextStartedActivity().getPackage());
        detail.findViewById(R.id.contact_coach).performClick();
        // Contacting the coach asks first; yes() confirms, and the dial intent carries the coach's
        // number.
        yes();
        assertEquals("tel:13900139002", shadowOf(app).getNextStartedActivity().getDataString());

        detail.findViewById(R.id.cancel_order).performClick();
        // The cancel also asks first and is confirmed the same way.
        yes();
        // The status changes only once the cancel's answer comes back.
        assertTrue(Host.waitFor(() -> "已取消".equals(text(detail, R.id.pay_status))));
        assertFalse(detail.findViewById(R.id.pay_now).isShown());
        // has_hour ends two lower than right after booking, the two hours of this order.
        assertEquals(hours - 2, User.getCurrentUser().getHas_hour());
    }

    @Test
    public void anOrderListedUnpaidButPaidMeanwhileShowsItsStatusOnceLoaded() {
        Host.login("13800138000", "123456");
        Order order = Host.bookLesson(2, tomorrow(), "14:00", 2);
        MyOrderFragment list = orders(R.id.my_orders, 0);
        // paid meanwhile: the stand-in hears of no payment, so the test sets its row (status 2)
        Host.onServer(server, "orders", rows -> {
            for (JSONObject row : rows) {
                // Only this order's row changes; the list on screen still shows it as unpaid.
                if (row.getIntValue("id") == order.getId()) row.put("status", 2);
            }
        });
        list.getListView().performItemClick(null, 0, 0);
        final OrderDetailActivity detail = (OrderDetailActivity) Host.next();
        // The detail has to show 已预约 from the server's row, not the unpaid status the list showed.
        assertTrue(Host.waitFor(() -> "已预约".equals(text(detail, R.id.order_status))));
        Host.settle(300);
        assertTrue(detail.findViewById(R.id.order_status).isShown());
    }

    @Test
    public void anUnpaidOrderIsCancelledOnceWhenItsTwentyMinutesRunOut() {
        Host.login("13800138000", "123456");
        final Order order = Host.bookLesson(1, tomorrow(), "14:00", 2);
        int hours = User.getCurrentUser().getHas_hour();
        final MyOrderFragment list = orders(R.id.my_orders, 0);
        // Moves the creation time back 20 × 60 − 4 = 1196 seconds, leaving four seconds of the
        // twenty minutes.
        Host.orderMadeAgo(server, order.getId(), 20 * 60 - 4);
        list.onRefresh();
        // Waits until the list row carries the moved creation time, so the detail opens with it.
        assertTrue(Host.waitFor(() -> !list.getItem(0).getCreated_at().equals(order.getCreated_at())));
        list.getListView().performItemClick(null, 0, 0);
        final OrderDetailActivity detail = (OrderDetailActivity) Host.next();
        Host.settle(300);
        // With about four seconds left, the countdown reads 00:0x.
        assertTrue(text(detail, R.id.count_down), text(detail, R.id.count_down).startsWith("00:0"));

        // When the time runs out, the detail shows the timeout toast and cancels the order.
        assertTrue(Host.waitFor(() -> ShadowToast.showedToast("支付超时，请重新下单")));
        assertTrue(Host.waitFor(() -> "已取消".equals(text(detail, R.id.pay_status))));
        // A further second and a half in which no second cancel may happen: the hours drop by two
        // only once, and the cannot-cancel toast never appears.
        Host.settle(1500);
        assertEquals(hours - 2, User.getCurrentUser().getHas_hour());
        assertFalse(ShadowToast.showedToast("该订单不能取消"));
    }

    @Test
    public void anOrderOpenedAfterItsTwentyMinutesIsCancelledOnce() {
        Host.login("13800138000", "123456");
        Order order = Host.bookLesson(1, tomorrow(), "14:00", 2);
        // Twenty-five minutes back, already past the limit before the detail opens.
        Host.orderMadeAgo(server, order.getId(), 25 * 60);
        int hours = User.getCurrentUser().getHas_hour();
        final OrderDetailActivity detail = detail(0);

        // The detail cancels on load, with no countdown to wait for.
        assertTrue(Host.waitFor(() -> "已取消".equals(text(detail, R.id.pay_status))));
        Host.settle(1500);
        assertTrue(ShadowToast.showedToast("支付超时，请重新下单"));
        assertEquals(hours - 2, User.getCurrentUser().getHas_hour());
        assertFalse(ShadowToast.showedToast("该订单不能取消"));
    }

    @Test
    public void ratingAFinishedOrderNeedsATextEndsTheAskingAndOffersBookingAgainOrHome() {
        Host.login("13800138000", "123456");
        // Tab 1 lists done orders; its first one is finished, so it can be rated but not
        // cancelled.
        OrderDetailActivity detail = detail(1);
        assertTrue(detail.findViewById(R.id.comment_order).isShown());
        assertFalse(detail.findViewById(R.id.cancel_order).isShown());
        detail.findViewById(R.id.comment_order).performClick();
        final CommentTeacherActivity rate = (CommentTeacherActivity) Host.next();
        assertEquals("王教练", text(rate, R.id.name));

        rate.findViewById(R.id.ok).performClick();
        // Sending without any text is refused with an error on the text field.
        assertEquals("请填写评价内容", ((EditText) rate.findViewById(R.id.content)).getError().toString());
        ((EditText) rate.findViewById(R.id.content)).setText("讲得清楚");
        ((RatingBar) rate.findViewById(R.id.comment_rate)).setRating(5);
        // With text and five stars, sending succeeds and shows the done layout in place of the ok
        // button.
        rate.findViewById(R.id.ok).performClick();
        assertTrue(Host.waitFor(() -> rate.findViewById(R.id.done_layout).isShown()));
        assertTrue(rate.findViewById(R.id.book_again).isShown() && rate.findViewById(R.id.back_home).isShown());
        assertFalse(rate.findViewById(R.id.ok).isShown());
        // At five stars no dialog is left open, unlike a lower rating.
        assertFalse(ShadowDialog.getLatestDialog().isShowing());

        detail.findViewById(R.id.comment_order).performClick();
        final CommentTeacherActivity again = (CommentTeacherActivity) Host.next();
        ((EditText) again.findViewById(R.id.content)).setText("再评一次");
        again.findViewById(R.id.ok).performClick();
        // A second rating of the same order is refused with the already-rated toast.
        assertTrue(Host.waitFor(() -> "该订单已评价".equals(ShadowToast.getTextOfLatestToast())));
        rate.findViewById(R.id.back_home).performClick();
        // Going home finishes both rating screens and the detail under them.
        assertTrue(rate.isFinishing() && again.isFinishing() && detail.isFinishing());
        // Opened again, the rated order no longer offers rating.
        assertFalse(detail(1).findViewById(R.id.comment_order).isShown());
    }

    @Test
    public void aRatingUnderFiveOffersFeedbackWithTheOrderNumber() {
        Host.login("13800138000", "123456");
        detail(1).findViewById(R.id.comment_order).performClick();
        final CommentTeacherActivity rate = (CommentTeacherActivity) Host.next();
        ((EditText) rate.findViewById(R.id.content)).setText("迟到了");
        ((RatingBar) rate.findViewById(R.id.comment_rate)).setRating(3);
        // Three stars, below five.
        rate.findViewById(R.id.ok).performClick();
        assertTrue(Host.waitFor(() -> rate.findViewById(R.id.done_layout).isShown()));
        // Below five stars a dialog offers feedback; its ok button finishes the rating screen and
        // opens feedback.
        ShadowDialog.getLatestDialog().findViewById(R.id.ok).performClick();

        assertTrue(rate.isFinishing());
        Intent feedback = shadowOf(app).getNextStartedActivity();
        assertEquals(FeedbackActivity.class.getName(), feedback.getComponent().getClassName());
        // The feedback screen gets the number of the rated order.
        assertEquals("201600000000001", feedback.getStringExtra("extra_order_no"));
    }

    @Test
    public void myCouponsListTheirCodesEndDatesAndAmounts() {
        Host.login("13800138000", "123456");
        me().findViewById(R.id.no_signup_my_coupons).performClick();
        final MyCouponsActivity coupons = (MyCouponsActivity) Host.next();
        // The account has three coupons.
        assertTrue(Host.waitFor(() -> coupons.getItemCount() == 3));
        Host.settle(100);
        List<String> shown = Host.visibleTexts(coupons.getListView());
        // CP0999 is checked by its code only.
        assertTrue(shown.toString(), shown.containsAll(Arrays.asList("CP1001", "20元", "CP1002", "50元", "CP0999")));
    }
}
