/*
 * Robolectric tests that drive the student app's screens against a local test server, following
 * course listing, course detail, course sign-up and the payment of both sign-ups and lesson
 * bookings. Each test gets a fresh server from setUp and stops it in tearDown, so sign-ups, SMS
 * codes and orders never carry over between tests. Private helpers chain one screen into the next:
 * a click in one activity, then Host.next() for the activity it started, so later helpers such as
 * signUpPayment build on earlier ones such as signUpForm. Assertions read view text, enabled and
 * shown state, toasts, dialogs and the intents each screen starts.
 */
package cn.ixnolin.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Application;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import com.daimajia.slider.library.SliderLayout;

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

import java.text.SimpleDateFormat;
import java.time.Duration;
import java.util.Date;
import java.util.TimeZone;

import backend.StandInServer;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.SignUp;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.ConfirmOrderActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.LoginActivity;
import cn.ixnolin.student.ui.OrderDetailActivity;
import cn.ixnolin.student.ui.PayActivity;
import cn.ixnolin.student.ui.PayCompletelyActivity;
import cn.ixnolin.student.ui.PayResultActivity;
import cn.ixnolin.student.ui.ProductDetailActivity;
import cn.ixnolin.student.ui.ProductListActivity;
import cn.ixnolin.student.ui.ProductSignUpActivity;
import cn.ixnolin.student.ui.SchoolSelectActivity;
import cn.ixnolin.student.ui.SignUpPayActivity;

/** A school's courses, course detail, course sign-up and payment of sign-ups and orders. */
@RunWith(RobolectricTestRunner.class)
public class CourseSignUpPayJobsTest {

    /**
     * Mobile number registered through Host.newUser; the SMS code the server sends is looked up by
     * this same number.
     */
    private static final String NEW_MOBILE = "13700137000";

    private final Application app = RuntimeEnvironment.getApplication();
    /**
     * Replaced in every setUp, so no test sees another test's server state.
     */
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /**
     * Casts the view to TextView, so an id whose view is not a TextView fails with a
     * ClassCastException rather than returning text.
     */
    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** a course list once it has loaded */
    private static ProductListActivity loaded(final ProductListActivity list) {
        // The condition is met either by loaded rows or by the empty view being shown, so a school
        // with no courses returns as soon as its empty message appears; the settle then gives the
        // list time before callers read child views, as getChildAt(0) does.
        assertTrue(Host.waitFor(() -> list.getItemCount() > 0 || list.findViewById(R.id.empty).isShown()));
        Host.settle(100);
        return list;
    }

    /** a guest's home, "all courses" for the school picked */
    private ProductListActivity guestCourses(int schoolId) {
        // The school id must be set before the home screen starts, because the course list opened
        // from it is for the configured school; -1 is used below for a school with no courses.
        AppConfig.setSchoolId(schoolId);
        Host.start(new Intent(app, HomeActivity.class)).findViewById(R.id.all_class).performClick();
        return loaded((ProductListActivity) Host.next());
    }

    private static ProductDetailActivity open(ProductListActivity list, int position) {
        // A null view and id 0 are passed, so the list's item click handling has to work from the
        // position alone.
        list.getListView().performItemClick(null, position, 0);
        return (ProductDetailActivity) Host.next();
    }

    /** a new user's way to a course: me tab, "sign up", the school, the first course, "sign up now" */
    private ProductSignUpActivity signUpForm() {
        // The user is registered before home starts, so the me tab shows the sign-up entry for a
        // user not yet signed up.
        Host.newUser(server, NEW_MOBILE);
        HomeActivity home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(HomeActivity.TAB_ME);
        // The to_sign_up view sits on the me page, hence the switch to TAB_ME just before.
        home.findViewById(R.id.to_sign_up).performClick();
        final SchoolSelectActivity picker = (SchoolSelectActivity) Host.next();
        assertTrue(Host.waitFor(() -> picker.getItemCount() > 0));
        // School id 1 is the same school guestCourses(1) shows, so course 0 opened next is C1普通班
        // at 3980元, which the sign-up tests then expect.
        assertEquals(1, picker.getItem(0).getId());
        picker.getListView().performItemClick(null, 0, 0);
        open(loaded((ProductListActivity) Host.next()), 0).findViewById(R.id.sign_up_now).performClick();
        return (ProductSignUpActivity) Host.next();
    }

