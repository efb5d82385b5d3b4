/*
 * Loads the school list and saves the tapped school's id and name in AppConfig, then routes by how
 * the screen was opened. On a first start it opens the home screen and posts SelectSchoolEvent
 * after a 200 ms delay. In sign-up mode it opens ProductListActivity with the school id and stays
 * open. Otherwise it posts the event and finishes. Pressing back without a choice, outside sign-up
 * mode, stores school id 1 with a fixed name.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.SelectSchoolEvent;
import cn.ixnolin.student.logic.SelectSchoolLogic;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.School;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.fragment.HomeTabMeFragment;
import cn.ixnolin.student.ui.vh.SchoolSelectViewHolder;
import cn.ixnolin.student.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;

public class SchoolSelectActivity extends ListActivity<SchoolSelectViewHolder, School, Void, Result<ArrayList<School>>> {

    public static final String TAG = SchoolSelectActivity.class.getSimpleName();

    /**
     * School id stored by onBackPressed when nothing was tapped.
     */
    private static final int MMXC_ID = 1;

    /**
     * Stays -1 until a row is tapped; onBackPressed checks it to decide on the fallback.
     */
    private int mSchoolId = -1;
    /**
     * Both modes stay -1 when their extra is absent, which selects the plain "post and finish"
     * path.
     */
    private int is_first_start = -1;
    private int isSign = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_school);

        is_first_start = getIntent().getIntExtra("extra_first_start", -1);
        isSign = getIntent().getIntExtra("extra_sign_school", -1);

        // The school request has no paging, so only a refresh from the start; a load-more would
        // append the whole list again.
        setMode(PullToRefreshMode.PULL_FROM_START);

        // The first load starts as soon as the screen is created.
        onRefresh();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == android.R.id.home) {
            // The home arrow goes through onBackPressed, so it gets the same default-school
            // fallback.
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public SchoolSelectViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_select_school_list_item, parent, false);
        return new SchoolSelectViewHolder(view);
    }

    @Override
    public void onBindViewHolder(SchoolSelectViewHolder vh, int position) {
        vh.bind(getData().get(position));
    }

    @Override
    public Result<ArrayList<School>> loadInBackground() throws Exception {
        // The whole list arrives in one call.
        return SelectSchoolLogic.getSchoolList();
    }

    @Override
    public void onLoadComplete(Result<ArrayList<School>> result) {
        super.onLoadComplete(result);
        // A null or failed result leaves the current rows in place. onRefreshComplete runs either
        // way, so the refresh indicator always stops.
        if (result != null && result.isSuccess()) {
            if (!isLoadMore()) {
                getData().clear();
            }
            getData().addAll(result.getData());
        }
        onRefreshComplete();
    }


    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final School school = getData().get(position);
        Log.e(TAG, ">>>SCHOOL_NAME:" + school.getName());

        mSchoolId = school.getId();

        // The choice is saved before routing, so all three paths leave it in AppConfig.
        AppConfig.setSchoolId(mSchoolId);

        AppConfig.setSchoolName(school.getName());

        if (is_first_start == GuidePageActivity.FIRST_START) {
            ActivityUtils.goHome(this, HomeActivity.class);

            // The event is posted from a 200 ms delayed task rather than at once, after goHome has
            // been called and this screen has finished.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    EventBus.getDefault().post(new SelectSchoolEvent(school.getName()));
                }
            }, 200);

            finish();

        } else if (isSign == HomeTabMeFragment.SCHOOL_SIGNUP) {
            // This path neither posts an event nor finishes, so back returns to the list. Because
            // isSign is set, onBackPressed skips the fallback.
            ActivityUtils.startActivity(SchoolSelectActivity.this, ProductListActivity.class, new HashMap<String, Object>() {
                {
                    put("extra_school_id", mSchoolId);
                }
            });

        } else {
            EventBus.getDefault().post(new SelectSchoolEvent(school.getName()));

            finish();
        }
    }

    @Override
    public void onBackPressed() {
        // Nothing chosen: fall back to the default school
        if (mSchoolId == -1 && isSign == -1) {
            mSchoolId = MMXC_ID;

            AppConfig.setSchoolId(mSchoolId);
            AppConfig.setSchoolName("示例驾校总部");

            if (is_first_start == GuidePageActivity.FIRST_START) {
                ActivityUtils.goHome(this, HomeActivity.class);

                String schoolName = "示例驾校总部";
                // The event carries the loaded name of the default school if the list has loaded
                // with it first; otherwise the fixed default name that AppConfig keeps.
                if (!getData().isEmpty() && getData().get(0).getId() == mSchoolId) {
                    schoolName = getData().get(0).getName();
                }

                final String finalSchoolName = schoolName;
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        EventBus.getDefault().post(new SelectSchoolEvent(finalSchoolName));
                    }
                }, 200);
            }
        }

        super.onBackPressed();
    }
}
