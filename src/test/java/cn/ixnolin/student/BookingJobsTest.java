/*
 * Robolectric tests that drive the booking flow screen by screen against a StandInServer, which is
 * started before each test and stopped after it. The private helpers build on one another:
 * bookingTab opens home on its second tab, coaches waits for the coach list, firstCoach opens the
 * first coach's detail, and booking or loaded opens the booking screen and waits for its data. On
 * that screen, cell, theme, confirm and bookNineToEleven pick hours and themes and confirm them.
 * Most helpers take the activity that the previous click started through Host.next, so the calls
 * must run in the order the screens open. Each test logs in, creates a user or clears the current
 * user first, because what the booking screens allow depends on who is signed in.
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
import android.support.design.widget.TabLayout;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.GridView;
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

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;

import backend.StandInServer;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.BookingActivity;
import cn.ixnolin.student.ui.CoachListActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.HomeFieldActivity;
import cn.ixnolin.student.ui.LoginActivity;
import cn.ixnolin.student.ui.PayCompletelyActivity;
import cn.ixnolin.student.ui.SearchActivity;
import cn.ixnolin.student.ui.StudentEvaluateActivity;
import cn.ixnolin.student.ui.TeacherDetailActivity;
import cn.ixnolin.student.ui.fragment.BookingCoachFragment;
import cn.ixnolin.student.ui.fragment.BookingFieldFragment;
import cn.ixnolin.student.ui.fragment.HomeTabBookingFragment;

/** The booking tab, search, coach detail, booking lessons, the bound-coach tab. */
@RunWith(RobolectricTestRunner.class)
public class BookingJobsTest {

