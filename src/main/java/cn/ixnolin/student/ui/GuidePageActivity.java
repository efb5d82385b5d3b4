/*
 * Pages through the guide images with a titled page each, using a plain PagerAdapter over inflated
 * views. A start button appears only on the last page; tapping it opens the school picker with the
 * first-start marker and closes the guide.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;

import java.util.HashMap;

/**
 * 首次启动引导页。最后一页的按钮进入选择驾校（extra_first_start = 100），选完驾校回到首页。
 */
public class GuidePageActivity extends BaseActivity implements View.OnClickListener {

    /**
     * Read by SchoolSelectActivity under extra_first_start.
     */
    public static final int FIRST_START = 100;

    /**
     * Its length sets the page count, and its last index decides when the start button appears.
     */
    private final int[] mImages = new int[]{R.mipmap.ic_guide_1, R.mipmap.ic_guide_2, R.mipmap.ic_guide_3};

    @ViewById(R.id.viewpager)
    private ViewPager mViewPager;
    @ViewById(R.id.start)
    private Button mStart;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_guide_page);

        // Indexed by the same position as mImages, so the array needs at least three entries.
        final String[] titles = getResources().getStringArray(R.array.guide_titles);
        mViewPager.setAdapter(new PagerAdapter() {
            @Override
            public int getCount() {
                // Three pages, one per image.
                return mImages.length;
            }

            @Override
            public boolean isViewFromObject(View view, Object object) {
                // instantiateItem returns the page view itself, so identity is the match.
                return view == object;
            }

            @Override
            public Object instantiateItem(ViewGroup container, int position) {
                View view = LayoutInflater.from(container.getContext()).inflate(R.layout.activity_guide_page_item, container, false);
                ((ImageView) view.findViewById(R.id.image)).setImageResource(mImages[position]);
                ((TextView) view.findViewById(R.id.title)).setText(titles[position]);
                // The page must be added to the container here, since the pager does not add it.
                container.addView(view);
                return view;
            }

            @Override
            public void destroyItem(ViewGroup container, int position, Object object) {
                // Removes the view added in instantiateItem, so pages that scroll out of range are
                // not left in the container.
                container.removeView((View) object);
            }
        });
        // 仅最后一页显示进入按钮
        mViewPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                // Example: with three images the button shows on position 2 and hides on 0 and 1.
                mStart.setVisibility(position == mImages.length - 1 ? View.VISIBLE : View.GONE);
            }
        });
        mStart.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        ActivityUtils.startActivity(this, SchoolSelectActivity.class, new HashMap<String, Object>() {
            {
                // SchoolSelectActivity reads this marker to know it came from first launch.
                put("extra_first_start", FIRST_START);
            }
        });
        // Finishing removes the guide from the back stack, so Back does not return to it.
        finish();
    }
}