    /** the sign-up form filled with the SMS code and sent: the payment of the pending sign-up */
    private SignUpPayActivity signUpPayment() {
        final ProductSignUpActivity form = signUpForm();
        // The code is read back from the server instead of being typed from a known value, so
        // these tests work whatever code the server generates.
        form.findViewById(R.id.get_verify_code).performClick();
        assertTrue(Host.waitFor(() -> server.smsCode(NEW_MOBILE) != null));
        ((EditText) form.findViewById(R.id.verify_code)).setText(server.smsCode(NEW_MOBILE));
        form.findViewById(R.id.sign_up_join).performClick();
        // The form finishes only once the sign-up is accepted; only then is the next started
        // activity the payment screen.
        assertTrue(Host.waitFor(form::isFinishing));
        return (SignUpPayActivity) Host.next();
    }

    /** waits for the pay result screen the app opens and starts it */
    private PayResultActivity payResult() {
        // The result screen is started once the payment outcome arrives, so the test waits for a
        // started intent before taking it with Host.next().
        assertTrue(Host.waitFor(() -> shadowOf(app).peekNextStartedActivity() != null));
        return (PayResultActivity) Host.next();
    }

    @Test
    public void schoolCoursesShowNamePriceAndColourAndAnEmptySchoolSaysSo() {
        ProductListActivity list = guestCourses(1);
        // School 1 lists three courses; the first row shows only the name and the price, and its
        // background is the orange item drawable.
        assertEquals(3, list.getItemCount());
        View row = list.getListView().getChildAt(0);
        assertEquals("[C1普通班, 3980元]", Host.visibleTexts(row).toString());
        assertEquals(R.drawable.product_list_item_orange,
                shadowOf(row.findViewById(R.id.item_layout).getBackground()).getCreatedFromResId());

        // School -1 has no courses, so the list stays empty and the empty view shows its text
        // instead of rows.
        ProductListActivity none = guestCourses(-1);
        assertEquals(0, none.getItemCount());
        assertEquals("该驾校暂未开通", text(none, R.id.empty));
    }

    @Test
    public void courseDetailShowsTitlePriceBannerAndPageAndAsksAGuestToLogIn() {
        // Position 1 is the second course, C1VIP班 at 5980元; its product id is 2, which is why the
        // banner image and the page URL both carry 2.
        ProductDetailActivity detail = open(guestCourses(1), 1);
        // Gives the slider and web view time to take their URLs before they are read.
        Host.settle(400);
        assertEquals("C1VIP班", text(detail, R.id.product_title));
        assertEquals("5980元", text(detail, R.id.product_price));
        SliderLayout slider = detail.findViewById(R.id.slider);
        assertEquals(server.baseUrl() + "/files/product/2.png", slider.getCurrentSlider().getUrl());
        assertFalse(detail.findViewById(R.id.banner_cover).isShown());
        // The page URL is checked against a fixed host, not server.baseUrl(), unlike the banner
        // image above.
        assertEquals("https://www.shop.example/api/v1/products/2/html",
                shadowOf((WebView) detail.findViewById(R.id.website)).getLastLoadedUrl());

        detail.findViewById(R.id.sign_up_now).performClick();
        // A guest's sign-up click starts login for a result, with PRODUCT_SIGNUP in the extra so
        // the detail screen can tell that result apart.
        Intent login = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        assertEquals(ProductDetailActivity.PRODUCT_SIGNUP, login.getIntExtra("extra_product_signup", 0));
    }

