/*
 * Start-up screen driven by the start-up animation: when it begins, a background login refreshes
 * the user's state, and when it ends, the screen routes either to the guide page or to the home
 * screen. The route depends on a first-start flag read once, when the activity is constructed. On
 * that first start it also seeds the stored city list, the current city and the coordinates before
 * leaving, so the next screen finds them already set.
 */
package cn.ixnolin.student;

import android.os.Bundle;
import android.view.animation.Animation;

import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.City;
import cn.ixnolin.student.ui.GuidePageActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.base.StartUpActivity;
import cn.ixnolin.student.util.ActivityUtils;

public class AppStart extends StartUpActivity {
    public static boolean isGetCitySuccess = false;
    // 是否第一次启动APP
    private final boolean isFirstStart = AppConfig.isFirstStart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_app_start);
    }

    /**
     * Starts as soon as the animation begins, so the login request overlaps the animation instead
     * of delaying the next screen; the simple callback is passed as is and no result is used here.
     */
    @Override
    public void onAnimationStart(Animation animation) {
        // 在后台刷新用户信息状态
        UserLogic.loginInBackground(this, new UserLogic.SimpleLoginCallback());

    }

    /**
     * Chooses the next screen once the animation finishes; the flag checked here was captured at
     * construction, so it still holds the first-start answer even though AppConfig.isFirstStart
     * has already cleared the stored flag.
     */
    @Override
    public void onAnimationEnd(Animation animation) {
        if (isFirstStart) {
            // Seeds city_part with a JSON object whose cities array holds three entries, each with
            // a city name, a num string and an area array of name/num pairs (8, 13 and 9 areas, in
            // order). Because the first-start flag is keyed by version code, a new version code
            // makes this block run again and overwrite whatever city list was stored before.
            AppConfig.setCityPart("{\n" +
                    "  \"cities\": [\n" +
                    "     {\n" +
                    "      \"city\": \"深圳\",\n" +
                    "      \"num\": \"0755\",\n" +
                    "      \"area\": [\n" +
                    "        {\n" +
                    "          \"name\": \"罗湖区\",\n" +
                    "          \"num\": \"440303\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"福田区\",\n" +
                    "          \"num\": \"440304\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"南山区\",\n" +
                    "          \"num\": \"440305\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"宝安区\",\n" +
                    "          \"num\": \"440306\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"龙岗区\",\n" +
                    "          \"num\": \"440307\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"盐田区\",\n" +
                    "          \"num\": \"440308\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"光明新区\",\n" +
                    "          \"num\": \"440311\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"龙华新区\",\n" +
                    "          \"num\": \"440312\"\n" +
                    "        }\n" +
                    "      ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"city\": \"武汉\",\n" +
                    "      \"num\": \"027\",\n" +
                    "      \"area\": [\n" +
                    "        {\n" +
                    "          \"name\": \"江岸区\",\n" +
                    "          \"num\": \"420102\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"江汉区\",\n" +
                    "          \"num\": \"420103\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"硚口区\",\n" +
                    "          \"num\": \"420104\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"汉阳区\",\n" +
                    "          \"num\": \"420105\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"武昌区\",\n" +
                    "          \"num\": \"420106\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"青山区\",\n" +
                    "          \"num\": \"420107\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"洪山区\",\n" +
                    "          \"num\": \"420111\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"东西湖区\",\n" +
                    "          \"num\": \"420112\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"汉南区\",\n" +
                    "          \"num\": \"420113\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"蔡甸区\",\n" +
                    "          \"num\": \"420114\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"江夏区\",\n" +
                    "          \"num\": \"420115\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"黄陂区\",\n" +
                    "          \"num\": \"420116\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"新洲区\",\n" +
                    "          \"num\": \"420117\"\n" +
                    "        }\n" +
                    "      ]\n" +
                    "    },\n" +
                    "    {\n" +
                    "      \"city\": \"重庆\",\n" +
                    "      \"num\": \"023\",\n" +
                    "      \"area\": [\n" +
                    "        {\n" +
                    "          \"name\": \"江北区\",\n" +
                    "          \"num\": \"400020\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"渝中区\",\n" +
                    "          \"num\": \"400015\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"渝北区\",\n" +
                    "          \"num\": \"401147\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"南岸区\",\n" +
                    "          \"num\": \"400060\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"九龙坡区\",\n" +
                    "          \"num\": \"400050\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"沙坪坝区\",\n" +
                    "          \"num\": \"400030\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"北碚区\",\n" +
                    "          \"num\": \"400700\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"巴南区\",\n" +
                    "          \"num\": \"401320\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"大渡口区\",\n" +
                    "          \"num\": \"400080\"\n" +
                    "        }\n" +
                    "      ]\n" +
                    "    }" +
                    "  ]\n" +
                    "}");
            // Replaces the "0" defaults that AppConfig returns for unset coordinates with values
            // from City constants, stored as strings just as the getters return them.
            AppConfig.setLongitute(City.SHENZHEN_LONGITUDE);
            AppConfig.setLatitude(City.SHENZHEN_LAITUTE);
            // current_city has no typed accessor in AppConfig, so it goes through the inherited
            // putString; its value repeats the first entry of the city list above, so readers of
            // either key see the same default city and areas. It is written before goHome, so the
            // guide page can read it on its first load.
            AppConfig.putString("current_city", " {\n" +
                    "      \"city\": \"深圳\",\n" +
                    "      \"num\": \"0755\",\n" +
                    "      \"area\": [\n" +
                    "        {\n" +
                    "          \"name\": \"罗湖区\",\n" +
                    "          \"num\": \"440303\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"福田区\",\n" +
                    "          \"num\": \"440304\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"南山区\",\n" +
                    "          \"num\": \"440305\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"宝安区\",\n" +
                    "          \"num\": \"440306\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"龙岗区\",\n" +
                    "          \"num\": \"440307\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"盐田区\",\n" +
                    "          \"num\": \"440308\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"光明新区\",\n" +
                    "          \"num\": \"440311\"\n" +
                    "        },\n" +
                    "        {\n" +
                    "          \"name\": \"龙华新区\",\n" +
                    "          \"num\": \"440312\"\n" +
                    "        }\n" +
                    "      ]\n" +
                    "    }");
            // 启动引导页
            ActivityUtils.goHome(this, GuidePageActivity.class);
        } else {
            // Any later start of the same version skips the seeding and keeps whatever city,
            // coordinates and city list were stored since.
            ActivityUtils.goHome(this, HomeActivity.class);
        }
    }

}
