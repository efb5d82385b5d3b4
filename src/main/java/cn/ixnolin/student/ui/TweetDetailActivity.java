/*
 * Shows a tweet and its comments and handles commenting, replying, liking and deleting. A refresh
 * in loadInBackground fetches the tweet and the first comment page together; onLoadComplete then
 * applies the tweet and rebuilds the list with a blank placeholder in front, while a load-more
 * only appends. mTweet, mReplyUser and the comment box form shared state: list taps and the tweet
 * row's comment control set or clear the reply target, and publishComment reads it. Each
 * successful write posts a TweetChangeEvent; comment changes then refresh this screen, and a
 * deleted tweet closes it.
 */
package cn.ixnolin.student.ui;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.util.Keyboard;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.TweetChangeEvent;
import cn.ixnolin.student.logic.CommunityLogic;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Tweet;
import cn.ixnolin.student.model.TweetComment;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.base.ListActivity;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.base.ViewHolder;
import cn.ixnolin.student.ui.vh.TweetViewHolder;
import cn.ixnolin.student.ui.widget.photoview.ImagePagerActivity;
import cn.ixnolin.student.util.DateUtils;
import cn.ixnolin.student.util.TextUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.alibaba.fastjson.JSON;
import com.makeramen.roundedimageview.RoundedImageView;

import java.util.ArrayList;

import org.greenrobot.eventbus.EventBus;

/**
 * One tweet with its comments. Opened with the tweet as JSON ("extra_tweet_detail") or with its id
 * only ("extra_tweet_id"); either way the tweet is fetched again on every refresh. Row 0 is the
 * tweet, the rows after it are comments paged by the last comment id.
 */
public class TweetDetailActivity extends ListActivity<ViewHolder, TweetComment, Void, Result<ArrayList<TweetComment>>> implements TweetViewHolder.TweetListener, View.OnClickListener {

    public static final String TAG = TweetDetailActivity.class.getSimpleName();

    /**
     * Type 0 draws mTweet with TweetViewHolder and type 1 draws a comment; both must stay below
     * getViewTypeCount.
     */
    public static final int TYPE_TWEET = 0;
    public static final int TYPE_COMMENT = 1;

    @ViewById(R.id.comment_content)
    private EditText mCommentContent;

    @ViewById(R.id.send)
    private Button mSend;

    /**
     * Server id used by every request here; 0 when neither extra was supplied.
     */
    private int mTweetId;

    /**
     * Null until the tweet is known from the intent JSON or a successful fetch; while null there
     * is no tweet row and no delete item.
     */
    private Tweet mTweet;

    /**
     * Fetched with the first page of comments and taken over in onLoadComplete.
     */
    private Result<Tweet> mTweetResult;