    /**
     * The Robolectric application context, used to build intents and, through shadowOf(app), to
     * read which activity the code under test started.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // Every test starts the server here and stops it in tearDown, so the server must be up
        // before any screen loads data.
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    /** home, on the booking tab */
    private HomeActivity bookingTab() {
        // The tab strip's first child holds the tab views, and index 1 is the second tab. The
        // settle afterwards gives the tab's fragment time to attach and begin loading.
        HomeActivity home = (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
        ((ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0)).getChildAt(1).performClick();
        Host.settle(100);
        return home;
    }

    /**
     * Returns the first child fragment of the given type, or null. A null result makes the caller
     * fail later with a NullPointerException rather than an assertion message.
     */
    private static <T extends Fragment> T child(Fragment parent, Class<T> type) {
        for (Fragment f : parent.getChildFragmentManager().getFragments()) if (type.isInstance(f)) return type.cast(f);
        return null;
    }

    /**
     * Searches only home's top-level fragments. The coach and field lists are children of this
     * fragment and are reached through child().
     */
    private static HomeTabBookingFragment tab(HomeActivity home) {
        for (Fragment f : home.getSupportFragmentManager().getFragments()) {
            if (f instanceof HomeTabBookingFragment) return (HomeTabBookingFragment) f;
        }
        return null;
    }

    /** the booking tab's coach list, loaded */
    private static BookingCoachFragment coaches(HomeActivity home) {
        // The list counts as loaded only at exactly three coaches, the number the server fixture
        // serves for this school. The settle then lets the rows lay out before visibleTexts or
        // item clicks read them.
        final BookingCoachFragment coaches = child(tab(home), BookingCoachFragment.class);
        assertTrue(Host.waitFor(() -> coaches.getItemCount() == 3));
        Host.settle(100);
        return coaches;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static List<String> texts(Activity activity) {
        return Host.visibleTexts(activity.getWindow().getDecorView());
    }

    /** 王教练's detail, opened from the booking tab */
    /** the first coach's booking screen, built by a controller so that a test can recreate it */
    private ActivityController<BookingActivity> firstCoachBookingScreen() {
        // Clicks booking on the detail screen, then builds the started intent through a controller
        // instead of taking it from Host.next. This gives the test an ActivityController whose
        // recreate() it can call, and setup() runs the screen through create, start and resume.
        firstCoach().findViewById(R.id.booking).performClick();
        return Robolectric.buildActivity(BookingActivity.class, shadowOf(app).getNextStartedActivity()).setup();
    }

    private TeacherDetailActivity firstCoach() {
        HomeActivity home = bookingTab();
        // An item click at position 0 with a null view is enough for the list's listener to open
        // that coach's detail.
        coaches(home).getListView().performItemClick(null, 0, 0);
        final TeacherDetailActivity detail = (TeacherDetailActivity) Host.next();
        // The second review row becoming visible is the signal that the detail data arrived,
        // because that row is filled only from loaded reviews.
        assertTrue(Host.waitFor(() -> detail.findViewById(R.id.comment_item2_layout).isShown()));
        return detail;
    }

    /** the booking screen, its schedule and themes loaded */
    private static BookingActivity booking(TeacherDetailActivity detail) {
        // The detail screen must still be alive here. Tests call this again with the same detail
        // to reopen the booking screen after a booking.
        detail.findViewById(R.id.booking).performClick();
        return loaded((BookingActivity) Host.next());
    }

    private static BookingActivity loaded(final BookingActivity booking) {
        // Waits for both the day tabs and the theme rows. Cells and themes are clicked by index,
        // so either missing would make cell() or theme() fail.
        assertTrue(Host.waitFor(() -> ((TabLayout) booking.findViewById(R.id.tab_layout)).getTabCount() > 0
                && ((ViewGroup) booking.findViewById(R.id.learning_contents)).getChildCount() > 0));
        Host.settle(100);
        return booking;
    }

    /** the cell of the hour on the shown day */
    private static CheckedTextView cell(BookingActivity booking, int hour) {
        // instantiateItem on the current position returns the day fragment the adapter already
        // holds, so its grid is the one on screen.
        ViewPager pager = booking.findViewById(R.id.tab_viewpager);
        Fragment day = (Fragment) pager.getAdapter().instantiateItem(pager, pager.getCurrentItem());
        GridView grid = day.getView().findViewById(R.id.time_gridview);
        // Position 0 is the 6:00 slot, as the hour - 6 offset implies. getChildAt indexes only
        // visible children, so the first visible position is subtracted: hour 9 with nothing
        // scrolled gives child 3.
        return grid.getChildAt(hour - 6 - grid.getFirstVisiblePosition()).findViewById(R.id.grid_unit);
    }

    /**
     * Clicks the content view of the theme row at that index. Index 0 is the first theme listed.
     */
    private static void theme(BookingActivity booking, int index) {
        ((ViewGroup) booking.findViewById(R.id.learning_contents)).getChildAt(index).findViewById(R.id.content).performClick();
    }

    /**
     * Only touchable views are searched, and the label must match exactly. If no view matches, an
     * AssertionError names the label and fails the test.
     */
    private static View button(Activity activity, String label) {
        for (View v : activity.getWindow().getDecorView().getTouchables()) {
            if (v instanceof TextView && label.equals(((TextView) v).getText().toString())) return v;
        }
        throw new AssertionError("no button " + label);
    }

    /** "确认预约"; the confirm dialog it opens, or null */
    private static DialogFragment confirm(BookingActivity booking) {
        // When the screen refuses the booking before asking, no fragment with the tag exists, and
        // the refusal tests assert null here.
        button(booking, "确认预约").performClick();
        Host.settle(50);
        return (DialogFragment) booking.getSupportFragmentManager().findFragmentByTag("tips");
    }

    /**
     * Formats the day after now with the default locale and time zone, so the expected dates match
     * what the screens derive from the same clock.
     */
    private static String tomorrow(String pattern) {
        Calendar day = Calendar.getInstance();
        day.add(Calendar.DATE, 1);
        return new SimpleDateFormat(pattern).format(day.getTime());
    }

    /** 9:00 and 10:00 tomorrow with the first theme, confirmed: the booked screen */
    /** the question of the booking dialog for tomorrow 9:00, two hours at 南山训练场 */
    private static String nineToElevenQuestion() {
        // The exact question the confirm dialog must show for 9:00 tomorrow, two hours, at the
        // first coach's field. The same text is checked after a recreate.
        return "您是否要预约 " + tomorrow("yyyy-MM-dd") + " 09:00开始,\n在 南山训练场 练车2小时？";
    }

    /**
     * Picks 9:00 and 10:00 and the first theme, checks the question and presses sure. A successful
     * booking finishes the booking screen, so the next started activity is the booked screen.
     */
    private static PayCompletelyActivity bookNineToEleven(final BookingActivity booking) {
        cell(booking, 9).performClick();
        cell(booking, 10).performClick();
        theme(booking, 0);
        DialogFragment tips = confirm(booking);
        assertEquals(nineToElevenQuestion(),
                ((TextView) tips.getDialog().findViewById(R.id.tips_View)).getText().toString());
        tips.getDialog().findViewById(R.id.sure).performClick();
        assertTrue(Host.waitFor(booking::isFinishing));
        return (PayCompletelyActivity) Host.next();
    }

    /** "是" in the latest dialog */
    private static void yes() {
        ((AlertDialog) ShadowDialog.getLatestDialog()).getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // Clicks the positive button of the most recently shown AlertDialog. settle(0) then runs
        // whatever that click posted to the main looper.
        Host.settle(0);
    }

    /**
     * Logs in with an account whose booking tab shows the coach and field radios. The bound-coach
     * test uses a different account, whose tab shows one coach instead.
     */
    @Test
    public void bookingTabListsTheSchoolCoachesAndFieldsByTheRadiosAndAFieldOpensItsCoaches() {
        Host.login("13800138000", "123456");
        HomeActivity home = bookingTab();
        assertTrue(home.findViewById(R.id.booking_radio_group).isShown());
        List<String> coaches = Host.visibleTexts(coaches(home).getListView());
        assertTrue(coaches.toString(), coaches.containsAll(Arrays.asList("王教练", "李教练", "陈教练", "120元/时")));

        // Choosing the field radio moves the tab's pager to page 1, and the coach radio moves it
        // back to page 0.
        ViewPager pager = tab(home).getView().findViewById(R.id.viewpager);
        home.findViewById(R.id.field_radio).performClick();
        assertEquals(1, pager.getCurrentItem());
        final BookingFieldFragment fields = child(tab(home), BookingFieldFragment.class);
        assertTrue(Host.waitFor(() -> fields.getItemCount() == 2));
        Host.settle(100);
        assertTrue(Host.visibleTexts(fields.getListView()).contains("西丽训练场"));

        // Position 1 is the second field, which opens a coach list with two coaches in the order
        // asserted.
        fields.getListView().performItemClick(null, 1, 0);
        final CoachListActivity atField = (CoachListActivity) Host.next();
        assertTrue(Host.waitFor(() -> atField.getItemCount() == 2));
        assertEquals("李教练", atField.getItem(0).getName());
        assertEquals("陈教练", atField.getItem(1).getName());
        // The home screen is still alive behind the coach list, so its radios can be clicked after
        // the list opened.
        home.findViewById(R.id.coach_radio).performClick();
        assertEquals(0, pager.getCurrentItem());
    }

    /**
     * The keyword matches five coaches. Load more after that must add nothing, so the count stays
     * 5.
     */
    @Test
    public void searchFindsCoachesOrFieldsByNameLoadsMoreAndToastsWhenNothingIsFound() {
        Host.login("13800138000", "123456");
        HomeActivity home = bookingTab();
        coaches(home);
        shadowOf(home).clickMenuItem(R.id.action_search);
        final SearchActivity search = (SearchActivity) Host.next();
        ((EditText) search.findViewById(R.id.keyword)).setText("教练");
        search.findViewById(R.id.search_btn).performClick();
        assertTrue(Host.waitFor(() -> search.getItemCount() == 5));
        search.onLoadMore();
        Host.settle(500);
        assertEquals(5, search.getItemCount());
        ((EditText) search.findViewById(R.id.keyword)).setText("王");
        // Load more reads the keyword anew: after the keyword changes, the list ends with the one
        // match, not 5 plus 1. A second load more and a fresh search both leave it at 1.
        search.onLoadMore();
        assertTrue(Host.waitFor(() -> search.getItemCount() == 1));
        search.onLoadMore();
        Host.settle(500);
        assertEquals(1, search.getItemCount());
        search.findViewById(R.id.search_btn).performClick();
        assertTrue(Host.waitFor(() -> search.getItemCount() == 1));
        Host.settle(100);
        search.getListView().performItemClick(null, 0, 0);
        assertEquals("王教练", ((TeacherDetailActivity) Host.next()).getTitle().toString());

        ((EditText) search.findViewById(R.id.keyword)).setText("没有这个人");
        // A search with no match shows the not-found toast and empties the list instead of keeping
        // the previous result.
        search.findViewById(R.id.search_btn).performClick();
        assertTrue(Host.waitFor(() -> "没有找到相关信息".equals(ShadowToast.getTextOfLatestToast())));
        assertEquals(0, search.getItemCount());

        // With the field radio selected, search opened from home looks for fields, and a result
        // row opens that field's coach list.
        home.findViewById(R.id.field_radio).performClick();
        shadowOf(home).clickMenuItem(R.id.action_search);
        final SearchActivity fields = (SearchActivity) Host.next();
        ((EditText) fields.findViewById(R.id.keyword)).setText("西丽");
        fields.findViewById(R.id.search_btn).performClick();
        assertTrue(Host.waitFor(() -> fields.getItemCount() == 1));
        Host.settle(100);
        fields.getListView().performItemClick(null, 0, 0);
        assertTrue(Host.next() instanceof CoachListActivity);
    }

    /**
     * Checks the detail fields against the fixture. The first reviewer's name is shown as five
     * asterisks, while the second reviewer's name is shown in full.
     */
    @Test
    public void coachDetailShowsPriceRatingAgesFieldAndTheFirstTwoReviewsAndOpensAllReviews() {
        Host.login("13800138000", "123456");
        TeacherDetailActivity detail = firstCoach();
        assertEquals("王教练", detail.getTitle().toString());
        assertEquals("120元/时", text(detail, R.id.price));
        assertEquals("4.5分", text(detail, R.id.rate_number));
        assertEquals("15年", text(detail, R.id.driving_age));
        assertEquals("8年", text(detail, R.id.teaching_age));
        assertEquals("南山训练场", text(detail, R.id.training_field));
        assertEquals("*****", text(detail, R.id.name_student_1));
        assertEquals("练车时间安排合理，就是场地人有点多", text(detail, R.id.content_student_1));
        assertEquals("李四", text(detail, R.id.name_student_2));

        // Tapping the rating opens all reviews. The list holds two reviews, and its header shows
        // their count.
        detail.findViewById(R.id.to_rate_number).performClick();
        final StudentEvaluateActivity all = (StudentEvaluateActivity) Host.next();
        assertTrue(Host.waitFor(() -> all.getItemCount() == 2));
        Host.settle(100);
        List<String> shown = Host.visibleTexts(all.getListView());
        assertTrue(shown.toString(), shown.contains("学员评论(2)") && shown.contains("王教练很有耐心，倒车入库讲得特别清楚"));
    }

    /**
     * Host.newUser signs in an account that has not signed up with a school. Booking then only
     * toasts, and no activity is started.
     */
    @Test
    public void bookingIsRefusedToAUserNotSignedUpAndAGuestIsAskedToLogIn() {
        Host.newUser(server, "13700137008");
        TeacherDetailActivity detail = firstCoach();
        detail.findViewById(R.id.booking).performClick();
        assertEquals("你还没有报名驾校哦，请先报名再约车吧~", ShadowToast.getTextOfLatestToast());
        assertNull(shadowOf(app).getNextStartedActivity());

        // Clears the current user to act as a guest and sets the school id so the field list can
        // load. Booking from a coach found through the fields then opens the login screen.
        User.setCurrentUser(null);
        AppConfig.setSchoolId(1);
        final HomeFieldActivity fields = (HomeFieldActivity) Host.start(new Intent(app, HomeFieldActivity.class));
        assertTrue(Host.waitFor(() -> fields.getItemCount() == 2));
        fields.getListView().performItemClick(null, 0, 0);
        final CoachListActivity coaches = (CoachListActivity) Host.next();
        assertTrue(Host.waitFor(() -> coaches.getItemCount() > 0));
        coaches.getListView().performItemClick(null, 0, 0);
        Host.next().findViewById(R.id.booking).performClick();
        assertTrue(Host.next() instanceof LoginActivity);
    }

    /**
     * The schedule has seven day tabs starting tomorrow, each tab label being the date and a line
     * break. The 7:00 cell is disabled and the 8:00 cell shows its hour range.
     */
    @Test
    public void bookingTwoHoursWithAThemeShowsTheBookedScreenAndTheHoursAsBookedNextTime() {
        Host.login("13800138000", "123456");
        TeacherDetailActivity detail = firstCoach();
        BookingActivity booking = booking(detail);
        TabLayout days = booking.findViewById(R.id.tab_layout);
        assertEquals(7, days.getTabCount());
        assertTrue(days.getTabAt(0).getText().toString().startsWith(tomorrow("M月d日") + "\n"));
        assertFalse(cell(booking, 7).isEnabled());
        assertEquals("8:00-9:00", cell(booking, 8).getText().toString());

        PayCompletelyActivity done = bookNineToEleven(booking);
        assertEquals("王教练", text(done, R.id.name));
        assertEquals("南山训练场", text(done, R.id.training_field));
        assertEquals(tomorrow("M月d日") + " 09:00 - 11:00", text(done, R.id.booking_time));

        // The booking screen is reopened from the same detail screen. Hour 9 now reads as booked,
        // hour 10 is disabled as part of the same booking, and hour 11 stays free.
        booking = booking(detail);
        assertEquals("已预约", cell(booking, 9).getText().toString());
        assertFalse(cell(booking, 10).isEnabled());
        assertTrue(cell(booking, 11).isEnabled());
    }

    @Test
    public void aRecreatedBookingScreenBooksTheHoursPickedOnIt() {
        Host.login("13800138000", "123456");
        ActivityController<BookingActivity> screen = firstCoachBookingScreen();
        loaded(screen.get());
        screen.recreate();
        PayCompletelyActivity done = bookNineToEleven(loaded(screen.get()));
        assertEquals(tomorrow("M月d日") + " 09:00 - 11:00", text(done, R.id.booking_time));
    }

    @Test
    public void theBookingQuestionKeepsItsTextWhenTheScreenTurns() {
        Host.login("13800138000", "123456");
        ActivityController<BookingActivity> screen = firstCoachBookingScreen();
        BookingActivity booking = loaded(screen.get());
        cell(booking, 9).performClick();
        cell(booking, 10).performClick();
        theme(booking, 0);
        confirm(booking);
        screen.recreate();
        Host.settle(100);
        DialogFragment tips = (DialogFragment) screen.get().getSupportFragmentManager().findFragmentByTag("tips");
        assertEquals(nineToElevenQuestion(),
                ((TextView) tips.getDialog().findViewById(R.id.tips_View)).getText().toString());
    }

    @Test
    public void theBookedScreenCallsTheCoachAndCancelsTheOrderSoTheHoursComeBack() {
        Host.login("13800138000", "123456");
        TeacherDetailActivity detail = firstCoach();
        int hours = User.getCurrentUser().getHas_hour();
        PayCompletelyActivity done = bookNineToEleven(booking(detail));
        assertEquals(hours + 2, User.getCurrentUser().getHas_hour());

        // Confirming the call starts an ACTION_CALL intent whose data is a tel: URI for the
        // coach's number.
        done.findViewById(R.id.call_teacher).performClick();
        yes();
        Intent call = shadowOf(app).getNextStartedActivity();
        assertEquals(Intent.ACTION_CALL, call.getAction());
        assertEquals("tel:13900139001", call.getDataString());

        // Cancelling closes the booked screen with a toast. The reopened schedule then shows hour
        // 9 with its plain range and hour 10 enabled again.
        done.findViewById(R.id.cancel).performClick();
        yes();
        assertTrue(Host.waitFor(done::isFinishing));
        assertEquals("取消订单成功", ShadowToast.getTextOfLatestToast());
        assertEquals(hours, User.getCurrentUser().getHas_hour());
        BookingActivity again = booking(detail);
        assertEquals("9:00-10:00", cell(again, 9).getText().toString());
        assertTrue(cell(again, 10).isEnabled());
    }

    @Test
    public void bookingRefusesNoHourHoursApartAThirdHourAThirdThemeNoThemeAndHoursTakenMeanwhile() {
        Host.login("13800138000", "123456");
        BookingActivity booking = booking(firstCoach());
        assertNull(confirm(booking));
        assertEquals("请选择你要预约的时间", ShadowToast.getTextOfLatestToast());

        // Hour 11 is not next to 9, so it is refused and stays unchecked. A third hour is also
        // refused and leaves 9 and 10 checked.
        cell(booking, 9).performClick();
        cell(booking, 11).performClick();
        assertEquals("请选择连续的时间哦", ShadowToast.getTextOfLatestToast());
        assertFalse(cell(booking, 11).isChecked());
        cell(booking, 10).performClick();
        cell(booking, 11).performClick();
        assertEquals("一次只能预约2个小时哦", ShadowToast.getTextOfLatestToast());
        assertTrue(cell(booking, 9).isChecked() && cell(booking, 10).isChecked());

        // Two hours without a theme are refused at confirm. Picking a third theme is refused with
        // a toast.
        assertNull(confirm(booking));
        assertEquals("请选择训练项目", ShadowToast.getTextOfLatestToast());
        theme(booking, 0);
        theme(booking, 1);
        theme(booking, 2);
        assertEquals("一次只能选两个练车项目哦~", ShadowToast.getTextOfLatestToast());

        // Books 10:00 tomorrow through Host after the screen has loaded its schedule. The screen
        // still shows the hour as free, so only the server's answer to the confirm can refuse it.
        Host.bookLesson(1, tomorrow("yyyy-MM-dd"), "10:00", 1);
        // The server's refusal shows a toast and keeps the booking screen open instead of
        // finishing it.
        confirm(booking).getDialog().findViewById(R.id.sure).performClick();
        assertTrue(Host.waitFor(() -> "所选时段已被预约".equals(ShadowToast.getTextOfLatestToast())));
        assertFalse(booking.isFinishing());
    }

    @Test
    public void boundCoachTabShowsTheCoachAndFieldAndBooksWithThemAtOnce() {
        Host.login("13800138001", "123456");
        HomeActivity home = bookingTab();
        assertEquals("王教练", text(home, R.id.teacher_name));
        assertEquals("120元/时", text(home, R.id.price));
        assertEquals("南山训练场", text(home, R.id.training_field));
        assertEquals("深圳市南山区沙河西路88号", text(home, R.id.training_address));

        // The card's booking button opens the coach's detail, and booking from there follows the
        // usual flow.
        home.findViewById(R.id.booking).performClick();
        final TeacherDetailActivity detail = (TeacherDetailActivity) Host.next();
        assertEquals("南山训练场", text(detail, R.id.training_field));
        PayCompletelyActivity done = bookNineToEleven(booking(detail));
        assertEquals(tomorrow("M月d日") + " 09:00 - 11:00", text(done, R.id.booking_time));
        // back_home finishes the booked screen and starts home.
        done.findViewById(R.id.back_home).performClick();
        assertTrue(done.isFinishing());
        assertTrue(Host.next() instanceof HomeActivity);
    }
}
