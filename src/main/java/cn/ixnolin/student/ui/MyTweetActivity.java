/*
 * Shows the current user's own community posts in a list that refreshes from the top and pages
 * from the bottom. It also handles the like, comment and image-preview taps raised by each row.
 * Paging uses the id of the last loaded tweet as a cursor: loadInBackground sends 0 on a refresh,
 * and onLoadComplete clears the data only when not loading more. The activity is registered on
 * EventBus from onCreate to onDestroy, and in that window a UserUpdateEvent triggers a reload. A
 * like tap goes through CommunityLogic with the row's like area disabled until a callback runs,
 * and the tweet's count and liked flag are then updated locally.
 */
package cn.ixnolin.student.ui;

import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.UserUpdateEvent;
import cn.ixnolin.student.logic.CommunityLogic;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Tweet;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.TweetViewHolder;
import cn.ixnolin.student.ui.widget.photoview.ImagePagerActivity;
import cn.ixnolin.student.util.ActivityUtils;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class MyTweetActivity extends ListActivity<TweetViewHolder, Tweet, Void, Result<ArrayList<Tweet>>> implements TweetViewHolder.TweetListener {

    public static final String TAG = MyTweetActivity.class.getSimpleName();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.activity_my_tweet);

        // Paired with the unregister in onDestroy. Without it, the bus would keep a reference to
        // the finished activity and keep delivering events to it.
        EventBus.getDefault().register(this);

        // BOTH turns on loading from the bottom, which is what makes isLoadMore and the lastId
        // cursor below matter.
        setMode(PullToRefreshMode.BOTH);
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

        // Example: with tweets of ids 50, 42 and 37 loaded, a load-more sends 37. A refresh, or a
        // load-more while the list is empty, sends 0.
        int lastId = 0;
        if (isLoadMore() && getData().size() > 0) {
            lastId = getData().get(getData().size() - 1).getId();
        }
        return CommunityLogic.getMyTweetList(User.getCurrentId(), lastId);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Tweet>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        if (data != null) {
            if (data.isSuccess()) {
                // A refresh replaces the list. A load-more page is appended after the current
                // items, so the last element stays the cursor for the next page.
                if (!isLoadMore()) {
                    getData().clear();
                }
                getData().addAll(data.getData());
            } else {
                // A failure keeps the rows already shown and only reports the server message.
                Toaster.showShort(this, data.getMsg());
            }
        }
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
    protected void onListItemClick(ListView l, View v, int position, long id) {
        final Tweet tweet = getItem(position);
        // The detail screen opens only when UserLogic reports a logged-in user. The tweet travels
        // to it as JSON under "extra_tweet_detail".
        if (UserLogic.checkIsLogged(this, true)) {
            ActivityUtils.startActivity(this, TweetDetailActivity.class, new HashMap<String, Object>() {
                {
                    put("extra_tweet_detail", tweet.toJSONString());
                }
            });
        }
    }

    @Override
    public void onClickLike(final Tweet tweet, final LinearLayout likeLayout) {
        // Stays disabled until one of the three callbacks runs, and each callback re-enables it.
        // This keeps repeated taps from sending overlapping like requests for this row.
        likeLayout.setEnabled(false);
        // Captured before the request, so the callback toggles from the state at tap time rather
        // than reading the flag again later.
        final boolean islike = tweet.isHas_like();
        CommunityLogic.tweetLike(tweet.getId(), new CommunityLogic.LikeTweetCallback() {
            @Override
            public void onLikeTweetSuccess() {
                if (islike) {
                    Toaster.showShort(MyTweetActivity.this, "取消点赞");
                    // Example: a count of 5 becomes 4. A count of 0 gives -1, which fails the > -1
                    // test, so the count is set to 0 instead of going negative.
                    tweet.setLike_count((tweet.getLike_count() - 1) > -1 ? (tweet.getLike_count() - 1) : 0);
                } else {
                    Toaster.showShort(MyTweetActivity.this, "已点赞");
                    tweet.setLike_count(tweet.getLike_count() + 1);
                }
                tweet.setHas_like(!islike);
                // The tweet object is changed in place, so the list must redraw for the new count
                // and like state to appear.
                notifyDataSetChanged();
                likeLayout.setEnabled(true);
            }

            @Override
            public void onLikeTweetFailure(int errorCode, String errorMessage) {
                Toaster.showShort(MyTweetActivity.this, errorMessage);
                likeLayout.setEnabled(true);
            }

            @Override
            public void onLikeTweetError(Exception error) {
                HandleErrorsLogic.def(MyTweetActivity.this, error);
                likeLayout.setEnabled(true);
            }
        });
    }

    @Override
    public void onClickComment(final Tweet tweet) {
        // Same login check and destination as a row tap, so comments are written from the detail
        // screen.
        if (UserLogic.checkIsLogged(this, true)) {
            ActivityUtils.startActivity(this, TweetDetailActivity.class, new HashMap<String, Object>() {
                {
                    put("extra_tweet_detail", tweet.toJSONString());
                }
            });
        }
    }


    @Override
    public void ImagePreviewClick(int item, ArrayList<String> urls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", item);
        intent.putExtra("is_file", false);
        startActivity(intent);
    }

    @Subscribe
    public void onEvent(UserUpdateEvent event) {
        onRefresh();
    }
}
