package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.webkit.WebView;
import android.webkit.WebViewClient;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.base.BaseActivity;

/**
 * In-app web page: loads the URL passed as "extra_url" and shows "extra_browser" as the title
 * (which may be empty).
 */
public class BrowserActivity extends BaseActivity {
    public static final String TAG = BrowserActivity.class.getSimpleName();

    @ViewById(R.id.website)
    private WebView mWebsite;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_browser);

        setTitle(getIntent().getStringExtra("extra_browser"));

        // Links inside the page open in this screen rather than in an outside browser.
        mWebsite.getSettings().setJavaScriptEnabled(true);
        mWebsite.setWebViewClient(new WebViewClient());
        mWebsite.loadUrl(getIntent().getStringExtra("extra_url"));
    }
}
