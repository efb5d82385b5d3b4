/*
 * Helpers for view visibility, field errors, a press animation and Picasso image loading. All
 * image loads go through the seven-argument setImageUrl or through setImageFile. The shorter
 * variants fix which loading, empty and failure images are used, with 0 meaning none.
 */
package cn.ixnolin.student.util;

import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.ScaleAnimation;
import android.widget.ImageView;
import android.widget.TextView;

import cn.ixnolin.student.R;

import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;
import com.squareup.picasso.RequestCreator;
import com.squareup.picasso.Transformation;

import java.io.File;

/**
 * 控件显隐、输入框提示、点击动画和图片加载（Picasso）
 */
public class ViewUtils {

    /**
     * true 为 INVISIBLE，false 为 VISIBLE
     */
    public static void setInvisible(View view, boolean invisible) {
        view.setVisibility(invisible ? View.INVISIBLE : View.VISIBLE);
    }

    /**
     * true 为 GONE，false 为 VISIBLE
     */
    public static void setGone(View view, boolean gone) {
        view.setVisibility(gone ? View.GONE : View.VISIBLE);
    }

    public static void focus(View view) {
        view.requestFocus();
    }

    /**
     * 在输入框上显示错误提示并让它获得焦点
     */
    public static void setError(TextView view, CharSequence error) {
        view.setError(error);
        view.requestFocus();
    }

    /**
     * 点击时先缩小再还原的动画，已经开始播放；调用方在返回值上设置监听
     */
    public static AnimationSet setAnimationWithScale(View view) {
        AnimationSet animationSet = new AnimationSet(true);
        // Scales to 90% around the view's centre. With one repeat in REVERSE mode it shrinks over
        // 100 ms and grows back over another 100 ms, 200 ms in all. The set shares one
        // interpolator across its animations.
        ScaleAnimation scaleAnimation = new ScaleAnimation(1.0f, 0.9f, 1.0f, 0.9f,
                Animation.RELATIVE_TO_SELF, 0.5f, Animation.RELATIVE_TO_SELF, 0.5f);
        scaleAnimation.setDuration(100);
        scaleAnimation.setRepeatCount(1);
        scaleAnimation.setRepeatMode(Animation.REVERSE);
        animationSet.addAnimation(scaleAnimation);
        view.startAnimation(animationSet);
        return animationSet;
    }

    public static void setImageUrl(String url, ImageView imageView) {
        // Sets no loading or empty image, only a failure image, so an empty URL leaves whatever
        // the view showed before.
        setImageUrl(url, imageView, 0, 0, R.mipmap.photo_error, null, null);
    }

    /**
     * @param loadingRes 加载中显示的图片，0 为不显示
     * @param emptyRes   地址为空时显示的图片，0 为不显示
     * @param failRes    加载失败显示的图片，0 为不显示
     * @param callback   加载完成的回调，可为 null
     * @param transformation 图片变换，可为 null
     */
    public static void setImageUrl(String url, ImageView imageView, int loadingRes, int emptyRes, int failRes,
                                   Callback callback, Transformation transformation) {
        if (TextUtils.isEmpty(url)) {
            // Cancels any earlier request still bound to this view, so a slow load for a previous
            // URL cannot land after the view was cleared, as in a reused list row. With emptyRes 0
            // the old image stays.
            Picasso.with(imageView.getContext()).cancelRequest(imageView);
            if (emptyRes != 0) {
                imageView.setImageResource(emptyRes);
            }
            return;
        }
        RequestCreator request = Picasso.with(imageView.getContext()).load(url);
        if (loadingRes != 0) {
            request.placeholder(loadingRes);
        }
        if (failRes != 0) {
            request.error(failRes);
        }
        if (transformation != null) {
            request.transform(transformation);
        }
        request.into(imageView, callback);
    }

    public static void setImageFile(File file, ImageView imageView) {
        // A file gets no empty check and shows photo_error if it cannot be read or decoded.
        Picasso.with(imageView.getContext()).load(file).error(R.mipmap.photo_error).into(imageView);
    }

    public static void setTeacherAvatarUrl(String url, ImageView imageView) {
        // The same default avatar serves as loading, empty and failure image, so a teacher with no
        // photo or a broken photo always shows it.
        setImageUrl(url, imageView, R.mipmap.ic_teacher_default_photo, R.mipmap.ic_teacher_default_photo,
                R.mipmap.ic_teacher_default_photo, null, null);
    }

    public static void setUserAvatarUrl(String url, ImageView imageView) {
        setImageUrl(url, imageView, R.mipmap.ic_user_default_photo, R.mipmap.ic_user_default_photo,
                R.mipmap.ic_user_default_photo, null, null);
    }
}
