/*
 * Shows the home tab: a banner carousel of courses for the selected school and three shortcut rows
 * (all courses, training field, FAQs). The loader fetches the product list for AppConfig's school
 * id when the view is created and again on every SelectSchoolEvent. onLoadComplete turns each
 * product's first image into one slide and records it in productMap, so a slide click can open
 * that product's detail. initSliderLayout starts auto-cycling for two or more slides and stops it
 * for one. onPause and onStop stop the cycling and onResume starts it again. A cover image stays
 * visible while there are no slides.
 */
package cn.ixnolin.student.ui.fragment;

import android.os.Bundle;
import android.os.Handler;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.AppConfig;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.SelectSchoolEvent;
import cn.ixnolin.student.logic.ProductLogic;
import cn.ixnolin.student.model.Product;
import cn.ixnolin.student.ui.FAQsActivity;
import cn.ixnolin.student.ui.HomeFieldActivity;
import cn.ixnolin.student.ui.ProductDetailActivity;
import cn.ixnolin.student.ui.ProductListActivity;
import cn.ixnolin.student.ui.base.LoaderFragment;
import cn.ixnolin.student.ui.widget.SliderImageView;
import cn.ixnolin.student.util.ActivityUtils;

import com.alibaba.fastjson.JSON;
import com.daimajia.slider.library.SliderLayout;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

/**
 * 主页类课程Tab
 */
public class HomeTabShowFragment extends LoaderFragment<Void, cn.ixnolin.student.model.Result<ArrayList<Product>>> implements View.OnClickListener {

    public static final String TAG = HomeTabShowFragment.class.getSimpleName();

    /**
     * 轮播图
     */
    private SliderLayout mSliderLayout;

    /**
     * 所有课程
     */
    private LinearLayout mAllClass;

    /**
     * 培训地
     */
    private LinearLayout mTrainField;

    /**
     * 常见问答
     */
    private LinearLayout mFaqs;

    /**
     * 轮播图无数据
     */
    private ImageView mBannerCover;

    /**
     * Takes no arguments, so there is no state to restore when the system recreates it.
     */
    public static HomeTabShowFragment newInstance() {
        return new HomeTabShowFragment();
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setHasOptionsMenu(true);
        // Paired with the unregister in onDestroy, so SelectSchoolEvent reaches this fragment from
        // creation to destruction.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home_show, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mSliderLayout = (SliderLayout) view.findViewById(R.id.slider);
        mAllClass = (LinearLayout) view.findViewById(R.id.all_class);
        mTrainField = (LinearLayout) view.findViewById(R.id.train_field);
        mFaqs = (LinearLayout) view.findViewById(R.id.faqs);
        mBannerCover = (ImageView) view.findViewById(R.id.banner_cover);
        // The three rows share this fragment as listener, and onClick tells them apart by view id.
        mAllClass.setOnClickListener(this);
        mTrainField.setOnClickListener(this);
        mFaqs.setOnClickListener(this);
        // Runs after the view lookups because onLoadComplete writes into mSliderLayout and
        // mBannerCover.
        restartLoader();
    }

    @Override
    public void onStop() {
        mSliderLayout.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onPause() {
        super.onPause();
        mSliderLayout.stopAutoCycle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Restarts cycling on every resume, whatever the slide count set by initSliderLayout.
        mSliderLayout.startAutoCycle();
    }

    @Override
    public cn.ixnolin.student.model.Result<ArrayList<Product>> loadInBackground() throws Exception {
        // Reads the school id at each load, so a restart after SelectSchoolEvent fetches the newly
        // chosen school's courses.
        return ProductLogic.productList(AppConfig.getSchoolId());
    }

    @Override
    public void onLoadComplete(cn.ixnolin.student.model.Result<ArrayList<Product>> data) {
        // Null data counts as a network failure and shows a toast. A failed or empty result leaves
        // the slides already shown untouched.
        if (null != data) {
            Log.e(TAG, JSON.toJSONString(data));
            if (data.isSuccess() && !data.getData().isEmpty()) {
                ArrayList<String> urlList = new ArrayList<>();
                // One slide per course: its first image, mapped back to the course for the click.
                for (Product product : data.getData()) {
                    // Products without images are skipped, so urlList can be shorter than the
                    // product list, or even empty, which brings back the cover.
                    if (product.getImages() != null && !product.getImages().isEmpty()) {
                        urlList.add(product.getImages().get(0));
                        // Keyed by URL. If two products share a first image, the later one wins
                        // and both slides open it.
                        productMap.put(product.getImages().get(0), product);
                    }
                }
                initSliderLayout(urlList);
            }
        } else {
            Toaster.showShort(getActivity(), "\u7f51\u7edc\u5f02\u5e38\uff0c\u8bf7\u7a0d\u540e\u91cd\u8bd5");
        }
    }

    /**
     * 初始化轮播图
     */
    private void initSliderLayout(ArrayList<String> urlList) {
        // Clears the slides from earlier loads so that a reload does not append duplicates.
        mSliderLayout.removeAllSliders();
        if (!urlList.isEmpty()) {
            for (final String url : urlList) {
                SliderImageView sliderImageView = new SliderImageView(getContext());
                sliderImageView.setImageUrl(url);
                sliderImageView.setListener(new SliderImageView.OnImageClickListener() {
                    @Override
                    public void OnImageClick() {
                        //图片点击事件
                        ActivityUtils.startActivity(getActivity(), ProductDetailActivity.class, new HashMap<String, Object>() {
                            {
                                // Looked up at click time. The map is filled before
                                // initSliderLayout runs, so each slide's URL has an entry.
                                put("extra_product", productMap.get(url).toJSONString());
                            }
                        });
                    }
                });
                mSliderLayout.addSlider(sliderImageView);
            }
            //默认轮播效果
            mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
            //指示器位置
            mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
            //轮播间隔
            mSliderLayout.setDuration(3_000L);
            // The cover is hidden 300 ms after the slides are added, not at once.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    mBannerCover.setVisibility(View.GONE);
                }
            }, 300L);
            // With 3 URLs cycling starts. With 1 it stops, so a single image does not slide onto
            // itself.
            if (urlList.size() > 1) {
                mSliderLayout.startAutoCycle();
            } else {
                mSliderLayout.stopAutoCycle();
            }
        } else {
            // The sliders were already removed above, so only the cover remains.
            mBannerCover.setVisibility(View.VISIBLE);
        }
    }

    /**
     * 轮播图map
     */
    private Map<String, Product> productMap = new HashMap<>();

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.all_class:
                ActivityUtils.startActivity(getActivity(), ProductListActivity.class, new HashMap<String, Object>() {
                    {
                        // The all-courses list receives the current school id under
                        // "extra_school_id".
                        put("extra_school_id", AppConfig.getSchoolId());
                    }
                });
                break;
            case R.id.train_field:
                ActivityUtils.startActivity(getActivity(), HomeFieldActivity.class);
                break;
            case R.id.faqs:
                ActivityUtils.startActivity(getActivity(), FAQsActivity.class);
                break;
        }
    }


    @Subscribe
    public void onEvent(SelectSchoolEvent event) {
        // Reloads the banner for the newly selected school.
        restartLoader();
    }
}
