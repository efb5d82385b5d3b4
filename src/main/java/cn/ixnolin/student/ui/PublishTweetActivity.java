/*
 * Collects local image paths for a new post, shows them as thumbnails, uploads each image to Qiniu
 * storage one at a time, and then publishes the text with up to nine upload keys. onCreate seeds
 * mImageList from intent extras or saved state. initFlowLayout rebuilds the thumbnail grid after
 * every change to that list. The OK menu item checks the text, and then publishTweet fetches an
 * upload token. publishTweetNext uploads the first image that has no key yet and calls itself
 * again from the upload callback. uploadSuccess sends the keys to TweetLogic. qiniuHashs maps each
 * local path to its uploaded key and survives a failed attempt, so a retry skips images that are
 * already uploaded.
 */
package cn.ixnolin.student.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.EditText;
import android.widget.ImageView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.TweetChangeEvent;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.TokenLogic;
import cn.ixnolin.student.logic.TweetLogic;
import cn.ixnolin.student.model.Tweet;
import cn.ixnolin.student.ui.base.BaseActivity;
import cn.ixnolin.student.ui.widget.photoview.ImagePagerActivity;
import cn.ixnolin.student.util.DateUtils;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UploadManager;
import com.wefika.flowlayout.FlowLayout;

import java.io.File;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;

import me.nereo.multi_image_selector.MultiImageSelectorActivity;

import org.greenrobot.eventbus.EventBus;
import org.json.JSONObject;

public class PublishTweetActivity extends BaseActivity {

    private static final String TAG = PublishTweetActivity.class.getSimpleName();

    /**
     * Request codes that onActivityResult uses to tell album, camera and preview results apart.
     */
    public static final int REQUEST_ALBUM = 6000;
    public static final int REQUEST_CAMERA = 6001;

    public static final int PREVIEW_RETURN = 5999;

    @ViewById(R.id.content)
    private EditText content;

    @ViewById(R.id.image_list)
    private FlowLayout mImageListLayout;

    /**
     * Overwritten on every publish attempt by the token from TokenLogic and passed to each upload.
     */
    private String qiniuToken = "";

    /**
     * Path from the "addtweet_take_photo" extra; it is read only in onCreate.
     */
    private String mPhotoName;
    /**
     * Output file handed to the camera app. It is kept in instance state because onActivityResult
     * reads its path after the capture returns.
     */
    private File mTempImage;

    /**
     * Ordered local paths. The order gives the upload numbering and which of photo1 to photo9 each
     * image becomes.
     */
    private ArrayList<String> mImageList = new ArrayList<>();

    /**
     * Local path to the key the upload callback reports. An entry marks that image as already
     * uploaded.
     */
    private HashMap<String, String> qiniuHashs = new HashMap<>();

