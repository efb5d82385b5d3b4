package cn.ixnolin.student.ui.widget.photoview;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ViewUtils;

import java.io.File;
import java.util.ArrayList;

/**
 * Pages through the photos in "image_urls", starting at "image_index". With "is_file" true the
 * entries are local paths that can be removed; the remaining list goes back as "image_urls".
 */
public class ImagePagerActivity extends BaseActivity {

    @ViewById(R.id.pager)
    private ViewPager mPager;

    @ViewById(R.id.indicator)
    private TextView mIndicator;

    private ArrayList<String> mUrls;

    private boolean isFile;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_image_pager);
        // A copy: removing a photo here must not change the caller's list, which may be the very
        // object the intent holds.
        ArrayList<String> urls = getIntent().getStringArrayListExtra("image_urls");
        mUrls = urls == null ? new ArrayList<String>() : new ArrayList<>(urls);
        isFile = getIntent().getBooleanExtra("is_file", false);
        mPager.setAdapter(new ImagePagerAdapter());
        mPager.addOnPageChangeListener(new ViewPager.SimpleOnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                updateIndicator();
            }
        });
        mPager.setCurrentItem(getIntent().getIntExtra("image_index", 0));
        updateIndicator();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        if (isFile) {
            getMenuInflater().inflate(R.menu.menu_image_pager, menu);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            removeCurrent();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    /**
     * Removes the shown photo. The result is set on every removal, so leaving the screen in any
     * way hands back the list; when no photo is left the screen closes.
     */
    private void removeCurrent() {
        int index = mPager.getCurrentItem();
        mUrls.remove(index);
        Intent data = new Intent();
        data.putExtra("image_urls", mUrls);
        setResult(RESULT_OK, data);
        if (mUrls.isEmpty()) {
            finish();
            return;
        }
        mPager.setAdapter(new ImagePagerAdapter());
        mPager.setCurrentItem(Math.min(index, mUrls.size() - 1));
        updateIndicator();
    }

    private void updateIndicator() {
        mIndicator.setText(String.format("%d/%d", mPager.getCurrentItem() + 1, mUrls.size()));
    }

    private class ImagePagerAdapter extends PagerAdapter {

        @Override
        public int getCount() {
            return mUrls.size();
        }

        @Override
        public boolean isViewFromObject(View view, Object object) {
            return view == object;
        }

        @Override
        public Object instantiateItem(ViewGroup container, int position) {
            ImageView imageView = new ImageView(container.getContext());
            imageView.setScaleType(ImageView.ScaleType.FIT_CENTER);
            if (isFile) {
                ViewUtils.setImageFile(new File(mUrls.get(position)), imageView);
            } else {
                ViewUtils.setImageUrl(mUrls.get(position), imageView);
            }
            container.addView(imageView, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
            return imageView;
        }

        @Override
        public void destroyItem(ViewGroup container, int position, Object object) {
            container.removeView((View) object);
        }
    }
}