    /**
     * The commenter being replied to; null sends a plain comment.
     */
    private User mReplyUser;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_tweet_detail);
        String tweetJson = getIntent().getStringExtra("extra_tweet_detail");
        // A non-empty JSON extra takes priority, and its id is used; extra_tweet_id is read only
        // otherwise.
        if (!TextUtils.isEmpty(tweetJson)) {
            mTweet = JSON.parseObject(tweetJson, Tweet.class);
            mTweetId = mTweet.getId();
        } else {
            mTweetId = getIntent().getIntExtra("extra_tweet_id", 0);
        }
        setMode(PullToRefreshMode.BOTH);
        mSend.setOnClickListener(this);
        // Starts the first load at once; the list stays empty until onLoadComplete runs.
        onRefresh();
    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        getMenuInflater().inflate(R.menu.menu_tweet_detail, menu);
        return true;
    }

    /**
     * Re-run through supportInvalidateOptionsMenu when a fetched tweet arrives, so the delete item
     * follows the loaded author.
     */
    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        // Only the author may delete the tweet.
        menu.findItem(R.id.action_delete).setVisible(mTweet != null && mTweet.getUser() != null
                && mTweet.getUser().getId() == User.getCurrentId());
        return super.onPrepareOptionsMenu(menu);
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() == R.id.action_delete) {
            deleteTweet();
            return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public Result<ArrayList<TweetComment>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground");
        // Only a refresh refetches the tweet; the result waits in mTweetResult until
        // onLoadComplete.
        if (!isLoadMore()) {
            mTweetResult = CommunityLogic.getTweetDetail(mTweetId);
        }
        // Same paging as the tweet list: 0 for the first page, else the id of the last comment.
        int lastId = 0;
        // Example: if the last row holds comment id 48, a load-more passes 48 as lastId; a refresh
        // passes 0.
        if (isLoadMore() && getData().size() > 0) {
            lastId = getData().get(getData().size() - 1).getId();
        }
        return CommunityLogic.getTweetCommentList(mTweetId, lastId);
    }

    @Override
    public void onLoadComplete(Result<ArrayList<TweetComment>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        // Applied only on refresh; a failed fetch keeps any tweet parsed from the intent and shows
        // the server message.
        if (!isLoadMore() && mTweetResult != null) {
            if (mTweetResult.isSuccess()) {
                mTweet = mTweetResult.getData();
                // Re-evaluates the delete item against the newly loaded author.
                supportInvalidateOptionsMenu();
            } else {
                Toaster.showShort(this, mTweetResult.getMsg());
            }
        }
        if (data != null) {
            if (data.isSuccess()) {
                // On refresh a blank comment goes in first as the place of the tweet row.
                if (!isLoadMore()) {
                    getData().clear();
                    // The placeholder is added only when mTweet exists, matching getItemViewType's
                    // position 0 test; without a tweet, row 0 is a real comment.
                    if (mTweet != null) {
                        getData().add(new TweetComment());
                    }
                }
                // A refresh has already cleared the list, and a load-more appends; a null or
                // failed result leaves the rows as they were.
                getData().addAll(data.getData());
            } else {
                Toaster.showShort(this, data.getMsg());
            }
        }
        // Reached on every path, including null or failed results.
        super.onRefreshComplete();
    }

    @Override
    public int getItemViewType(int position) {
        return position == 0 && mTweet != null ? TYPE_TWEET : TYPE_COMMENT;
    }

    @Override
    public int getViewTypeCount() {
        return 2;
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_TWEET) {
            // Reuses the community list row layout so TweetViewHolder finds the same views as in
            // the tweet lists.
            View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_community_list_item, parent, false);
            return new TweetViewHolder(view);
        }
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.activity_tweet_detail_comment_item, parent, false);
        return new CommentViewHolder(view);
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        // The tweet row binds mTweet, not the placeholder item, and routes its like, comment and
        // image callbacks to this activity.
        if (getItemViewType(position) == TYPE_TWEET) {
            ((TweetViewHolder) holder).bind(mTweet, this);
        } else {
            ((CommentViewHolder) holder).bind(getItem(position));
        }
    }

    /**
     * A tap on one's own comment offers to delete it; a tap on another's comment replies to it.
     */
    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Taps on the tweet row are ignored, and so are comments without a user.
        if (getItemViewType(position) == TYPE_COMMENT) {
            TweetComment comment = getItem(position);
            if (comment.getUser() != null && comment.getUser().getId() == User.getCurrentId()) {
                deleteComment(comment);
            } else if (comment.getUser() != null) {
                mReplyUser = comment.getUser();
                // Example: replying to nickname A sets the hint to "回复A：".
                mCommentContent.setHint(String.format("回复%s：", mReplyUser.getNickname()));
                Keyboard.showSoftInput(mCommentContent);
            }
        }
    }

    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.send) {
            String content = mCommentContent.getText().toString();
            // Nothing is sent on empty input, and any reply target is kept.
            if (TextUtils.isEmpty(content)) {
                ViewUtils.setError(mCommentContent, "请输入评论内容");
            } else {
                publishComment(content);
            }
        }
    }

    private void publishComment(String content) {
        showProgressDialog("正在发表评论...");
        CommunityLogic.PublishCommentCallback callback = new CommunityLogic.PublishCommentCallback() {
            @Override
            public void onPublishCommentSuccess() {
                dismissProgressDialog();
                Toaster.showShort(TweetDetailActivity.this, "评论成功");
                // Reset only on success; a failure keeps the text and reply target so the user can
                // resend.
                mCommentContent.setText("");
                mReplyUser = null;
                mCommentContent.setHint(R.string.tweet_detail_comment_hint);
                // Tells other screens the tweet changed, then refreshes so the new comment
                // appears.
                EventBus.getDefault().post(new TweetChangeEvent());
                onRefresh();
            }

            @Override
            public void onPublishCommentFailure(int code, String msg) {
                dismissProgressDialog();
                Toaster.showShort(TweetDetailActivity.this, msg);
            }

            @Override
            public void onPublishCommentError(Exception e) {
                dismissProgressDialog();
                HandleErrorsLogic.def(TweetDetailActivity.this, e);
            }
        };
        // A reply sends the replied user's id; otherwise a plain comment is posted.
        if (mReplyUser != null) {
            CommunityLogic.replyComment(content, mTweetId, mReplyUser.getId(), callback);
        } else {
            CommunityLogic.publishComment(content, mTweetId, callback);
        }
    }

    private void deleteComment(final TweetComment comment) {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除该评论？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showProgressDialog("正在删除...");
                CommunityLogic.deleteComment(mTweetId, comment.getId(), new CommunityLogic.DeleteCommentCallback() {
                    @Override
                    public void onDeleteCommentSuccess() {
                        dismissProgressDialog();
                        Toaster.showShort(TweetDetailActivity.this, "删除成功");
                        EventBus.getDefault().post(new TweetChangeEvent());
                        // The refresh drops the deleted comment from the list.
                        onRefresh();
                    }

                    @Override
                    public void onDeleteCommentFailure(int code, String msg) {
                        dismissProgressDialog();
                        Toaster.showShort(TweetDetailActivity.this, msg);
                    }

                    @Override
                    public void onDeleteCommentError(Exception e) {
                        dismissProgressDialog();
                        HandleErrorsLogic.def(TweetDetailActivity.this, e);
                    }
                });
            }
        });
        // A null listener just dismisses the dialog.
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    private void deleteTweet() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage("是否删除该动态？");
        builder.setPositiveButton("确定", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialogInterface, int i) {
                showProgressDialog("正在删除...");
                CommunityLogic.deleteTweet(mTweetId, new CommunityLogic.DeleteTweetCallback() {
                    @Override
                    public void onDeleteTweetSuccess() {
                        dismissProgressDialog();
                        Toaster.showShort(TweetDetailActivity.this, "删除成功");
                        EventBus.getDefault().post(new TweetChangeEvent());
                        // The tweet no longer exists, so the screen closes after notifying the
                        // others.
                        finish();
                    }

                    @Override
                    public void onDeleteTweetFailure(int code, String msg) {
                        dismissProgressDialog();
                        Toaster.showShort(TweetDetailActivity.this, msg);
                    }

                    @Override
                    public void onDeleteTweetError(Exception e) {
                        dismissProgressDialog();
                        HandleErrorsLogic.def(TweetDetailActivity.this, e);
                    }
                });
            }
        });
        builder.setNegativeButton("取消", null);
        builder.show();
    }

    @Override
    public void onClickLike(final Tweet tweet, final LinearLayout likeLayout) {
        // Same toggle as the tweet lists: disabled while the request runs, count clamped at 0.
        likeLayout.setEnabled(false);
        // Captured before the request, so success flips from the state at tap time.
        final boolean islike = tweet.isHas_like();
        CommunityLogic.tweetLike(tweet.getId(), new CommunityLogic.LikeTweetCallback() {
            @Override
            public void onLikeTweetSuccess() {
                if (islike) {
                    Toaster.showShort(TweetDetailActivity.this, "取消点赞");
                    // Example: 3 becomes 2; at 0, 0 - 1 = -1 fails the > -1 test and the count
                    // stays 0.
                    tweet.setLike_count(tweet.getLike_count() - 1 > -1 ? tweet.getLike_count() - 1 : 0);
                } else {
                    Toaster.showShort(TweetDetailActivity.this, "已点赞");
                    tweet.setLike_count(tweet.getLike_count() + 1);
                }
                tweet.setHas_like(!islike);
                // Redraws the rows so the new count and state show.
                notifyDataSetChanged();
                // The layout is re-enabled in all three outcomes, so it never stays locked.
                likeLayout.setEnabled(true);
                EventBus.getDefault().post(new TweetChangeEvent());
            }

            @Override
            public void onLikeTweetFailure(int errorCode, String errorMessage) {
                Toaster.showShort(TweetDetailActivity.this, errorMessage);
                likeLayout.setEnabled(true);
            }

            @Override
            public void onLikeTweetError(Exception error) {
                HandleErrorsLogic.def(TweetDetailActivity.this, error);
                likeLayout.setEnabled(true);
            }
        });
    }

    /**
     * The comment control of the tweet row starts a plain comment.
     */
    @Override
    public void onClickComment(Tweet tweet) {
        // Clears any reply target so the next send is a plain comment.
        mReplyUser = null;
        mCommentContent.setHint(R.string.tweet_detail_comment_hint);
        Keyboard.showSoftInput(mCommentContent);
    }

    @Override
    public void ImagePreviewClick(int item, ArrayList<String> urls) {
        Intent intent = new Intent(this, ImagePagerActivity.class);
        // The tapped index and the full url list go to the pager.
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", item);
        intent.putExtra("is_file", false);
        startActivity(intent);
    }

    /**
     * One comment: its author, the replied user if any, the text and its age.
     */
    public static class CommentViewHolder extends ViewHolder {

        @ViewById(R.id.avatar)
        private RoundedImageView avatar;

        @ViewById(R.id.name)
        private TextView name;

        @ViewById(R.id.content)
        private TextView content;

        @ViewById(R.id.created_at)
        private TextView created_at;

        public CommentViewHolder(View itemView) {
            super(itemView);
        }

        public void bind(TweetComment data) {
            if (data.getUser() != null) {
                ViewUtils.setUserAvatarUrl(data.getUser().getAvatar_thumb_url(), avatar);
                name.setText(data.getUser().getNickname());
            }
            if (data.getReply_user() != null) {
                // Example: reply user A with content "好" shows "回复A：好".
                content.setText(String.format("回复%s：%s", data.getReply_user().getNickname(), data.getContent()));
            } else {
                content.setText(data.getContent());
            }
            // Raw server string converted to relative time with the row's context.
            created_at.setText(DateUtils.toTimeAgo(itemView.getContext(), data.getCreated_at()));
        }
    }
}