    @Test
    public void signUpIsDisabledOnceAPackageUserLogsInAndForAUserAlreadySignedUp() {
        ProductListActivity list = guestCourses(1);
        ProductDetailActivity detail = open(list, 0);
        detail.findViewById(R.id.sign_up_now).performClick();
        // The login intent is taken off the queue but not run; the login is done directly and its
        // result is then fed back to the detail screen with RESULT_OK.
        Intent login = shadowOf(app).getNextStartedActivity();
        Host.login("13800138001", "123456");
        shadowOf(detail).receiveResult(login, Activity.RESULT_OK, null);
        // Number 13800138001 is the package user, so once the login result returns the sign-up
        // button turns off.
        assertFalse(detail.findViewById(R.id.sign_up_now).isEnabled());

        // Opening the same course again as that logged-in user shows the button disabled from the
        // start, with the tips text as its label.
        Button signUp = open(list, 0).findViewById(R.id.sign_up_now);
        assertFalse(signUp.isEnabled());
        assertEquals(app.getString(R.string.product_signup_tips), signUp.getText().toString());
    }

    @Test
    public void signUpFormSendsTheCodeCountsDownAndOpensThePaymentOfTheSignUp() {
        ProductSignUpActivity form = signUpForm();
        // Name and mobile are filled from the user registered by Host.newUser.
        assertEquals("王五", text(form, R.id.name));
        assertEquals(NEW_MOBILE, text(form, R.id.mobile));
        Button code = form.findViewById(R.id.get_verify_code);
        code.performClick();
        assertTrue(Host.waitFor(() -> "获取验证码成功".equals(ShadowToast.getTextOfLatestToast())));
        // After one second the countdown has begun: the button is disabled and its label ends with
        // the seconds-left suffix.
        Host.settle(1000);
        assertFalse(code.isEnabled());
        assertTrue(code.getText().toString().endsWith("秒后重发"));
        ((EditText) form.findViewById(R.id.verify_code)).setText(server.smsCode(NEW_MOBILE));
        form.findViewById(R.id.sign_up_join).performClick();

        assertTrue(Host.waitFor(form::isFinishing));
        Intent pay = shadowOf(app).peekNextStartedActivity();
        assertEquals(SignUpPayActivity.class.getName(), pay.getComponent().getClassName());
        // The payment screen receives the sign-up as JSON under extra_order; its amount 3980
        // matches the first course's price.
        assertEquals(3980, SignUp.parseObject(pay.getStringExtra("extra_order")).getAmount());
    }

    @Test
    public void signUpFormRefusesAMissingOrWrongCodeAndReopensTheCodeButtonAfterAMinute() {
        ProductSignUpActivity form = signUpForm();
        // With the code field empty, the click only sets an error on that field.
        form.findViewById(R.id.sign_up_join).performClick();
        assertEquals(app.getString(R.string.product_prompt_verify_code),
                ((EditText) form.findViewById(R.id.verify_code)).getError().toString());

        form.findViewById(R.id.get_verify_code).performClick();
        assertTrue(Host.waitFor(() -> server.smsCode(NEW_MOBILE) != null));
        ((EditText) form.findViewById(R.id.verify_code)).setText("000000".equals(server.smsCode(NEW_MOBILE)) ? "111111" : "000000");
        form.findViewById(R.id.sign_up_join).performClick();
        assertTrue(Host.waitFor(() -> "验证码不正确".equals(ShadowToast.getTextOfLatestToast())));
        // A wrong code leaves the form open, so it can be retried.
        assertFalse(form.isFinishing());

        // Sixty-one seconds passes the one-minute countdown, so the button is enabled again with
        // its first label.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        assertTrue(form.findViewById(R.id.get_verify_code).isEnabled());
        assertEquals("获取验证码", text(form, R.id.get_verify_code));
    }

    @Test
    public void unpaidSignUpEndsOnTheFailureScreenWhosePayAgainGoesBack() {
        SignUpPayActivity pay = signUpPayment();
        assertEquals("C1普通班", text(pay, R.id.product_name));
        assertEquals("3980元", text(pay, R.id.product_price));
        assertEquals("3980元", text(pay, R.id.actual_pay));
        pay.findViewById(R.id.alipay).performClick();
        // No payment result is fed in here, so the payment ends on the failure screen.
        pay.findViewById(R.id.pay_now).performClick();

        PayResultActivity failed = payResult();
        assertTrue(text(failed, R.id.pay_message).startsWith("抱歉，支付失败了"));
        // Pay again finishes the result screen, which returns to the payment screen, and the
        // user's status_flag stays 0.
        failed.findViewById(R.id.pay_restart).performClick();
        assertTrue(failed.isFinishing());
        assertEquals(0, User.getCurrentUser().getStatus_flag());
    }

