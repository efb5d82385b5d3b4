/*
 * Drives the home shell, the guest home tab, the school picker, the field and coach lists and the
 * FAQ screen under Robolectric, against a StandInServer started anew for each test. Each test
 * starts a screen through Host and polls with Host.waitFor for data that loads off the main
 * thread. It reads the intents the app asks to start from the application's shadow, where they
 * pile up in a queue, so a test drains that queue before any click whose intent it checks. The
 * school id and name are reset before every test because one test changes them.
 */
package cn.ixnolin.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.content.IntentFilter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

import com.alibaba.fastjson.JSONObject;
import com.daimajia.slider.library.Tricks.InfinitePagerAdapter;
import com.daimajia.slider.library.Tricks.ViewPagerEx;

import backend.StandInServer;
import cn.ixnolin.student.model.Product;
import cn.ixnolin.student.ui.CoachListActivity;
import cn.ixnolin.student.ui.FAQsActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.HomeFieldActivity;
import cn.ixnolin.student.ui.LoginActivity;
import cn.ixnolin.student.ui.MessageBoxActivity;
import cn.ixnolin.student.ui.ProductDetailActivity;
import cn.ixnolin.student.ui.ProductListActivity;
import cn.ixnolin.student.ui.SchoolSelectActivity;
import cn.ixnolin.student.ui.TeacherDetailActivity;

/** The home shell, the guest home tab, the school picker, fields and coaches, FAQ. */
@RunWith(RobolectricTestRunner.class)
public class HomeJobsTest {

