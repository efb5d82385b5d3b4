/*
 * Binds a reused list row in one of two modes. bind fills the tweet part from a Tweet (author,
 * relative time, text, photo tiles, like and comment counts) and routes taps to a TweetListener.
 * bindFunction fills the function row from Config entries, one cell each, and opens a browser page
 * on tap. Each mode shows its own part and hides the other. Each mode also removes the children of
 * the container it fills before adding new ones, so tiles or cells from an earlier binding of the
 * same row are not kept. The click handlers are created per bind and capture that bind's data.
 */
package cn.ixnolin.student.ui.vh;

import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.ixnolin.student.R;
import cn.ixnolin.student.model.Config;
import cn.ixnolin.student.model.Tweet;
import cn.ixnolin.student.ui.BrowserActivity;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.DateUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.makeramen.roundedimageview.RoundedImageView;
import com.wefika.flowlayout.FlowLayout;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * One row of a tweet list. The same layout holds a tweet and the function row; each bind shows
 * its own part and hides the other.
 */
public class TweetViewHolder extends ViewHolder {

    @ViewById(R.id.tweet_layout)
    private LinearLayout mTweetLayout;

    @ViewById(R.id.avatar)
    private RoundedImageView avatar;

    @ViewById(R.id.name)
    private TextView name;

    @ViewById(R.id.created_at)
    private TextView created_at;

    @ViewById(R.id.content)
    private TextView content;

    @ViewById(R.id.image_list)
    private FlowLayout mImageListLayout;

    @ViewById(R.id.like_layout)
    private LinearLayout mLikeLayout;

    @ViewById(R.id.like_count)
    private TextView like_count;

    @ViewById(R.id.comment_layout)
    private LinearLayout mCommentLayout;

    @ViewById(R.id.comment_count)
    private TextView comment_count;

    @ViewById(R.id.function_layout)
    private LinearLayout mFunctionLayout;

    public TweetViewHolder(View itemView) {
        super(itemView);
    }

    /**
     * The listener is captured by every click handler set below, so it must be non-null whenever
     * one of those views can be tapped.
     */
    public void bind(final Tweet data, final TweetListener listener) {
        mFunctionLayout.setVisibility(View.GONE);
        mTweetLayout.setVisibility(View.VISIBLE);
        // The avatar and name are set only when the tweet carries a user.
        if (data.getUser() != null) {
            ViewUtils.setUserAvatarUrl(data.getUser().getAvatar_thumb_url(), avatar);
            name.setText(data.getUser().getNickname());
        }
        // DateUtils turns the creation time into relative text using the row's context.
        created_at.setText(DateUtils.toTimeAgo(itemView.getContext(), data.getCreated_at()));
        content.setText(data.getContent());

        // One tile per photo; a tap hands the whole list and the tile's index to the listener.
        mImageListLayout.removeAllViews();
        // A null photo list counts as empty: the image layout is hidden and no tile is added. The
        // final list is the object every tile hands to the listener.
        final ArrayList<String> photos = data.getPhotos() != null ? data.getPhotos() : new ArrayList<String>();
        ViewUtils.setGone(mImageListLayout, photos.isEmpty());
        for (int i = 0; i < photos.size(); i++) {
            // The index is copied into a final variable for each pass, so each tile's handler
            // keeps its own position; for example, the third tile reports 2.
            final int item = i;
            // The tile is inflated against the flow layout to get its layout params but is not
            // attached; addView below attaches it.
            View tagView = LayoutInflater.from(itemView.getContext()).inflate(R.layout.widget_pick_image, mImageListLayout, false);
            ImageView imageView = (ImageView) tagView.findViewById(R.id.tag_image);
            ViewUtils.setImageUrl(photos.get(i), imageView);
            imageView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    listener.ImagePreviewClick(item, photos);
                }
            });
            mImageListLayout.addView(tagView);
        }

        // Selected draws the liked state.
        mLikeLayout.setSelected(data.isHas_like());
        // Both counts are shown as plain decimal numbers.
        like_count.setText(String.valueOf(data.getLike_count()));
        comment_count.setText(String.valueOf(data.getComment_count()));
        mLikeLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The listener receives the like layout itself along with the tweet. Rebinding the
                // row sets a new handler that replaces this one.
                listener.onClickLike(data, mLikeLayout);
            }
        });
        mCommentLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onClickComment(data);
            }
        });
    }

    /**
     * Fills the function row with one FunctionViewHolder cell per config entry.
     */
    public void bindFunction(ArrayList<Config> configs) {
        // These are the opposite visibilities of bind, so a row switches cleanly between the two
        // modes.
        mTweetLayout.setVisibility(View.GONE);
        mFunctionLayout.setVisibility(View.VISIBLE);
        mFunctionLayout.removeAllViews();
        for (final Config config : configs) {
            View cell = LayoutInflater.from(itemView.getContext()).inflate(R.layout.fragment_home_community_function_item, mFunctionLayout, false);
            // A throwaway FunctionViewHolder fills the cell from the entry; the holder itself is
            // not kept.
            new FunctionViewHolder(cell).bind(config);
            // A cell opens its entry's page, titled with the entry's name.
            cell.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The entry is captured per loop pass, so each cell opens its own URL, with
                    // the name under extra_browser.
                    ActivityUtils.startActivity(itemView.getContext(), BrowserActivity.class, new HashMap<String, Object>() {
                        {
                            put("extra_url", config.getUrl());
                            put("extra_browser", config.getName());
                        }
                    });
                }
            });
            mFunctionLayout.addView(cell);
        }
    }

    /**
     * ImagePreviewClick gets the tapped tile's index together with the full URL list of that
     * tweet.
     */
    public interface TweetListener {
        void onClickLike(Tweet tweet, LinearLayout likeLayout);

        void onClickComment(Tweet tweet);

        void ImagePreviewClick(int item, ArrayList<String> urls);
    }
}