    @Test
    public void instalmentAsksForTheIdCardNumberAndRefusesItEmpty() {
        SignUpPayActivity pay = signUpPayment();
        View idCardRow = pay.findViewById(R.id.id_card_layout);
        // The id card row stays hidden until the mmd option is chosen.
        assertFalse(idCardRow.isShown());
        pay.findViewById(R.id.mmd).performClick();
        assertTrue(idCardRow.isShown());

        pay.findViewById(R.id.pay_now).performClick();
        // An empty id card number stops the payment: the field gets an error and no activity is
        // started.
        Host.settle(500);
        assertEquals("请输入身份证号码", ((EditText) pay.findViewById(R.id.id_card)).getError().toString());
        assertNull(shadowOf(app).peekNextStartedActivity());

        ((EditText) pay.findViewById(R.id.id_card)).setText("440305199001011234");
        pay.findViewById(R.id.pay_now).performClick();
        // With a number typed, the payment goes ahead and, with no success result fed in, ends on
        // the failure screen.
        assertTrue(text(payResult(), R.id.pay_message).startsWith("抱歉，支付失败了"));
    }

    @Test
    public void paidSignUpEndsOnTheSuccessScreenAndTheUserCountsAsSignedUp() {
        SignUpPayActivity pay = signUpPayment();
        // Feeds the pay screen a "success" result in place of a real payment.
        Host.payResult(pay, "success");

        PayResultActivity paid = payResult();
        assertTrue(text(paid, R.id.pay_message).startsWith("恭喜你支付成功"));
        // A paid sign-up sets the user's status_flag to 1, which moves the me tab from the sign-up
        // entry to study progress.
        assertEquals(1, User.getCurrentUser().getStatus_flag());
        paid.findViewById(R.id.control).performClick();
        Activity home = Host.next();
        ((ViewPager) home.findViewById(R.id.viewpager)).setCurrentItem(HomeActivity.TAB_ME);
        assertFalse(home.findViewById(R.id.to_sign_up).isShown());
        assertTrue(home.findViewById(R.id.study_progress).isShown());
    }

    /** a two-hour booking with 王教练 tomorrow at ten, made as the booking screen makes it */
    private Order booking() {
        return booking(1, 2);
    }

    private Order booking(int teacherId, int hours) {
        // The day is formatted in Asia/Shanghai time; adding 86,400,000 ms (24 hours) gives
        // tomorrow's date in that zone whatever the machine's own zone is.
        SimpleDateFormat day = new SimpleDateFormat("yyyy-MM-dd");
        day.setTimeZone(TimeZone.getTimeZone("Asia/Shanghai"));
        return Host.bookLesson(teacherId, day.format(new Date(System.currentTimeMillis() + 86_400_000L)), "10:00", hours);
    }

