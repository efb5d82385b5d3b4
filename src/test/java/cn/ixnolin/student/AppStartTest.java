/*
 * Robolectric tests of where a launch of AppStart leads, each run against a freshly started
 * server. A first start goes through the guide and the school picker to home and stores the chosen
 * school. A later start with saved credentials goes straight home and logs in.
 */
package cn.ixnolin.student;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.HashSet;
import java.util.Set;
import android.app.Activity;
import android.support.v4.view.ViewPager;
import android.widget.Button;
import android.widget.ListView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

import backend.StandInServer;
import cn.ixnolin.student.api.ApiClient;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.City;
import cn.ixnolin.student.model.CityPart;
import cn.ixnolin.student.model.District;
import cn.ixnolin.student.model.School;
import cn.ixnolin.student.ui.GuidePageActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.SchoolSelectActivity;

@RunWith(RobolectricTestRunner.class)
public class AppStartTest {

    private StandInServer server;

    @Before
    public void setUp() throws Exception {
        server = Host.startServer();
    }

    @After
    public void tearDown() {
        server.stop();
    }

    @Test
    public void firstStartGoesThroughGuideAndSchoolPickerToHome() {
        assertTrue(Host.launch() instanceof AppStart);
        // Settling for 2.5 s lets the start screen finish its work, including storing the city
        // data read below.
        Host.settle(2500);
        // Every district code must be unique across all cities, and a duplicate fails with that
        // district's name.
        Set<String> districtCodes = new HashSet<>();
        for (City city : CityPart.parseObject(AppConfig.getCityPart()).getCities()) {
            for (District district : city.getArea()) {
                assertTrue(district.getName(), districtCodes.add(district.getNum()));
            }
        }

        Activity guide = Host.next();
        assertTrue(guide instanceof GuidePageActivity);
        ((ViewPager) guide.findViewById(R.id.viewpager)).setCurrentItem(2);
        // The start button is tapped after paging to the third guide page.
        guide.findViewById(R.id.start).performClick();

        final SchoolSelectActivity picker = (SchoolSelectActivity) Host.next();
        // The school list arrives from the server, so the test waits for it and then picks the
        // last school.
        assertTrue(Host.waitFor(() -> picker.getItemCount() > 0));
        School school = picker.getItem(picker.getItemCount() - 1);
        ListView list = picker.getListView();
        list.performItemClick(null, picker.getItemCount() - 1, 0);

        Activity home = Host.next();
        assertTrue(home instanceof HomeActivity);
        Host.settle(300);
        // Home's school button and the saved school id both reflect the picked school.
        assertEquals(school.getName(), ((Button) home.findViewById(R.id.school)).getText().toString());
        assertEquals(school.getId(), AppConfig.getSchoolId());
    }

    @Test
    public void laterStartGoesHomeAndLogsInWithTheSavedAccount() {
        // Calling isFirstStart once before launch makes this a later start, and the saved username
        // and password are then used for the automatic login.
        AppConfig.isFirstStart();
        AppConfig.setUsername("13800138000");
        AppConfig.setPassword("123456");
        assertFalse(UserLogic.isLogin());

        Host.launch();
        Host.settle(2500);

        assertTrue(Host.next() instanceof HomeActivity);
        assertTrue(Host.waitFor(UserLogic::isLogin));
        assertFalse(ApiClient.getCookie().isEmpty());
    }
}
