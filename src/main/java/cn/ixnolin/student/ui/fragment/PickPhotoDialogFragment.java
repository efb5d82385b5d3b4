/*
 * Offers a choice between picking from the album and taking a camera photo, then delivers the
 * result. The is_publish_tweet argument picks the mode. In publish mode the chosen images are
 * forwarded to PublishTweetActivity. Otherwise the first path goes to a PickResultCallback, set
 * through setCallback or taken from the host activity. A camera shot is written to a file under
 * the app's external files directory, and that file's path survives recreation through
 * onSaveInstanceState. Every result, successful or not, closes the dialog.
 */
package cn.ixnolin.student.ui.fragment;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v7.app.AppCompatDialogFragment;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.blankapp.util.Log;
import cn.ixnolin.student.R;
import cn.ixnolin.student.ui.PublishTweetActivity;
import cn.ixnolin.student.util.ActivityUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

public class PickPhotoDialogFragment extends AppCompatDialogFragment implements View.OnClickListener {
    public static final String TAG = PickPhotoDialogFragment.class.getSimpleName();
    public static final String IMAGE_CAMERA_SINGLE = "addtweet_take_photo";
    public static final String IMAGE_CAMERA_MULTI = "addtweet_pick_album";

    /**
     * Request codes that onActivityResult uses to tell the album result from the camera result.
     */
    private static final int REQUEST_CODE_PICK_ALBUM = 5000;
    private static final int REQUEST_CODE_PICK_CAMERA = 5001;

    private LinearLayout mPickAlbum;
    private LinearLayout mPickCamera;
    /**
     * File the camera writes to; it is set on each camera tap and read back when the result
     * arrives.
     */
    private File mTempImage;
    private PickResultCallback callback;
    private boolean isPublishTweet;

    public void setCallback(PickResultCallback callback) {
        this.callback = callback;
    }

    public interface PickResultCallback {
        public void OnPickResult(String path);
    }

    public static PickPhotoDialogFragment newInstance(boolean isPublishTweet) {
        PickPhotoDialogFragment fragment = new PickPhotoDialogFragment();
        Bundle args = new Bundle();
        args.putBoolean("is_publish_tweet", isPublishTweet);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A recreated picker keeps its mode and the camera's file, and reports to its host.
        isPublishTweet = getArguments().getBoolean("is_publish_tweet");
        if (savedInstanceState != null && savedInstanceState.getString("temp_image") != null) {
            mTempImage = new File(savedInstanceState.getString("temp_image"));
        }
        // A callback set through setCallback before onCreate takes precedence over the host
        // activity.
        if (callback == null && getActivity() instanceof PickResultCallback) {
            callback = (PickResultCallback) getActivity();
        }
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        // Only a pending camera file is saved; onCreate restores it under the same temp_image key.
        if (mTempImage != null) {
            outState.putString("temp_image", mTempImage.getAbsolutePath());
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.dialog_fragment_pick_photo, container, false);
        mPickAlbum = (LinearLayout) view.findViewById(R.id.pick_by_album);
        mPickCamera = (LinearLayout) view.findViewById(R.id.pick_by_camera);
        mPickCamera.setOnClickListener(this);
        mPickAlbum.setOnClickListener(this);
        //设置对话框背景色透明,使自定义背景色显示完全
        getDialog().getWindow().setBackgroundDrawable(new ColorDrawable(0));
        getDialog().setOnKeyListener(new DialogInterface.OnKeyListener() {
            @Override
            public boolean onKey(DialogInterface dialogInterface, int keyCode, KeyEvent keyEvent) {
                // Back is consumed on its ACTION_DOWN and dismisses the dialog; its ACTION_UP and
                // all other keys pass through.
                if (keyCode == KeyEvent.KEYCODE_BACK && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                    dismiss();
                    return true;
                }
                return false;//默认返回 false
            }
        });
        return view;
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.pick_by_album) {
            Intent intent = new Intent(getActivity(), MultiImageSelectorActivity.class);
            // whether show camera
            intent.putExtra("show_camera", true);
            // max select image amount
            intent.putExtra("max_select_count", 9);
            // select mode: 1 multi, 0 single
            intent.putExtra("select_count_mode", isPublishTweet ? 1 : 0);
            intent.putExtra("show_camera",false);
            intent.putExtra("time_line",false);
            // The request is started from the fragment, so the result comes back to this
            // fragment's onActivityResult.
            startActivityForResult(intent, REQUEST_CODE_PICK_ALBUM);
        } else if (v.getId() == R.id.pick_by_camera) {
            // Names the file tmp_ plus the current time in milliseconds plus .jpg, so separate
            // taps get separate names.
            mTempImage = new File(getActivity().getExternalFilesDir(null), String.format("tmp_%d.jpg", Calendar.getInstance().getTimeInMillis()));
            Uri outputUri = Uri.fromFile(mTempImage);
            Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE);
            // EXTRA_OUTPUT makes the camera app write the image to this file, so the result Intent
            // is not read for the camera case.
            intent.putExtra(MediaStore.EXTRA_OUTPUT, outputUri);
            startActivityForResult(intent, REQUEST_CODE_PICK_CAMERA);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        Log.e(TAG, ">>>onActivityResult");
        // Stays empty unless a path is chosen below.
        String finalPath = "";
        if (resultCode == Activity.RESULT_OK) {
            switch (requestCode) {
                case REQUEST_CODE_PICK_ALBUM:
                    ArrayList<String> mPicSelectPath = data.getStringArrayListExtra("select_result");
                    // Publish mode forwards the whole selection under IMAGE_CAMERA_MULTI and skips
                    // the callback; the break leaves the switch.
                    if (isPublishTweet) {
                        Intent intent = new Intent();
                        intent.setClass(getActivity(), PublishTweetActivity.class);
                        intent.putStringArrayListExtra(IMAGE_CAMERA_MULTI, mPicSelectPath);
                        startActivity(intent);
                        break;
                    }
                    // Outside publish mode only the first selected path is reported; an empty or
                    // missing list reports nothing.
                    if (mPicSelectPath != null && mPicSelectPath.size() > 0) {
                        finalPath = mPicSelectPath.get(0);
                        if (callback != null)
                            callback.OnPickResult(finalPath);
                    }
                    break;
                case REQUEST_CODE_PICK_CAMERA:
                    if (isPublishTweet) {
                        // Passes the camera file's path to PublishTweetActivity under
                        // IMAGE_CAMERA_SINGLE.
                        ActivityUtils.startActivity(getActivity(), PublishTweetActivity.class, new HashMap<String, Object>() {
                            {
                                put(IMAGE_CAMERA_SINGLE, mTempImage.getAbsolutePath());
                            }
                        });
                        break;
                    }
                    finalPath = mTempImage.getAbsolutePath();
                    if (callback != null)
                        callback.OnPickResult(finalPath);
                    break;
            }
        }
        // Runs for every result, including cancelled ones; allowing state loss lets the dismissal
        // proceed even if the fragment's state has already been saved.
        dismissAllowingStateLoss();
    }
}
