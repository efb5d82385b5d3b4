/*
 * Shows a pull-to-refresh list of community posts for the current user's school. When app config
 * entries exist, the list is headed by a function row. loadInBackground runs off the UI thread: on
 * a refresh it also updates the unread-message icon, then fetches config and the next page of
 * tweets. onLoadComplete replaces or appends the rows on the UI thread. Row 0 holds a blank
 * placeholder Tweet whenever configs is non-empty, and getItemViewType, onBindViewHolder and
 * onListItemClick all rely on that same test, so configs and the row list must change together.
 * EventBus events trigger a reload, refresh the unread icon, or re-arm the uncompleted-order
 * prompt that onResume shows.
 */
package cn.ixnolin.student.ui.fragment;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.ListView;

import cn.blankapp.annotation.ViewById;
import cn.blankapp.widget.Toaster;
import cn.ixnolin.student.R;
import cn.ixnolin.student.event.JPushEvent;
import cn.ixnolin.student.event.TweetChangeEvent;
import cn.ixnolin.student.event.UserChangeEvent;
import cn.ixnolin.student.event.UserUpdateEvent;
import cn.ixnolin.student.logic.CommunityLogic;
import cn.ixnolin.student.logic.ConfigLogic;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.logic.MessageLogic;
import cn.ixnolin.student.logic.OrderLogic;
import cn.ixnolin.student.logic.UserLogic;
import cn.ixnolin.student.model.Config;
import cn.ixnolin.student.model.Order;
import cn.ixnolin.student.model.Result;
import cn.ixnolin.student.model.Tweet;
import cn.ixnolin.student.model.User;
import cn.ixnolin.student.ui.CommentTeacherActivity;
import cn.ixnolin.student.ui.HomeActivity;
import cn.ixnolin.student.ui.TweetDetailActivity;
import cn.ixnolin.student.ui.base.ListFragment;
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.ui.vh.TweetViewHolder;
import cn.ixnolin.student.ui.widget.photoview.ImagePagerActivity;
import cn.ixnolin.student.util.ActivityUtils;

import com.alibaba.fastjson.JSON;
import com.alibaba.fastjson.JSONArray;
import com.alibaba.fastjson.JSONObject;
import com.melnykov.fab.FloatingActionButton;
import com.melnykov.fab.ScrollDirectionListener;

import java.util.ArrayList;
import java.util.HashMap;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

public class HomeTabCommunityFragment extends ListFragment<TweetViewHolder, Tweet, Void, Result<ArrayList<Tweet>>> implements TweetViewHolder.TweetListener, PickPhotoDialogFragment.PickResultCallback {

    public static final String TAG = HomeTabCommunityFragment.class.getSimpleName();
    /**
     * Row types returned by getItemViewType. TYPE_FUNCTION is used only for position 0, and only
     * while configs is non-empty.
     */
    public static final int TYPE_FUNCTION = 0;//功能控制
    public static final int TYPE_TWEET = 1;

    public static HomeTabCommunityFragment newInstance() {
        HomeTabCommunityFragment fragment = new HomeTabCommunityFragment();
        return fragment;
    }

    public HomeTabCommunityFragment() {
    }

