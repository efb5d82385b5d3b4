/*
 * A screen for editing the signed-in user's profile: avatar, name, nickname, gender and address.
 * The fields start from User.getCurrentUser(). Gender is kept as an int sex code in the gender
 * view's tag, and both the submit and back handlers read that tag. avatarPath stays empty until
 * the photo picker returns a file. Submit uses that to choose between an upload with the avatar
 * and one without. A successful save copies the returned avatar URLs into the cached current user
 * and finishes with RESULT_OK.
 */
package cn.ixnolin.student.ui;

import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v7.app.AlertDialog;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.ui.fragment.PickPhotoDialogFragment;
import cn.ixnolin.student.util.DensityUtil;
import cn.ixnolin.student.util.THKeybordUtils;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;

public class ModifyProfileActivity extends BaseActivity implements
    View.OnClickListener, PickPhotoDialogFragment.PickResultCallback, UserLogic.ModifyProfileCallback {

    public static final String TAG = ModifyProfileActivity.class.getSimpleName();

    @ViewById(R.id.avatar) private RoundedImageView mAvatar;
    @ViewById(R.id.name) private EditText mName;
    @ViewById(R.id.nick_name) private EditText mNickName;
    @ViewById(R.id.gender) private TextView mGender;
    @ViewById(R.id.mail_address) private EditText mAddress;
    @ViewById(R.id.sure) private Button mSure;
    @ViewById(R.id.scroll_layout) private ScrollView mScrollView;
    /**
     * The local file path returned by the photo picker. While it is empty, no new avatar is sent,
     * and back navigation treats the avatar as unchanged.
     */
    private String avatarPath = "";

    @Override protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_modify_profile);

        mGender.setOnClickListener(this);
        mAvatar.setOnClickListener(this);
        mSure.setOnClickListener(this);

        updateView();
    }

    /**
     * The back arrow closes at once only when name, nickname and sex match the current user and no
     * photo was picked; otherwise it asks before discarding. For example, editing only the
     * nickname brings up the dialog. The address field is not part of this comparison.
     */
    @Override public boolean onOptionsItemSelected(MenuItem item) {
        String name = mName.getText().toString();
        String nickname = mNickName.getText().toString();
        int sex = (int) mGender.getTag();
        boolean handled;
        if (item.getItemId() == android.R.id.home) {
            User user = User.getCurrentUser();
            if (name.equals(user.getName()) && nickname.equals(user.getNickname())
                && sex == user.getSex() && TextUtils.isEmpty(avatarPath)) {
                finish();
            } else {
                giveUpToModify();
            }
            handled = true;
        } else {
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    /**
     * Does nothing when there is no current user. The gender label shows the first choice for sex
     * code 1 and the second for any other code, while the raw code goes into the tag.
     */
    private void updateView() {
        User user = User.getCurrentUser();
        if (user != null) {
            ViewUtils.setUserAvatarUrl(user.getAvatar_thumb_url(), mAvatar);
            mName.setText(user.getName());
            // Puts the cursor after the prefilled name.
            mName.setSelection(mName.getText().length());
            mNickName.setText(user.getNickname());
            mGender.setText(user.getSex() == 1 ? "男" : "女");
            mGender.setTag(user.getSex());
            mAddress.setText(user.getAddress());
        }
    }

    /**
     * The positive button closes the screen without saving. The negative button only closes the
     * dialog and keeps the edits.
     */
    private void giveUpToModify() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("提示");
        builder.setMessage("是否放弃修改资料？");
        builder.setPositiveButton("是", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("否", new DialogInterface.OnClickListener() {
            @Override public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog d = builder.create();
        d.show();
    }

    @Override public void onClick(View view) {
        switch (view.getId()) {
            case R.id.sure:
                String name = mName.getText().toString();
                String nickname = mNickName.getText().toString();
                int sex = (int) mGender.getTag();
                // Nickname is the only required field. When it is empty, an error shows on it and
                // submission stops before the progress dialog opens. Name and address may be
                // empty.
                if (TextUtils.isEmpty(nickname)) {
                    ViewUtils.setError(mNickName, getString(R.string.user_error_required_nickname));
                    break;
                }
                String address = mAddress.getText().toString();
                showProgressDialog("正在修改资料...");
                // With no picked photo, only the text fields are sent. Otherwise the file at
                // avatarPath is sent as well.
                if (TextUtils.isEmpty(avatarPath)) {
                    UserLogic.modifyProfileNoAvatar(name, nickname, sex, address, this);
                } else {
                    UserLogic.modifyProfile(avatarPath, name, nickname, sex, address, this);
                }
                break;
            case R.id.avatar:
                FragmentManager manager = getSupportFragmentManager();
                FragmentTransaction transaction = manager.beginTransaction();
                // The picker is added as a fragment tagged "pick_photo", with this activity as its
                // callback, so the chosen path arrives in OnPickResult.
                PickPhotoDialogFragment fragment = PickPhotoDialogFragment.newInstance(false);
                fragment.setCallback(this);
                transaction.add(fragment, "pick_photo");
                transaction.commit();
                break;
            case R.id.gender:
                pickGender();
                break;
        }
    }

    private void pickGender() {
        final CharSequence[] items = new CharSequence[] { "男", "女"};
        AlertDialog.Builder builder =
            new AlertDialog.Builder(this).setOnCancelListener(new DialogInterface.OnCancelListener() {
                @Override public void onCancel(DialogInterface dialog) {
                }
            }).setItems(items, new DialogInterface.OnClickListener() {
                @Override public void onClick(DialogInterface dialog, int which) {
                    // tag holds the sex code: 1 for male, 0 for female
                    switch (which) {
                        case 0:
                            mGender.setText("男");
                            mGender.setTag(1);
                            break;
                        case 1:
                            mGender.setText("女");
                            mGender.setTag(0);
                            break;
                    }
                }
            });
        builder.show();
    }

    /**
     * On each touch-down, the keyboard is hidden when THKeybordUtils.isShouldHideInput says to for
     * mAddress and this event, using the focused view's window token. Otherwise the scroll view
     * moves, after 200 ms, to the offset DensityUtil.dip2px gives for 120. The event is always
     * passed to super, so normal touch handling goes on either way.
     */
    @Override public boolean dispatchTouchEvent(MotionEvent ev) {
        if (ev.getAction() == MotionEvent.ACTION_DOWN) {
            View view = getCurrentFocus();
            if (THKeybordUtils.isShouldHideInput(mAddress, ev)) {
                THKeybordUtils.hideSoftInput(view.getWindowToken(), this);
            } else {
                new Handler().postDelayed(new Runnable() {
                    @Override public void run() {
                        mScrollView.scrollTo(0, DensityUtil.dip2px(ModifyProfileActivity.this, 120));
                    }
                }, 200);
            }
        }
        return super.dispatchTouchEvent(ev);
    }

    @Override public void OnPickResult(String filePath) {
        // The field is overwritten even with an empty path, so a pick that returns nothing drops
        // any photo chosen earlier.
        avatarPath = filePath;
        if (TextUtils.isEmpty(avatarPath)) {
            Toaster.showShort(this, "没有选中的照片");
        } else {
            ViewUtils.setUserAvatarUrl("file://" + avatarPath, mAvatar);
        }
    }

    @Override public void onModifyProfileSuccess(User user) {
        dismissProgressDialog();
        Toaster.showShort(this, "修改资料成功");
        // Only the avatar URLs from the response are copied into the cached current user.
        // RESULT_OK then tells the caller the profile changed.
        User.getCurrentUser().setAvatar_url(user.getAvatar_url());
        User.getCurrentUser().setAvatar_thumb_url(user.getAvatar_thumb_url());
        setResult(RESULT_OK);
        finish();
    }

    @Override public void onModifyProfileFailure(int code, String msg) {
        dismissProgressDialog();
        // The server message is shown, and the screen stays open with the edits still in place for
        // a retry.
        Toaster.showShort(this, msg);
    }

    @Override public void onModifyProfileError(Exception e) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, e);
    }

}
