/*
 * Shows a list of Tweet rows with pull-to-refresh in both directions, plus a floating button that
 * opens a photo-picking dialog. Loading goes through loadInBackground and onLoadComplete: on
 * refresh the result replaces the list, and on load-more it is appended. Each row is bound through
 * TweetViewHolder with this activity as its listener, so like and image taps come back here. The
 * activity stays registered on the default EventBus from onCreate to onDestroy, and each
 * TweetChangeEvent triggers a fresh refresh.
 */
package cn.ixnolin.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.TweetChangeEvent;
import cn.ixnolin.student.logic.CommunityLogic;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Tweet;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.fragment.PickPhotoDialogFragment;
import cn.ixnolin.student.ui.vh.TweetViewHolder;
import cn.ixnolin.student.ui.widget.photoview.ImagePagerActivity;

import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class FriendsCircleActivity extends ListActivity<TweetViewHolder, Tweet, Void, Result<ArrayList<Tweet>>> implements TweetViewHolder.TweetListener {

    public static final String TAG = FriendsCircleActivity.class.getSimpleName();
    @ViewById(R.id.fab)
    private FloatingActionButton floatingActionButton;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_friends_circle);
        // Paired with the unregister in onDestroy. Without it onEvent is never delivered, and
        // without the unregister the bus keeps a reference to a destroyed activity.
        EventBus.getDefault().register(this);
        // Both modes are enabled so that onLoadComplete can take either the replace path or the
        // append path, depending on isLoadMore.
        setMode(PullToRefreshMode.BOTH);
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if ((v.getId() == R.id.fab) && (v.getId() == R.id.fab)) {
                    FragmentManager fragmentManager = getSupportFragmentManager();
                    FragmentTransaction fragmentTransaction = fragmentManager.beginTransaction();
                    PickPhotoDialogFragment pickPhotoDialogFragment = PickPhotoDialogFragment.newInstance(true);
                    pickPhotoDialogFragment.show(fragmentTransaction, "pick photo");
                }
            }
        });
        // The button shows and hides with list scrolling, and mOnScrollListener is passed so
        // scroll events still reach the base list's own listener.
        floatingActionButton.attachToListView(getListView(), new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {

            }

            @Override
            public void onScrollUp() {

            }
        }, mOnScrollListener);
        // Starts the first load right away, so the list fills without the user pulling.
        onRefresh();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public Result<ArrayList<Tweet>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground");
        // For load-more, reads the id of the last tweet shown. The size check prevents get(-1) on
        // an empty list.
        if (isLoadMore() && getData().size() > 0) {
            getData().get(getData().size() - 1).getId();
        }
        return null;
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Tweet>> result) {
        Log.e(TAG, ">>>onLoadComplete");
        // A null result shows a reload prompt and a failed one shows the server message; in both
        // cases the current list is left unchanged.
        if (result != null) {
            if (result.isSuccess()) {
                // A refresh clears before adding, so with 10 rows shown and 5 returned the list
                // ends with 5; on load-more it ends with 15.
                if (!isLoadMore()) {
                    getData().clear();
                }
                getData().addAll(result.getData());
            } else {
                Toaster.showShort(this, result.getMsg());
            }
        } else {
            Toaster.showShort(this, "数据为空，请重新加载");
        }
        // Reached on every path, so the refresh indicator stops even after a null or failed
        // result.
        super.onRefreshComplete();
    }

    @Override
    public TweetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_community_list_item, parent, false);
        return new TweetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TweetViewHolder holder, int position) {
        holder.bind(getData().get(position), this);
    }

    @Override
    public void onClickLike(final Tweet tweet, final LinearLayout likeLayout) {
        // Keeps the like area disabled until one of the three callbacks re-enables it, so no
        // second request for this tweet starts while one is pending.
        likeLayout.setEnabled(false);
        // The like state is captured at click time, and the success callback flips relative to
        // that captured value.
        final boolean islike = tweet.isHas_like();
        CommunityLogic.tweetLike(tweet.getId(), new CommunityLogic.LikeTweetCallback() {
            @Override
            public void onLikeTweetSuccess() {
                if (islike) {
                    Toaster.showShort(FriendsCircleActivity.this, "取消点赞");
                    // Unliking lowers the count but never below zero: 3 becomes 2, and 0 stays 0.
                    tweet.setLike_count(tweet.getLike_count() - 1 > -1 ? tweet.getLike_count() - 1 : 0);
                } else {
                    Toaster.showShort(FriendsCircleActivity.this, "已点赞");
                    tweet.setLike_count(tweet.getLike_count() + 1);
                }
                tweet.setHas_like(!islike);
                // Redraws the rows so the new count and like state appear.
                notifyDataSetChanged();
                likeLayout.setEnabled(true);
            }

            @Override
            public void onLikeTweetFailure(int errorCode, String errorMessage) {
                Toaster.showShort(FriendsCircleActivity.this, errorMessage);
                likeLayout.setEnabled(true);
            }

            @Override
            public void onLikeTweetError(Exception error) {
                HandleErrorsLogic.def(FriendsCircleActivity.this, error);
                likeLayout.setEnabled(true);
            }
        });
    }

    @Override
    public void onClickComment(Tweet tweet) {

    }

    @Override
    public void ImagePreviewClick(int item, ArrayList<String> urls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        // item is the position of the tapped image within urls, and the pager opens at that index.
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", item);
        intent.putExtra("is_file", false);
        startActivity(intent);
    }

    /**
     * Any TweetChangeEvent posted on the default bus reloads the list from the start.
     */
    @Subscribe
    public void onEvent(TweetChangeEvent event) {
        onRefresh();
    }
}