    /**
     * One upload manager is reused for every image of every attempt.
     */
    final UploadManager uploadManager = new UploadManager();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_publish_tweet);

        // Album picks come first and a captured photo is appended after them. Either extra may be
        // absent.
        ArrayList<String> paths = getIntent().getStringArrayListExtra("addtweet_pick_album");
        if (paths != null) {
            mImageList.addAll(paths);
        }
        mPhotoName = getIntent().getStringExtra("addtweet_take_photo");
        if (!TextUtils.isEmpty(mPhotoName)) {
            mImageList.add(mPhotoName);
        }

        // After a recreation the saved list and the camera's file take the place of the extras.
        if (savedInstanceState != null) {
            mImageList = savedInstanceState.getStringArrayList("image_list");
            mTempImage = (File) savedInstanceState.getSerializable("temp_image");
        }

        initFlowLayout(mImageList);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putStringArrayList("image_list", mImageList);
        outState.putSerializable("temp_image", mTempImage);
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_ok, menu);
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The OK item publishes only when the text is non-empty; images are optional. The home
        // arrow asks for confirmation before leaving.
        boolean success;
        if (item.getItemId() == R.id.action_ok) {
            String content = this.content.getText().toString();
            if (TextUtils.isEmpty(content)) {
                ViewUtils.setError(this.content, "请输入动态内容");
                success = false;
            } else {
                publishTweet();
                success = true;
            }
        } else if (item.getItemId() == android.R.id.home) {
            forgivePublishTweet();
            success = true;
        } else
            success = super.onOptionsItemSelected(item);
        return success;
    }

    private void initFlowLayout(final ArrayList<String> list) {

        // Every rebuild starts from an empty layout; without this, each call would append a second
        // copy of all thumbnails.
        mImageListLayout.removeAllViews();

        // One extra slot at the end holds the "add photo" button
        for (int i = 0; i <= list.size(); i++) {

            // Final copy of the index so the click listener can read it.
            final int point = i;

            View tagView = LayoutInflater.from(this).inflate(R.layout.widget_pick_image, null);
            FlowLayout.LayoutParams lp = new FlowLayout.LayoutParams(FlowLayout.LayoutParams.WRAP_CONTENT, FlowLayout.LayoutParams.WRAP_CONTENT);
            tagView.setLayoutParams(lp);

            ImageView showImageView = (ImageView) tagView.findViewById(R.id.tag_image);
            showImageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    // The clicked index is compared with the list size at click time, so the last
                    // view opens the picker and any other opens the preview.
                    if (point == list.size()) {
                        pick();
                    } else {
                        Intent intent = new Intent(PublishTweetActivity.this, ImagePagerActivity.class);
                        // The preview gets the whole list and the tapped index. On RESULT_OK it
                        // returns the edited list, which replaces this one.
                        intent.putExtra("image_urls", list);
                        intent.putExtra("image_index", point);
                        intent.putExtra("is_file", true);
                        startActivityForResult(intent, PREVIEW_RETURN);
                    }
                }
            });

            if (i == list.size()) {
                // The add slot shows a fixed resource as its background instead of a file.
                showImageView.setBackgroundResource(R.mipmap.btn_add_photo);
            } else {
                String path = list.get(i);
                File imageFile = new File(path);
                ViewUtils.setImageFile(imageFile, showImageView);
            }
            mImageListLayout.addView(tagView);
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        if (requestCode == REQUEST_ALBUM && resultCode == RESULT_OK) {
            ArrayList<String> paths = data.getStringArrayListExtra("select_result");
            mImageList.addAll(paths);
        }
        if (requestCode == REQUEST_CAMERA && resultCode == RESULT_OK) {
            // The camera wrote its image to mTempImage, so that file's path is appended.
            mImageList.add(mTempImage.getAbsolutePath());
        }
        if (requestCode == PREVIEW_RETURN && resultCode == RESULT_OK) {
            // Clear then add, so images removed in the preview also leave mImageList.
            mImageList.clear();
            mImageList.addAll(data.getStringArrayListExtra("image_urls"));
        }
        // The grid is rebuilt after any result, including cancelled ones.
        initFlowLayout(mImageList);
    }

    /**
     * Leaving asks first: the positive button finishes without uploading, and the negative one
     * only closes the dialog.
     */
    private void forgivePublishTweet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否放弃发表动态？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
                finish();
            }
        });
        builder.setNegativeButton("取消", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                dialogInterface.dismiss();
            }
        });
        AlertDialog dialog = builder.create();
        dialog.show();
    }

    private void pick() {
        String[] items = {getString(R.string.public_pick_image_camera),
                getString(R.string.public_pick_image_album)};
        AlertDialog.Builder builder = new AlertDialog.Builder(this)
                .setTitle(R.string.public_pick_image_title)
                .setOnCancelListener(new DialogInterface.OnCancelListener() {
                    @Override
                    public void onCancel(DialogInterface dialog) {
                    }
                }).setItems(items, new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        switch (which) {
                            case 0:
                                // The millisecond timestamp in "tmp_<millis>.jpg" gives each
                                // capture its own file in the app's external files directory.
                                mTempImage = new File(getExternalFilesDir(null), String.format("tmp_%d.jpg", Calendar.getInstance().getTimeInMillis()));
                                Uri outputFileUri = Uri.fromFile(mTempImage);

                                Intent intent = new Intent("android.media.action.IMAGE_CAPTURE");
                                // "output" is the standard capture extra, which tells the camera
                                // app where to write the full-size image.
                                intent.putExtra("output", outputFileUri);
                                startActivityForResult(intent, REQUEST_CAMERA);
                                break;

                            case 1:
                                Intent intentAlbum = new Intent(PublishTweetActivity.this, MultiImageSelectorActivity.class);
                                intentAlbum.putExtra("show_camera", true);
                                // Nine matches the nine photo fields sent by uploadSuccess, less the
                                // photos already in the list.
                                intentAlbum.putExtra("max_select_count", 9 - mImageList.size());
                                intentAlbum.putExtra("select_count_mode", 1);
                                intentAlbum.putExtra("show_camera", false);
                                intentAlbum.putExtra("time_line", false);
                                startActivityForResult(intentAlbum, REQUEST_ALBUM);
                                break;

                            default:
                                break;
                        }
                    }
                });
        builder.show();
    }

    /**
     * 获取token
     */
    private void publishTweet() {
        // The progress dialog stays up through the token fetch and all uploads. Every failure
        // branch dismisses it.
        showProgressDialog("正在准备上传...");
        TokenLogic.getToken(new TokenLogic.GetTokenCallback() {
            @Override
            public void onGetTokenSuccess(String qiniu_token) {
                PublishTweetActivity.this.qiniuToken = qiniu_token;
                // An empty token is treated as a failure rather than attempting the uploads.
                if (!TextUtils.isEmpty(PublishTweetActivity.this.qiniuToken)) {
                    publishTweetNext();
                } else {
                    dismissProgressDialog();
                    Toaster.showShort(PublishTweetActivity.this, "发表失败，未知错误！");
                }
            }

            @Override
            public void onGetTokenFailure(int errorCode, String errorMessage) {
                dismissProgressDialog();
                Toaster.showShort(PublishTweetActivity.this, errorMessage);
            }

            @Override
            public void onGetTokenError(Exception e) {
                dismissProgressDialog();
                HandleErrorsLogic.def(PublishTweetActivity.this, e);
            }
        });
    }

    /**
     * 如果返回token，就进行上传图片
     */
    private void publishTweetNext() {
        // Scans in list order for the first path without a key; uploadNum ends as its 1-based
        // position. Example: for [a, b, c] with only a uploaded, a gives uploadNum 1 and
        // uploadCount 1, then b gives uploadNum 2 and breaks. Since 1 != 3, b is uploaded as image
        // 2.
        String waituploadImagePath = "";
        // 已上传图片数量
        int uploadCount = 0;
        int uploadNum = 0;
        for (String image_path : mImageList) {
            uploadNum++;
            if (!qiniuHashs.containsKey(image_path)) {
                waituploadImagePath = image_path;
                break;
            }
            uploadCount++;
        }
        // 如果已上传数和图片数相等，说明全部已经上传成功
        if (uploadCount == mImageList.size()) {
            uploadSuccess();
        } else {
            showProgressDialog("正在上传第" + uploadNum + "张图片！");
            String datetime = DateUtils.format("yyyyMMddHHmmssSSS", Calendar.getInstance().getTimeInMillis());
            // The millisecond time plus the image position keeps keys apart between uploads and
            // between images.
            String key = "tweet/a_" + datetime + "_" + uploadNum;

            // 开始上传，并且存储结果到hash
            final String imagePath = waituploadImagePath;
            // Each completion starts the next upload, so uploads run strictly one after another.
            // The chain ends when every image has a key or at the first failure.
            uploadManager.put(imagePath, key, qiniuToken,
                    new UpCompletionHandler() {
                        @Override
                        public void complete(String key, ResponseInfo info, JSONObject res) {
                            // A null response body counts as failure. On success, the key the
                            // callback reports is stored against the local path.
                            if (res != null) {
                                qiniuHashs.put(imagePath, key);
                                publishTweetNext();
                            } else {
                                uploadFailure();
                            }
                        }
                    }, null);
        }
    }

    /**
     * 上传完毕，再进行提交
     */
    public void uploadSuccess() {
        // Called from publishTweetNext only once every image in mImageList has a key.
        Log.i(TAG, "所有图片已经上传完毕");
        showProgressDialog("发表动态中...");
        String content = PublishTweetActivity.this.content.getText().toString();

        // 获取照片七牛HASH
        ArrayList<String> photos = new ArrayList<>();
        // Exactly nine slots are built. An index past the end of mImageList throws and is caught,
        // so three uploaded images give three keys followed by six nulls.
        for (int i = 0; i < 9; i++) {
            String path = "";
            try {
                path = mImageList.get(i);
            } catch (IndexOutOfBoundsException ignored) {
            }
            if (qiniuHashs.containsKey(path)) {
                photos.add(qiniuHashs.get(path));
            } else {
                photos.add(null);
            }
        }
        // The slots map to the nine photo parameters by position.
        String photo1 = photos.get(0);
        String photo2 = photos.get(1);
        String photo3 = photos.get(2);
        String photo4 = photos.get(3);
        String photo5 = photos.get(4);
        String photo6 = photos.get(5);
        String photo7 = photos.get(6);
        String photo8 = photos.get(7);
        String photo9 = photos.get(8);

        Log.e(TAG, ">>>PHOTO_PATH:" + photo1);

        TweetLogic.publishTweet(content, photo1, photo2, photo3, photo4, photo5
                , photo6, photo7, photo8, photo9, new TweetLogic.PublishTweetCallback() {
                    @Override
                    public void onPublishTweetSuccess(Tweet tweet) {
                        dismissProgressDialog();
                        Toaster.showShort(PublishTweetActivity.this, "动态发表成功");

                        // The event lets subscribers know the tweet list changed; then the screen
                        // closes.
                        EventBus.getDefault().post(new TweetChangeEvent());
                        finish();
                    }

                    @Override
                    public void onPublishTweetFailure(int errorCode, String errorMessage) {
                        dismissProgressDialog();
                        // On failure the screen and qiniuHashs stay as they are, so pressing OK
                        // again re-sends without uploading the images again.
                        Toaster.showShort(PublishTweetActivity.this, errorMessage);
                    }

                    @Override
                    public void onPublishTweetError(Exception e) {
                        dismissProgressDialog();
                        HandleErrorsLogic.def(PublishTweetActivity.this, e);
                    }
                });
    }

    /**
     * 图片上传失败
     */
    public void uploadFailure() {
        // Closes the dialog and says so; uploaded keys are kept so the next OK press resumes with
        // the failed image.
        this.dismissProgressDialog();
        Toaster.showShort(this, "发表失败，图片上传失败！");
    }
}