    /** the unpaid order's detail, then its "pay now" */
    private void payNowOnDetail(Order order) {
        Intent intent = new Intent(app, OrderDetailActivity.class).putExtra("extra_order_id", order.getId());
        final Activity detail = Host.start(intent);
        // The pay button is waited for because the detail shows it only once the order has loaded.
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.pay_now).isShown()));
        detail.findViewById(R.id.pay_now).performClick();
    }

    @Test
    public void orderPaymentShowsTheBookingAndUnpaidEndsOnTheFailureScreen() {
        Host.login("13800138000", "123456");
        Order order = booking(2, 3);
        // Coach 2 at 150元 an hour for 3 hours is 450元, less the promotion of 60, gives the 390元
        // asserted below.
        assertEquals(60, order.getPromotion_amount());
        payNowOnDetail(order);
        PayActivity pay = (PayActivity) Host.next();
        assertEquals("李教练", text(pay, R.id.name));
        assertEquals("150元/时", text(pay, R.id.price));
        assertEquals("南山训练场", text(pay, R.id.description));
        assertEquals("3小时", text(pay, R.id.booking_class_hours));
        assertEquals("390元", text(pay, R.id.total_count));
        assertEquals("390元", text(pay, R.id.actual_pay));
        pay.findViewById(R.id.pay_now).performClick();

        assertTrue(text(payResult(), R.id.pay_message).startsWith("抱歉，支付失败了"));
    }

    @Test
    public void paidOrderEndsOnTheBookingCompletedScreen() {
        Host.login("13800138000", "123456");
        payNowOnDetail(booking());
        PayActivity pay = (PayActivity) Host.next();
        // Hours the user holds before the two-hour booking is paid.
        int hours = User.getCurrentUser().getHas_hour();
        Host.payResult(pay, "success");

        // A paid booking starts the completed screen for a result; the test builds that screen
        // itself from the same intent so it can recreate it.
        Intent done = shadowOf(pay).getNextStartedActivityForResult().intent;
        ActivityController<PayCompletelyActivity> screen = Robolectric.buildActivity(PayCompletelyActivity.class, done).setup();
        PayCompletelyActivity completed = screen.get();
        assertEquals("王教练", text(completed, R.id.name));
        assertEquals("南山训练场", text(completed, R.id.training_field));
        assertEquals(hours + 2, User.getCurrentUser().getHas_hour());
        // Recreating the screen must not add the booked hours a second time, so has_hour is still
        // hours + 2.
        screen.recreate();
        assertEquals(hours + 2, User.getCurrentUser().getHas_hour());

        // With no current user the completed screen still shows the coach from its intent, and
        // cancel followed by the dialog's positive button closes it.
        User.setCurrentUser(null);
        final Activity loggedOut = Host.start(done);
        assertEquals("王教练", text(loggedOut, R.id.name));
        loggedOut.findViewById(R.id.cancel).performClick();
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        assertTrue(Host.waitFor(loggedOut::isFinishing));
    }

    @Test
    public void anOrderWithACoachButNoFieldStillShowsItsPayment() {
        Host.login("13800138000", "123456");
        Order order = booking();
        // With the training field removed, the pay screen still shows the coach and the 240元
        // payable for the default two-hour booking.
        order.setTrain_field(null);
        PayActivity pay = (PayActivity) Host.start(new Intent(app, PayActivity.class).putExtra("extra_order", order.toJSONString()));
        assertEquals("王教练", text(pay, R.id.name));
        assertEquals("240元", text(pay, R.id.actual_pay));
    }

    @Test
    public void confirmingAnOrderWithoutItsCoachSaysSoAndBooksNothing() {
        Host.login("13800138000", "123456");
        // No coach extra is passed and the theme list is empty, so confirming has no coach to book
        // with.
        Intent intent = new Intent(app, ConfirmOrderActivity.class).putExtra("extra_booking_date", "2016-03-02")
                .putExtra("extra_booking_time", "10:00").putExtra("extra_booking_class_hours", 2).putExtra("extra_booking_theme", "[]");
        Activity confirm = Host.start(intent);
        confirm.findViewById(R.id.confirm_order).performClick();
        Host.settle(300);
        assertEquals("教练信息不完整！", ShadowToast.getTextOfLatestToast());
        // Nothing is started and the screen stays open after the coach warning.
        assertNull(shadowOf(app).peekNextStartedActivity());
        assertFalse(confirm.isFinishing());
    }

    /**
     * On the stand-in a package user's booking is paid at once (status 2), so its detail offers no
     * "pay now": the pay screen is started here as the detail starts it.
     */
    @Test
    public void packageUserSkipsPayment() {
        Host.login("13800138001", "123456");
        Intent intent = new Intent(app, PayActivity.class).putExtra("extra_order", booking().toJSONString());
        PayActivity pay = (PayActivity) Host.start(intent);
        // No click is made: starting the pay screen alone leads straight to the completed screen.
        assertEquals(PayCompletelyActivity.class.getName(),
                shadowOf(pay).getNextStartedActivityForResult().intent.getComponent().getClassName());
    }
}
