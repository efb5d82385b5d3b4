/*
 * Collects free-text feedback and sends it through FeedbackLogic.publish when the action bar's ok
 * item is pressed. When an "extra_order_no" extra is present, as it is when CommentTeacherActivity
 * forwards a low rating, the hint asks about the coach and the order number is put in front of the
 * text. Success shows a toast and closes the screen. A failure shows the server message, and an
 * exception goes to HandleErrorsLogic.def.
 */
package cn.ixnolin.student.ui;

import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.widget.EditText;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.FeedbackLogic;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

public class FeedbackActivity extends BaseActivity implements FeedbackLogic.PublishFeedbackCallback {
    private String orderNo;

    @ViewById(R.id.content)
    private EditText mContent;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_feedback);

        // This stays null or empty when the screen is opened as general feedback, which leaves the
        // default hint and text untouched.
        orderNo = getIntent().getStringExtra("extra_order_no");

        if (!TextUtils.isEmpty(orderNo)) {
            mContent.setHint("写下你对教练不满意的地方，小萌会光速处理的哦！");
        }
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        // Inflate the menu; this adds items to the action bar if it is present.
        getMenuInflater().inflate(R.menu.menu_feedback, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // This is true only once a request is actually sent; an empty text leaves it false after
        // showing the field error.
        boolean handled = false;
        if (item.getItemId() == R.id.action_ok) {
            String content = mContent.getText().toString();

            if (TextUtils.isEmpty(content)) {
                ViewUtils.setError(mContent, getString(R.string.error_required_feedback_content));
                Keyboard.showSoftInput(mContent);
            } else {
                if (!TextUtils.isEmpty(orderNo)) {
                    // Tags the text with its order, so order "A1" and text "late" are sent as "#A1
                    // late".
                    content = String.format("#%s %s", orderNo, content);
                }
                showProgressDialog("正在反馈...");
                FeedbackLogic.publish(content, this);
                handled = true;
            }
        } else {
            // Any other item, such as the home button, falls through to the base class.
            handled = super.onOptionsItemSelected(item);
        }
        return handled;
    }

    @Override
    public void onPublishFeedbackSuccess() {
        dismissProgressDialog();
        Toaster.showShort(this, "反馈成功！");
        finish();
    }

    @Override
    public void onPublishFeedbackFailure(int errorCode, String errorMessage) {
        dismissProgressDialog();
        Toaster.showShort(this, errorMessage);
    }

    @Override
    public void onPublishFeedbackError(Exception error) {
        dismissProgressDialog();
        HandleErrorsLogic.def(this, error);
    }
}
