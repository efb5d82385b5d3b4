/*
 * Splash screen that fades in its root layout over two seconds and, when the fade ends, routes to
 * the next screen. On the first start it first seeds AppConfig with a built-in city catalogue,
 * default coordinates and a default current city, then opens GuidePageActivity. On later starts it
 * goes straight to HomeActivity. The first-start flag is read once when the activity object is
 * created, and nothing in this class writes it back. All work after onCreate happens in the
 * animation's end callback, so the order is always: layout, fade, optional seeding, navigation.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.widget.FrameLayout;
import android.widget.ImageView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.City;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;

public class StartPageActivity extends BaseActivity {

    @ViewById(R.id.start_page)
    private ImageView mStartPage;
    @ViewById(R.id.ad_image)
    private ImageView mAdImage;
    /**
     * The only view animated here. Fading the root makes the whole layout, including both images,
     * appear together.
     */
    @ViewById(R.id.start_root)
    private FrameLayout mStartRoot;
    /**
     * Evaluated as a field initializer, before onCreate runs. The branch at the end of the fade
     * therefore uses the value from launch, even if AppConfig changes during the two seconds.
     */
    private final boolean isFirstStart = AppConfig.isFirstStart();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_start_page);

        // Fades from 30% to full opacity, so the screen is already partly visible when the fade
        // starts.
        AlphaAnimation animation = new AlphaAnimation(0.3f, 1.0f);
        // These 2000 ms are also how long the splash stays up, because navigation happens only in
        // onAnimationEnd.
        animation.setDuration(2000);

        // The fade is applied to the view and runs as frames are drawn, so the listener attached
        // right after this call still receives the end callback.
        mStartRoot.startAnimation(animation);
        animation.setAnimationListener(new Animation.AnimationListener() {
            // Nothing is needed when the fade begins; only its end drives the flow.
            @Override
            public void onAnimationStart(Animation animation) {

            }

            @Override
            public void onAnimationEnd(Animation animation) {
                // Only a first launch seeds data; later launches read whatever is already stored.
                if (isFirstStart) {
                    // Stores the city catalogue as one JSON string. It has a top-level "cities"
                    // array of three objects, each with "city", "num" and an "area" array of
                    // {"name","num"} objects; the three cities list 8, 13 and 9 areas. Every num
                    // is a JSON string rather than a number, so readers get text. The literal is
                    // stored verbatim, so any edit must keep it valid JSON, with commas between
                    // objects and the closing brackets in place.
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
                    // The default location is taken from City's constants for the same city that
                    // becomes the default current city below, so coordinates and city agree on
                    // first launch.
                    AppConfig.setLongitute(City.SHENZHEN_LONGITUDE);
                    AppConfig.setLatitude(City.SHENZHEN_LAITUTE);
                    // Stores the first catalogue entry again under "current_city", with the same
                    // city, num and eight areas. The two copies are separate literals, so editing
                    // one does not change the other.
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
                    // Seeding is finished before navigation starts, so the catalogue, coordinates
                    // and current city are already stored when GuidePageActivity opens.
                    ActivityUtils.goHome(StartPageActivity.this, GuidePageActivity.class);
                } else {
                    // Returning users skip both the seeding and the guide. Whatever city data an
                    // earlier run stored is left untouched.
                    ActivityUtils.goHome(StartPageActivity.this, HomeActivity.class);
                }
            }

            // The fade has no repeat count set, so this callback is not reached.
            @Override
            public void onAnimationRepeat(Animation animation) {

            }
        });
    }
}
