/*
 * Shows a ranking screen. onCreate hides the dialog panel and starts a loader whose background
 * step fetches ExamInfo through ExamInfoLogic. On a successful result the three counts are written
 * into text views and a slide animation runs on the moving line. Only when that animation ends
 * does the panel appear, fading in. Tapping close goes back with no transition, while tapping the
 * panel opens BrowserActivity with the current user's id and token in the URL, then finishes this
 * screen.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.ExamInfoLogic;
import cn.ixnolin.student.model.ExamInfo;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.LoaderActivity;
import cn.ixnolin.student.ui.widget.SlideInAnimation;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.DensityUtil;

import java.util.HashMap;

/**
 * 英雄榜
 */
public class HeroRankActivity extends LoaderActivity<Void, Result<ExamInfo>> implements View.OnClickListener {

    public static final String TAG = HeroRankActivity.class.getSimpleName();
    @ViewById(R.id.move_line)
    private View mMoveLine;

    @ViewById(R.id.dialog_layout)
    private LinearLayout mDialogLayout;

    @ViewById(R.id.pass_project_one)
    private TextView pass_project_one;

    @ViewById(R.id.pass_project_two)
    private TextView pass_project_two;

    @ViewById(R.id.get_licence)
    private TextView get_licence;

    @ViewById(R.id.close)
    private ImageButton mClose;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_hero_rank);
        // The panel stays hidden until the line animation ends, so it cannot be tapped before data
        // has loaded.
        mDialogLayout.setVisibility(View.GONE);
        mClose.setOnClickListener(this);
        mDialogLayout.setOnClickListener(this);
        restartLoader();
    }

    private void updateView(ExamInfo examInfo) {
        // For null data the text views keep whatever the layout gave them.
        if (examInfo != null) {
            pass_project_one.setText(examInfo.getPass_first_exam());
            pass_project_two.setText(examInfo.getPass_second_exam());
            get_licence.setText(examInfo.getGet_licence());
        }
    }

    private void moveLineMoving() {
        SlideInAnimation slideInAnimation = new SlideInAnimation(mMoveLine);
        // Converts 70dp to pixels and passes it as the view height for the animation, so the
        // motion covers the same physical distance on every screen density.
        slideInAnimation.setmViewHeight(DensityUtil.dip2px(this, 70));
        slideInAnimation.setListener(new SlideInAnimation.AnimationListener() { //动画结束回调
            @Override
            public void onAnimationEnd() {
                // Made visible first so the fade that follows has something to show.
                mDialogLayout.setVisibility(View.VISIBLE);
                transparentGradual();
            }
        });
        slideInAnimation.animate();
    }

    private void transparentGradual() {
        // Fades the panel from fully transparent to opaque over 250 ms.
        AlphaAnimation aa = new AlphaAnimation(0f, 1.0f);
        aa.setDuration(250);
        mDialogLayout.setAnimation(aa);
        aa.start();
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Zero for both animations removes the exit transition.
        overridePendingTransition(0, 0);
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.close) {
            onBackPressed();
        } else if (v.getId() == R.id.dialog_layout) {
            // The double-brace map supplies the extras that BrowserActivity receives.
            ActivityUtils.startActivity(this, BrowserActivity.class, new HashMap<String, Object>() {
                {
                    // Appends the current user id and token as query parameters. %d needs an
                    // integral id.
                    put("extra_url", "https://app.example/m/hero" + String.format("?user_id=%d&token=%s", User.getCurrentId(), User.getCurrentToken()));
                    put("extra_browser", "");
                }
            });
            // Finishing here means leaving the browser does not return to this screen.
            finish();
        }
    }

    @Override
    public Result<ExamInfo> loadInBackground() throws Exception {
        return ExamInfoLogic.getExamInfo();
    }

    @Override
    public void onLoadComplete(Result<ExamInfo> result) {
        // For null or failed results nothing updates and no animation runs, so the panel never
        // appears.
        if (result != null && result.isSuccess()) {
            updateView(result.getData());
            moveLineMoving();
        }
    }
}
