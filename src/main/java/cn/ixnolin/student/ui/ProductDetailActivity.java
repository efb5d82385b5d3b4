/*
 * Shows one product that arrives as a JSON string extra. It fills an image slider from the
 * product's image URLs, loads an HTML description page into a WebView, and sets the title and
 * price. A progress dialog covers the page load and is closed by the chrome client. The sign-up
 * button sends a logged-in user to ProductSignUpActivity with the same product JSON; anyone else
 * goes to LoginActivity for a result with request code 6111, handled in onActivityResult. Slider
 * auto-cycling stops in onStop and restarts in onResume, but only when the product has more than
 * one image.
 */
package cn.ixnolin.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.util.Log;
import android.view.View;
import android.webkit.WebChromeClient;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Product;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.ui.widget.SliderImageView;
import cn.ixnolin.student.util.ActivityUtils;

import com.daimajia.slider.library.Indicators.PagerIndicator;
import com.daimajia.slider.library.SliderLayout;

import java.util.ArrayList;
import java.util.HashMap;

public class ProductDetailActivity extends BaseActivity {
    public static final String TAG = ProductDetailActivity.class.getSimpleName();
    /**
     * Sent to LoginActivity as the extra_product_signup value when the user taps sign-up without
     * being logged in.
     */
    public static final int PRODUCT_SIGNUP = 222;
    @ViewById(R.id.sign_up_now)
    private Button mSignUpNow;
    @ViewById(R.id.slider)
    private SliderLayout mSliderLayout;
    @ViewById(R.id.banner_cover)
    private ImageView mBannerCover;
    @ViewById(R.id.product_title)
    private TextView mProductTitle;
    @ViewById(R.id.product_price)
    private TextView mProductPrice;
    @ViewById(R.id.website)
    private WebView mWebsite;
    
    private Product mProduct;

    /**
     * Lower progress values do nothing, so the dialog opened in updateView stays up until the page
     * reports 100, then closes half a second later.
     */
    public WebChromeClient mWebChromeClient = new WebChromeClient() {
        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            if (newProgress == 100) {
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        dismissProgressDialog();
                    }
                }, 500);
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_product_detail);

        // The product comes as a JSON string under extra_product, the form ProductListActivity
        // sends, and it is passed on in the same string form.
        mProduct = Product.parseObject(getIntent().getStringExtra("extra_product"));
        Log.e(TAG, mProduct.toJSONString());
        mSignUpNow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A logged-in user with a product id of 0 gets a toast instead of the sign-up
                // screen; a user who is not logged in is sent to login with request code 6111,
                // which onActivityResult checks.
                if (User.getCurrentUser() != null) {
                    if (mProduct.getId() != 0)
                        ActivityUtils.startActivity(ProductDetailActivity.this, ProductSignUpActivity.class,
                                new HashMap<String, Object>() {
                                    {
                                        put("extra_product", mProduct.toJSONString());
                                    }
                                });
                    else
                        Toaster.showShort(ProductDetailActivity.this, "该产品不存在哦，请联系小禾咨询详情~");
                } else {
                    ActivityUtils.startActivity(ProductDetailActivity.this, LoginActivity.class,
                            new HashMap<String, Object>() {
                                {
                                    put("extra_product_signup", PRODUCT_SIGNUP);
                                }
                            }, 6111);
                }
            }
        });
        updateView(mProduct);
    }

    @Override
    public void onStop() {
        // Cycling is stopped before super so the slider does not keep advancing while the activity
        // is not visible.
        mSliderLayout.stopAutoCycle();
        super.onStop();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Only more than one slide cycles, as in updateView.
        if (mProduct.getImages() != null && mProduct.getImages().size() > 1) {
            mSliderLayout.startAutoCycle();
        }
    }

    /**
     * Builds the slider, configures and loads the description page, sets the sign-up button state,
     * then title and price.
     */
    private void updateView(Product product) {
        if (product != null) {
            ArrayList<String> urlList = new ArrayList<>();
            // Copying into a fresh list makes a null image list behave like an empty one, which
            // leaves the banner cover visible as a placeholder.
            if (product.getImages() != null) urlList.addAll(product.getImages());
            if (!urlList.isEmpty()) {
                for (String url : urlList) {
                    SliderImageView sliderImageView = new SliderImageView(this);
                    sliderImageView.setImageUrl(url);
                    mSliderLayout.addSlider(sliderImageView);
                }
                mSliderLayout.setPresetTransformer(SliderLayout.Transformer.Default);
                // With at least one slide added, the cover is hidden 300 ms later.
                new Handler().postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        mBannerCover.setVisibility(View.GONE);
                    }
                }, 300);
                // With 3 images, the indicator sits at the bottom center and slides change every
                // 3000 ms; with exactly 1 image, the indicator is hidden and cycling stays off.
                if (urlList.size() > 1) {
                    mSliderLayout.setPresetIndicator(SliderLayout.PresetIndicators.Center_Bottom);
                    mSliderLayout.setDuration(3000L);
                    mSliderLayout.startAutoCycle();
                }
                else {
                    mSliderLayout.setIndicatorVisibility(PagerIndicator.IndicatorVisibility.Invisible);
                    mSliderLayout.stopAutoCycle();
                }
            } else
                mBannerCover.setVisibility(View.VISIBLE);

            // Overview mode, a wide viewport and single-column layout make the page fit the screen
            // width.
            mWebsite.getSettings().setLoadWithOverviewMode(true);
            mWebsite.getSettings().setUseWideViewPort(true);
            mWebsite.getSettings().setLayoutAlgorithm(WebSettings.LayoutAlgorithm.SINGLE_COLUMN);

            showProgressDialog("正在加载...");
            mWebsite.setWebChromeClient(mWebChromeClient);
            // The load is posted to this thread's looper, so it starts after the current work,
            // such as onCreate, has returned.
            new Handler().post(new Runnable() {
                @Override
                public void run() {
                    mWebsite.loadUrl(String.format("https://www.shop.example/api/v1/products/%d/html", mProduct.getId()));
                }
            });
        }
        // A logged-in user with a positive status_flag cannot sign up from here; the button is
        // disabled and shows the tips text instead.
        if (User.getCurrentUser() != null && User.getCurrentUser().getStatus_flag() > 0) {
            mSignUpNow.setEnabled(false);
            mSignUpNow.setText(getString(R.string.product_signup_tips));
        }
        mProductTitle.setText(product.getName());
        mProductPrice.setText(String.format("%s元", product.getPrice()));
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Only a successful return from the login started with 6111 is handled; a user of type 1
        // then gets the same disabled button as in updateView.
        if (requestCode == 6111 && resultCode == RESULT_OK) {
            if (User.getCurrentUser() != null && User.getCurrentUser().getType() == 1) {
                mSignUpNow.setEnabled(false);
                mSignUpNow.setText(getString(R.string.product_signup_tips));
            }
        }
    }
}