    @ViewById(R.id.fab)
    private FloatingActionButton floatingActionButton;
    /**
     * Starts empty, so no function row appears until a refresh gets a successful config result.
     * Its emptiness decides whether row 0 is the placeholder.
     */
    private ArrayList<Config> configs = new ArrayList<>();

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        Log.e(TAG, ">>>onCreate");
        super.onCreate(savedInstanceState);
        // Registered here and unregistered in onDestroy, so the subscriptions last for the
        // fragment's whole life rather than just its view's.
        EventBus.getDefault().register(this);
        setHasOptionsMenu(true);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        Log.e(TAG, ">>>onCreateView");
        return inflater.inflate(R.layout.fragment_home_community, container, false);
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        Log.e(TAG, ">>>onViewCreated");
        super.onViewCreated(view, savedInstanceState);
        // BOTH enables pull-down refresh and bottom load-more, which loadInBackground and
        // onLoadComplete tell apart through isLoadMore().
        setMode(PullToRefreshMode.BOTH);
        // The FAB opens the photo-pick dialog through the child fragment manager, so the dialog is
        // tied to this fragment.
        floatingActionButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (v.getId() == R.id.fab) {
                    if (v.getId() == R.id.fab) {
                        FragmentManager manager = getChildFragmentManager();
                        FragmentTransaction transaction = manager.beginTransaction();
                        PickPhotoDialogFragment.newInstance(true).show(transaction, "pick photo");
                    }
                }
            }
        });

        // Ties the FAB to list scrolling. The base list's mOnScrollListener is passed as the extra
        // listener so it keeps getting scroll events.
        floatingActionButton.attachToListView(getListView(), new ScrollDirectionListener() {
            @Override
            public void onScrollDown() {
            }

            @Override
            public void onScrollUp() {
            }
        }, mOnScrollListener);
        // Starts the first load as soon as the view exists; later loads come from pulls and
        // events.
        onRefresh();
    }


    /**
     * Builds a JSON array of four {key, value} objects in a fixed order: real_name, mobile_phone,
     * status_flag_word, has_hour.
     */
    private JSONArray userInfoData(String name, String mobile, String status_flag_word, String has_hour) {
        JSONArray array = new JSONArray();
        array.add(userInfoDataItem("real_name", name));
        array.add(userInfoDataItem("mobile_phone", mobile));
        array.add(userInfoDataItem("status_flag_word", status_flag_word));
        array.add(userInfoDataItem("has_hour", has_hour));
        return array;
    }

    private JSONObject userInfoDataItem(String key, Object value) {
        JSONObject item = new JSONObject();
        item.put("key", key);
        item.put("value", value);
        return item;
    }

    /**
     * Set only when the order check succeeds, and cleared by UserChangeEvent, so the prompt
     * appears at most once per user unless the check fails.
     */
    private boolean mUncompletedOrdersChecked = false;

    @Override
    public void onResume() {
        super.onResume();
        // Repeats on each resume until a check succeeds. Failure and error leave the flag false,
        // so the next resume retries.
        if (!mUncompletedOrdersChecked && UserLogic.isLogin()) {
            checkTheUncompletedOrders();
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    public Result<ArrayList<Tweet>> loadInBackground() throws Exception {
        Log.e(TAG, ">>>loadInBackground");
        // The unread count is fetched synchronously here, but the icon must be changed on the UI
        // thread, so it is posted there. A null result leaves the icon unchanged.
        if (isRefreshing()) {
            final Result<Integer> noReadMessageResult = MessageLogic.getNoReadMessage();
            getActivity().runOnUiThread(new Runnable() {
                @Override
                public void run() {
                    if (noReadMessageResult != null) {
                        if (noReadMessageResult.getData() > 0) {
                            ((HomeActivity) getActivity()).mMessageBox.setImageResource(R.mipmap.ic_home_message_mention);
                        } else {
                            ((HomeActivity) getActivity()).mMessageBox.setImageResource(R.mipmap.ic_home_message_normal);
                        }
                    }
                }
            });
        }
        // Config is fetched on every load, including load-more, but only a refresh, which rebuilds
        // the blank first row, takes the new list.
        Result<ArrayList<Config>> configResult = ConfigLogic.getAppConfig(User.getCurrentId(), User.getCurrentToken(), User.getCurrentUser().getCity());
        if (!isLoadMore() && null != configResult && configResult.isSuccess()) {
            Log.e(TAG, JSON.toJSONString(configResult));
            configs = configResult.getData();
        }
        // Paging cursor. It is 0 on refresh or when the list is empty; otherwise it is the id of
        // the last row, e.g. rows ending with ids 120, 118 give lastId 118.
        int lastId = 0;
        if (isLoadMore() && getData().size() > 0) {
            lastId = getData().get(getData().size() - 1).getId();
        }
        return CommunityLogic.getTweetList(lastId, User.getCurrentUser().getSchool().getId());
    }

    @Override
    public void onLoadComplete(Result<ArrayList<Tweet>> data) {
        Log.e(TAG, ">>>onLoadComplete");
        Log.e(TAG, JSON.toJSONString(data));
        // A null result only ends the refresh indicator. A failed one shows its message and keeps
        // the existing rows.
        if (data != null) {
            if (data.isSuccess()) {
                // On refresh the rows are rebuilt. When configs is non-empty, a blank Tweet is
                // inserted first to reserve position 0; e.g. 3 configs and 10 tweets give 11 rows,
                // with the function row at 0.
                if (!isLoadMore()) {
                    getData().clear();
                    if (!configs.isEmpty()) {

                        getData().add(new Tweet());
                    }

                }
                getData().addAll(data.getData());
            } else {
                Toaster.showShort(getActivity(), data.getMsg());
            }
        }
        // Reached on every path, so the pull indicator always stops.
        super.onRefreshComplete();
    }

    @Override
    public TweetViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.fragment_home_community_list_item, parent, false);
        return new TweetViewHolder(view);
    }

    @Override
    public void onBindViewHolder(TweetViewHolder holder, int position) {
        // The function row binds the config list rather than the placeholder Tweet at that
        // position.
        if (getItemViewType(position) == TYPE_TWEET) {
            holder.bind(getData().get(position), this);
        } else {
            holder.bindFunction(configs);
        }
    }

    @Override
    public int getItemViewType(int position) {
        // With configs empty, position 0 is TYPE_TWEET, so the first tweet is not mistaken for the
        // function row.
        return position == 0 && !configs.isEmpty() ? TYPE_FUNCTION : TYPE_TWEET;
    }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Taps on the function row are ignored. A tweet opens its detail screen, passed as a JSON
        // string, only when the login check passes.
        if (getItemViewType(position) != TYPE_FUNCTION) {
            final Tweet tweet = getItem(position);
            if (UserLogic.checkIsLogged(getActivity(), true)) {
                ActivityUtils.startActivity(getActivity(), TweetDetailActivity.class, new HashMap<String, Object>() {
                    {
                        put("extra_tweet_detail", tweet.toJSONString());
                    }
                });
            }
        }
    }

    /**
     * The flag is set on any success, even with no orders. With orders, a non-cancelable dialog
     * offers to rate the first order.
     */
    private void checkTheUncompletedOrders() {
        OrderLogic.checkUncompletedOrders(new OrderLogic.CheckUncompletedOrdersCallback() {
            @Override
            public void onCheckUncompletedOrdersSuccess(final ArrayList<Order> orders) {
                HomeTabCommunityFragment.this.mUncompletedOrdersChecked = true;
                if (orders.size() != 0) {
                    AlertDialog.Builder builder = new AlertDialog.Builder(HomeTabCommunityFragment.this.getActivity());
                    builder.setCancelable(false);
                    final AlertDialog d = builder.create();
                    d.show();
                    // Done after show() so the custom layout fills the dialog window; the buttons
                    // below are looked up in that layout.
                    d.setContentView(R.layout.dialog_have_uncompleted_orders);
                    d.findViewById(R.id.ok).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                            // Only the first returned order is passed on, both as an id and as
                            // JSON.
                            final Order data = orders.get(0);
                            ActivityUtils.startActivity(HomeTabCommunityFragment.this.getActivity(), CommentTeacherActivity.class, new HashMap<String, Object>() {{
                                put("extra_order_id", data.getId());
                                put("extra_order", data.toJSONString());
                            }});
                        }
                    });
                    d.findViewById(R.id.cancel).setOnClickListener(new View.OnClickListener() {
                        @Override
                        public void onClick(View v) {
                            d.dismiss();
                        }
                    });
                }
            }

            @Override
            public void onCheckUncompletedOrdersFailure(int errorCode, String errorMessage) {

            }

            @Override
            public void onCheckUncompletedOrdersError(Exception error) {

            }
        });
    }

    @Override
    public void onClickLike(final Tweet tweet, final LinearLayout likeLayout) {
        // Disabled until a callback re-enables it, on success, failure and error alike, so
        // repeated taps cannot send overlapping like requests.
        likeLayout.setEnabled(false);
        // Captured before the request, so the toggle direction follows the state at tap time.
        final boolean islike = tweet.isHas_like();
        CommunityLogic.tweetLike(tweet.getId(), new CommunityLogic.LikeTweetCallback() {
            @Override
            public void onLikeTweetSuccess() {
                if (islike) {
                    Toaster.showShort(getActivity(), "取消点赞");
                    // Unliking lowers the count but clamps at 0: 5 becomes 4, and 0 stays 0.
                    tweet.setLike_count(tweet.getLike_count() - 1 > -1 ? tweet.getLike_count() - 1 : 0);
                } else {
                    Toaster.showShort(getActivity(), "已点赞");
                    tweet.setLike_count(tweet.getLike_count() + 1);
                }
                // The like is applied to the in-memory tweet and redrawn without reloading the
                // list.
                tweet.setHas_like(!islike);
                notifyDataSetChanged();
                likeLayout.setEnabled(true);
            }

            @Override
            public void onLikeTweetFailure(int errorCode, String errorMessage) {
                Toaster.showShort(getActivity(), errorMessage);
                likeLayout.setEnabled(true);
            }

            @Override
            public void onLikeTweetError(Exception error) {
                HandleErrorsLogic.def(getActivity(), error);
                likeLayout.setEnabled(true);
            }
        });
    }

    @Override
    public void onClickComment(final Tweet tweet) {
        if (UserLogic.checkIsLogged(getActivity(), true)) {
            ActivityUtils.startActivity(getActivity(), TweetDetailActivity.class, new HashMap<String, Object>() {
                {
                    put("extra_tweet_detail", tweet.toJSONString());
                }
            });
        }
    }

    @Override
    public void ImagePreviewClick(int item, ArrayList<String> urls) {
        // Opens the pager on the tapped image, using the full URL list and its index.
        Intent intent = new Intent(getActivity(), ImagePagerActivity.class);
        intent.putExtra("image_urls", urls);
        intent.putExtra("image_index", item);
        intent.putExtra("is_file", false);
        startActivity(intent);
    }

    @Override
    public void OnPickResult(String filePath) {

    }

    @Subscribe
    public void onEvent(TweetChangeEvent event) {
        // A changed tweet or user triggers a full refresh, which also reloads config and the
        // unread icon.
        onRefresh();
    }

    @Subscribe
    public void onEvent(UserUpdateEvent event) {
        onRefresh();
    }

    @Subscribe
    public void onEvent(JPushEvent event) {
        Log.e(TAG, ">>>JPushEvent");
        // Uses the asynchronous callback form because this runs on the event's thread rather than
        // in the loader. A positive count also shows a toast.
        MessageLogic.getNoReadMessage(new MessageLogic.NoReadMessageCallback() {
            @Override
            public void onNoReadMessageSuccess(int count) {
                if (count > 0) {
                    Toaster.showShort(getActivity(), "您有新消息，请注意查收~");
                    ((HomeActivity) getActivity()).mMessageBox.setImageResource(R.mipmap.ic_home_message_mention);
                } else {
                    ((HomeActivity) getActivity()).mMessageBox.setImageResource(R.mipmap.ic_home_message_normal);
                }
            }

            @Override
            public void onNoReadMessageFailure() {

            }

            @Override
            public void onNoReadMessageError(Exception error) {

            }
        });
    }

    @Subscribe
    public void onEvent(UserChangeEvent event) {
        // Lets the next onResume check uncompleted orders again for the new user.
        mUncompletedOrdersChecked = false;
    }
}
