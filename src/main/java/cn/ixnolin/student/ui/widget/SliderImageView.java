package cn.ixnolin.student.ui.widget;

import android.content.Context;
import android.view.View;
import android.widget.ImageView;

import com.daimajia.slider.library.SliderTypes.BaseSliderView;

/**
 * One banner slide: an image loaded from a URL that reports taps to its listener.
 */
public class SliderImageView extends BaseSliderView {

    public interface OnImageClickListener {
        void OnImageClick();
    }

    public SliderImageView(Context context) {
        super(context);
        setScaleType(ScaleType.CenterCrop);
    }

    public void setImageUrl(String url) {
        image(url);
    }

    public void setListener(final OnImageClickListener listener) {
        setOnSliderClickListener(new OnSliderClickListener() {
            @Override
            public void onSliderClick(BaseSliderView slider) {
                listener.OnImageClick();
            }
        });
    }

    /**
     * The slider asks for the view when the slide is shown; the image is loaded into it then.
     */
    @Override
    public View getView() {
        ImageView imageView = new ImageView(getContext());
        bindEventAndShow(imageView, imageView);
        return imageView;
    }
}
