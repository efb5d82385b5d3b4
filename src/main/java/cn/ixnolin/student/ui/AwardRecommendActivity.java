/*
 * Lets the logged-in user invite others with their invite code, by WeChat share, by SMS, or by
 * opening a browser page listing past recommendations. The invite text and code are read from the
 * stored current user once in onCreate and reused by the click handlers. SharingLogic reports
 * WeChat results back through the three ShareCallback methods.
 */
package cn.ixnolin.student.ui;

import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Telephony;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.SharingLogic;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.ActivityUtils;

import java.util.HashMap;

public class AwardRecommendActivity extends BaseActivity implements View.OnClickListener, SharingLogic.ShareCallback {

    @ViewById(R.id.wechat_invite)
    private LinearLayout mWechatInvite;
    @ViewById(R.id.sms_invite)
    private LinearLayout mSmsInvite;
    @ViewById(R.id.recommend_record)
    private LinearLayout mRecommendRecord;
    @ViewById(R.id.invite_code)
    private TextView mInviteCode;
    /**
     * Snapshot taken in onCreate; null when no user is stored, in which case the invite code label
     * stays unset and shareContent stays null.
     */
    private User user;
    private String shareContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_award_recommend);
        mWechatInvite.setOnClickListener(this);
        mSmsInvite.setOnClickListener(this);
        mRecommendRecord.setOnClickListener(this);
        user = User.getCurrentUser();
        if (user != null) {
            mInviteCode.setText(user.getInvite_code());
            shareContent = user.getInvite_text();
        }
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.wechat_invite:
                // Without a user the WeChat tap does nothing.
                if (user != null) {
                    SharingLogic.shareToWeixin(this,
                            shareContent,
                            "",
                            user.getInvite_url(),
                            this);
                }
                break;
            case R.id.sms_invite:
                // From KitKat on, the default SMS app is targeted through ACTION_SEND with plain
                // text; shareContent may be null if no user was loaded.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
                    String defaultSmsPackageName = Telephony.Sms.getDefaultSmsPackage(this);
                    Intent sendIntent = new Intent(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, shareContent);
                    // Can be null in case that there is no default, then the user would be able to choose
                    // any app that supports this intent.
                    if (defaultSmsPackageName != null) {
                        sendIntent.setPackage(defaultSmsPackageName);
                    }
                    startActivity(sendIntent);
                } else {
                    // Older versions: open the SMS app with a prefilled body.
                    Intent sendIntent = new Intent(Intent.ACTION_VIEW);
                    sendIntent.setData(Uri.parse("sms:"));
                    sendIntent.putExtra("sms_body", shareContent);
                    startActivity(sendIntent);
                }

                break;
            case R.id.recommend_record:
                // The URL is built at click time from User.getCurrentId and getCurrentToken,
                // re-reading storage rather than the cached user; e.g. id 42 gives user_id=42 and
                // a token that is the MD5 of that id with its fixed suffix.
                ActivityUtils.startActivity(this, BrowserActivity.class, new HashMap<String, Object>() {
                    {
                        put("extra_url", "https://school.example/m/score_record?user_id=" + User.getCurrentId() + "&token=" + User.getCurrentToken() + "&rule=show");
                        put("extra_browser", "推荐记录");
                    }
                });
                break;
        }
    }

    @Override
    public void onShareSuccess() {
        // Invoked through the ShareCallback passed to shareToWeixin.
        Toaster.showShort(this, "邀请成功");
    }

    @Override
    public void onShareFailure() {
        Toaster.showShort(this, "邀请失败");
    }

    @Override
    public void onShareError(Exception error) {
        // Errors go to the shared handler instead of a fixed toast.
        HandleErrorsLogic.def(this, error);
    }


}