    /**
     * Robolectric's application; its shadow holds the queue of activity intents that started()
     * reads from.
     */
    private final Application app = RuntimeEnvironment.getApplication();
    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        // A new server for each test, with a new default EventBus, so rows a test adds on the
        // server, such as the extra schools, do not reach the next test.
        server = Host.startServer();
        // Resets the chosen school to id 1 and its name, since the school-picker test saves school
        // 2 while the other tests expect the banner, course list and toolbar of school 1.
        AppConfig.setSchoolId(1);
        AppConfig.setSchoolName("示例驾校总部");
    }

    @After
    public void tearDown() {
        // Stops the server so the next test's startServer can bind again on the one port Host
        // keeps for the whole JVM.
        server.stop();
    }

    private HomeActivity home() {
        // Creates, starts and resumes a new HomeActivity; after logging in, a test calls this
        // again so the new screen is built for the logged-in user.
        return (HomeActivity) Host.start(new Intent(app, HomeActivity.class));
    }

    /** the next activity the app asked for, not started */
    private Intent started() {
        // Removes one intent from the queue, so a second call returns the one after it, or null
        // once the queue is empty.
        return shadowOf(app).getNextStartedActivity();
    }

    private String startedClass() {
        Intent intent = started();
        // Null when the queue is empty, so an assertEquals against a class name fails instead of
        // throwing.
        return intent == null ? null : intent.getComponent().getClassName();
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static ViewPagerEx banner(HomeActivity home) {
        // The pager inside the slider, looked up by the slider library's id rather than by an id
        // of this app.
        return home.findViewById(com.daimajia.slider.library.R.id.daimajia_slider_viewpager);
    }

    /** the number of slides in the banner */
    private static int slides(HomeActivity home) {
        // getRealCount gives the number of distinct slides behind the looping adapter; a null
        // adapter means no slides are set yet and counts as zero.
        InfinitePagerAdapter adapter = (InfinitePagerAdapter) banner(home).getAdapter();
        return adapter == null ? 0 : adapter.getRealCount();
    }

    /** taps the banner slide on screen; the course it opens, or null */
    private Product tapSlide(HomeActivity home) {
        ViewPagerEx pager = banner(home);
        // The pager also keeps neighbouring pages as children; the one on screen is the child
        // whose left edge equals the current index times the pager width, e.g. index 2 on a
        // 480-pixel pager is the child at 960.
        for (int i = 0; i < pager.getChildCount(); i++) {
            View slide = pager.getChildAt(i);
            if (slide.getLeft() == pager.getCurrentItem() * pager.getWidth()) {
                while (started() != null) ;
                // The queue was drained just before, so the intent read after this click is the
                // click's own.
                slide.performClick();
                Intent intent = started();
                assertEquals(ProductDetailActivity.class.getName(), intent.getComponent().getClassName());
                // The course travels as a JSON string in extra_product and is parsed back into a
                // Product.
                return Product.parseObject(intent.getStringExtra("extra_product"));
            }
        }
        // Null when no child sits at the current page's offset, e.g. before the pager is laid out.
        return null;
    }

    @Test
    public void homeShellHasThreeTabsAToolbarPerTabAndExitsOnTwoBacksWithinTwoSeconds() {
        HomeActivity guest = home();
        // The sliding tab view holds one strip whose children are the tab views, hence the first
        // child's children.
        ViewGroup tabs = (ViewGroup) ((ViewGroup) guest.findViewById(R.id.sliding_tabs)).getChildAt(0);
        assertEquals(3, tabs.getChildCount());
        // As a guest the toolbar shows the school button and hides the message box.
        assertTrue(guest.findViewById(R.id.school).isShown());
        assertFalse(guest.findViewById(R.id.message_box).isShown());
        while (started() != null) ;
        // Drained first; the third tab, the me tab, sends a guest to the login screen instead of
        // opening.
        tabs.getChildAt(2).performClick();
        assertEquals(LoginActivity.class.getName(), startedClass());

        Host.login("13800138000", "123456");
        final HomeActivity home = home();
        final ImageButton box = home.findViewById(R.id.message_box);
        assertEquals("学车", text(home, R.id.title));
        assertFalse(home.findViewById(R.id.school).isShown());
        // The box icon changes only after the user's messages load, so the test polls until its
        // drawable comes from the mention icon.
        assertTrue(Host.waitFor(() -> shadowOf(box.getDrawable()).getCreatedFromResId() == R.mipmap.ic_home_message_mention));
        while (started() != null) ;
        box.performClick();
        assertEquals(MessageBoxActivity.class.getName(), startedClass());

        // Looked up again on the logged-in screen, since the earlier strip belongs to the guest
        // screen.
        tabs = (ViewGroup) ((ViewGroup) home.findViewById(R.id.sliding_tabs)).getChildAt(0);
        tabs.getChildAt(2).performClick();
        // Lets the pager reach the third tab so the title switches to that tab's toolbar.
        Host.settle(100);
        assertEquals("我的", text(home, R.id.title));
        assertFalse(box.isShown());

        // The first back only warns with a toast.
        home.onBackPressed();
        assertEquals("再按一次退出", ShadowToast.getTextOfLatestToast());
        // Moves the app clock past the two-second window: settle(2100) idles in 50 ms steps for
        // done = 0, 50 up to 2100, that is 43 steps or 2150 ms.
        Host.settle(2100);
        // This back comes after the window has closed, so it only warns again.
        home.onBackPressed();
        assertFalse(home.isFinishing());
        // Within two seconds of the previous back, so the shell finishes.
        home.onBackPressed();
        assertTrue(home.isFinishing());
    }

    @Test
    public void guestHomeShowsTheSchoolCoursesAsABannerAndOpensCoursesFieldsAndFaq() {
        final HomeActivity home = home();
        // The school's three courses appear as three slides once their load finishes.
        assertTrue(Host.waitFor(() -> slides(home) == 3));
        // Gives the slider time to lay out its pages, and the cover over the banner time to hide,
        // before a slide is tapped.
        Host.settle(400);
        assertFalse(home.findViewById(R.id.banner_cover).isShown());
        Product course = tapSlide(home);
        // The slide on screen may be any of the three, so ids 1 to 3 all pass; the course name
        // serves as the failure message.
        assertTrue(course.getName(), course.getId() >= 1 && course.getId() <= 3);

        home.findViewById(R.id.all_class).performClick();
        Intent all = started();
        assertEquals(ProductListActivity.class.getName(), all.getComponent().getClassName());
        // The course list opens for the school set in setUp.
        assertEquals(1, all.getIntExtra("extra_school_id", -1));
        home.findViewById(R.id.train_field).performClick();
        assertEquals(HomeFieldActivity.class.getName(), startedClass());
        home.findViewById(R.id.faqs).performClick();
        assertEquals(FAQsActivity.class.getName(), startedClass());
    }

    @Test
    public void aSchoolChosenFromTheToolbarIsSavedAndShownByToolbarAndGuestTab() {
        final HomeActivity home = home();
        assertEquals("示例驾校总部", text(home, R.id.school));
        assertTrue(Host.waitFor(() -> slides(home) == 3));
        while (started() != null) ;
        // Drained first; the school button asks for the picker, which Host.next then starts as the
        // system would.
        home.findViewById(R.id.school).performClick();
        final SchoolSelectActivity picker = (SchoolSelectActivity) Host.next();
        assertTrue(Host.waitFor(() -> picker.getItemCount() == 3));
        // Clicks the second row, position 1, which is school 2 on the server.
        picker.getListView().performItemClick(null, 1, 0);

        // Choosing a school finishes the picker and saves both its id and its name in AppConfig.
        assertTrue(picker.isFinishing());
        assertEquals(2, AppConfig.getSchoolId());
        assertEquals("示例驾校福田分校", AppConfig.getSchoolName());
        assertEquals("示例驾校福田分校", ((Button) home.findViewById(R.id.school)).getText().toString());
        // The home screen then reloads the banner for school 2, which has a single course.
        assertTrue(Host.waitFor(() -> slides(home) == 1));
        Host.settle(400);
        assertEquals("C1周末班", tapSlide(home).getName());
    }

    /** A school list of a full page: pulled up from its end, it lists each school once. */
    @Test
    public void aLongSchoolListPulledFromItsEndListsEachSchoolOnce() {
        // twenty more schools on the stand-in, put in its rows by the test
        Host.onServer(server, "schools", schools -> {
            // Ids 4 to 23 come after the three schools the server starts with, giving 23 rows in
            // all.
            for (int id = 4; id <= 23; id++) {
                schools.add(new JSONObject().fluentPut("id", id).fluentPut("name", "分校" + id).fluentPut("address", "").fluentPut("city", "0755"));
            }
        });
        final SchoolSelectActivity picker = (SchoolSelectActivity) Host.start(new Intent(app, SchoolSelectActivity.class));
        assertTrue(Host.waitFor(() -> picker.getItemCount() == 23));
        Host.settle(100);
        // Selecting the last row, position 22, pulls the list to its end; half a second later it
        // must still hold 23 rows, so no school was added twice.
        picker.getListView().setSelection(22);
        Host.settle(500);
        assertEquals(23, picker.getItemCount());
    }

    @Test
    public void fieldsOfTheSchoolLeadToTheirCoachesAndACoachAndTheDistanceOpensAMap() {
        final HomeFieldActivity fields = (HomeFieldActivity) Host.start(new Intent(app, HomeFieldActivity.class));
        // School 1 has two training fields.
        assertTrue(Host.waitFor(() -> fields.getItemCount() == 2));
        Host.settle(100);
        assertTrue(Host.visibleTexts(fields.getListView()).contains("南山训练场"));

        while (started() != null) ;
        // Drained first; the navigation button of the first row asks for the map app with the
        // field's coordinates.
        fields.getListView().getChildAt(0).findViewById(R.id.navigation).performClick();
        Host.settle(500);
        Intent map = started();
        assertEquals("com.baidu.BaiduMap", map.getPackage());
        assertTrue(map.getDataString(), map.getDataString().contains("location=22.5405,113.9436"));
        // without the map app, the same marker opens as a web page
        shadowOf(app).checkActivities(true);
        ComponentName browser = new ComponentName("com.example.browser", "com.example.browser.Browser");
        IntentFilter web = new IntentFilter(Intent.ACTION_VIEW);
        web.addCategory(Intent.CATEGORY_DEFAULT);
        web.addDataScheme("http");
        // Registers a browser activity for http VIEW intents, so the web fallback resolves and is
        // recorded.
        shadowOf(app.getPackageManager()).addActivityIfNotPresent(browser);
        shadowOf(app.getPackageManager()).addIntentFilterForActivity(browser, web);
        fields.getListView().getChildAt(0).findViewById(R.id.navigation).performClick();
        Host.settle(500);
        assertTrue(started().getDataString().startsWith("http://api.map.baidu.com/marker?location=22.5405,113.9436"));

        // A click on the row itself, not on its navigation button, opens the coaches of that
        // field.
        fields.getListView().performItemClick(null, 0, 0);
        final CoachListActivity coaches = (CoachListActivity) Host.next();
        // Any number of coaches will do; the first one's name is then looked for on the coach's
        // detail screen.
        assertTrue(Host.waitFor(() -> coaches.getItemCount() > 0));
        String name = coaches.getItem(0).getName();
        coaches.getListView().performItemClick(null, 0, 0);
        TeacherDetailActivity coach = (TeacherDetailActivity) Host.next();
        Host.settle(300);
        assertTrue(Host.visibleTexts(coach.getWindow().getDecorView()).contains(name));
    }

    @Test
    public void faqListsTheSchoolQuestionsWithOneAnswerOpenAtATime() {
        final FAQsActivity faqs = (FAQsActivity) Host.start(new Intent(app, FAQsActivity.class));
        // The school has four questions.
        assertTrue(Host.waitFor(() -> faqs.getItemCount() == 4));
        Host.settle(100);
        String first = faqs.getItem(0).getContent();
        String second = faqs.getItem(1).getContent();
        // Answers start folded, so the first answer's text is not among the visible views.
        assertFalse(Host.visibleTexts(faqs.getListView()).contains(first));

        faqs.getListView().performItemClick(null, 0, 0);
        Host.settle(100);
        assertTrue(Host.visibleTexts(faqs.getListView()).contains(first));
        // Opening the second question folds the first.
        faqs.getListView().performItemClick(null, 1, 0);
        Host.settle(100);
        assertFalse(Host.visibleTexts(faqs.getListView()).contains(first));
        assertTrue(Host.visibleTexts(faqs.getListView()).contains(second));
        // Clicking the open question again folds it, leaving none open.
        faqs.getListView().performItemClick(null, 1, 0);
        Host.settle(100);
        assertFalse(Host.visibleTexts(faqs.getListView()).contains(second));
    }
}
