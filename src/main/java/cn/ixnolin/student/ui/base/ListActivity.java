/*
 * Base list screen that locks portrait, reports resume and pause to TCAgent and JPushInterface,
 * and drives a pull-to-refresh list through loading, empty and error views. onRefresh and
 * onLoadMore set mIsLoadMore and mLastItemCount before restarting the loader. onRefreshComplete or
 * onLoadFailure then reads those fields to end the right gesture, decide whether more rows remain,
 * and swap the views. mFirstLoaded limits the view swapping to the first load, and retryRefresh
 * resets it. ensureView finds the three views lazily from the window's root and caches them.
 */
package cn.ixnolin.student.ui.base;

import android.app.ProgressDialog;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.blankapp.widget.PullToRefreshLayout;
import cn.jpush.android.api.JPushInterface;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.util.ActivityUtils;
import cn.ixnolin.student.util.ViewUtils;

import com.tendcloud.tenddata.TCAgent;

import retrofit.RetrofitError;

/**
 * 基础ListActivity
 * 
 * <ul>
 * <li>设置了竖排显示</li>
 * <li>TuencCloud 页面统计</li>
 * <li>获取Item的Id默认为0，自行覆盖</li>
 * <li>加载完成默认方法，需要自己实现</li>
 * <li>加载失败默认了处理错误日志，处理了空视图</li>
 * <li>集成了加载中、失败、空视图</li>
 * <li>集成了进度条</li>
 * <li>集成了刷新空间</li>
 * <li>集成了简单的刷新策略flag</li>
 * <li>集成了单一类型的列表</li>
 * <li>加载了更多</li>
 * <li>空视图的字体设置了setEmptyText</li>
 * 
 * </ul>
 */
public abstract class ListActivity<VH extends ViewHolder, Data, Progress, Result>
        extends
        cn.blankapp.app.simple.ListActivity<VH, Data, Progress, Result>
        implements PullToRefreshLayout.OnRefreshListener,
        PullToRefreshLayout.OnLoadMoreListener {
    private final String TAG = this.getClass().getSimpleName();

    /**
     * 是否为第一次下载
     */
    protected boolean mFirstLoaded = false;
    /**
     * Set to false by onRefresh and to true by onLoadMore; the completion and failure handlers
     * read it to end the gesture that started the load.
     */
    protected boolean mIsLoadMore = false;
    /** 用于最后一页加载更多时候 */
    protected int mLastItemCount = 0;

    /**
     * Created on the first showProgressDialog call and reused afterwards, so later calls only
     * change its message.
     */
    protected ProgressDialog mProgressDialog;

    /**
     * Registers the activity with ActivityUtils and fixes portrait orientation once the superclass
     * has been set up.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ActivityUtils.addActivity(this);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
    }

    /**
     * Sets the layout's close durations to 200 and 400 before the superclass builds the header.
     */
    @Override
    public View createHeaderView() {
        getPullToRefreshLayout().setDurationToClose(200);
        getPullToRefreshLayout().setDurationToCloseHeader(400);
        return super.createHeaderView();
    }

    /**
     * TCAgent and JPushInterface get matching onResume and onPause calls, so each visible period
     * is reported as a pair.
     */
    @Override
    public void onResume() {
        super.onResume();
        TCAgent.onResume(this);
        JPushInterface.onResume(this);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPause(this);
        JPushInterface.onPause(this);
    }

    /**
     * Every row reports id 0; subclasses with stable ids override this.
     */
    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Returns null and binds nothing; subclasses that render rows override both.
     */
    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    /**
     * Returns null unless overridden, and onLoadComplete below does nothing by default.
     */
    @Override
    public Result loadInBackground() throws Exception {
        return null;
    }

    @Override
    public void onLoadComplete(Result result) {
    }

    /**
     * Ends the pending gesture, then splits on whether rows are already shown. With rows, the
     * error goes to HandleErrorsLogic.def and the list stays. With none, the error view replaces
     * the loading and empty views.
     */
    @Override
    public void onLoadFailure(Exception e) {
        // A failed load more added no rows, but that does not mean all are loaded: it only ends,
        // and a later scroll tries again.
        if (mIsLoadMore) {
            loadMoreComplete();
        } else {
            onRefreshComplete();
        }
        // On a failed refresh, onRefreshComplete has just shown the empty view; the branch below
        // hides it again when the list has no rows.
        if (!isEmpty()) {
            HandleErrorsLogic.def(this, e);
        } else {
            ensureView();
            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, true);
            }

            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, true);
            }

            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, false);
                // Making the error view the list's empty view lets the list show it while no rows
                // exist; clicking it clears the data and reloads through retryRefresh.
                getListView().setEmptyView(mErrorView);
                // 点击错误回来刷新列表
                mErrorView.setOnClickListener(new View.OnClickListener() {

                    @Override
                    public void onClick(View v) {
                        retryRefresh();
                    }
                });
            }

            // The text is replaced only for Retrofit errors and only when the error view is a
            // TextView; other errors keep whatever text it already has.
            if (e instanceof RetrofitError && mErrorView instanceof TextView) {
                TextView errorView = (TextView) mErrorView;
                RetrofitError re = (RetrofitError) e;

                switch (re.getKind()) {
                case NETWORK://网络不通
                    errorView.setText(R.string.network_not_connected);
                    break;
                case CONVERSION://Json转化错误
                    errorView.setText(R.string.json_parser_failed);
                    break;
                case HTTP: //http错误
                    // The response status is formatted into the string, e.g. a 404 response fills
                    // 404 into http_status_code_error.
                    errorView.setText(getString(
                            R.string.http_status_code_error, re.getResponse()
                                    .getStatus()));
                    break;
                case UNEXPECTED://原因不详
                    errorView.setText(re.getCause().getMessage());
                    break;
                default:
                    break;
                }
            }
        }
    }

    @Override
    public void onLoadProgressUpdate(Progress... values) {

    }

    @Override
    public void onSupportContentChanged() {
        super.onSupportContentChanged();
        // Each content change resets pulling to DISABLED, so a subclass calls setMode after
        // setting its content to turn refresh or load more on.
        setMode(PullToRefreshMode.DISABLED);
    }

    /**
     * Maps a mode onto the layout's pull gesture and the two listeners. PULL_FROM_START keeps only
     * refresh, PULL_FROM_END keeps only load more with pulling off, and BOTH keeps both. DISABLED
     * and null only turn pulling off and leave the listeners as they were. Nothing happens while
     * the layout is absent.
     */
    public void setMode(PullToRefreshMode mode) {
        if (getPullToRefreshLayout() != null) {
            if (mode == PullToRefreshMode.PULL_FROM_START) {
                getPullToRefreshLayout().setEnabled(true);
                setOnRefreshListener(this);
                setOnLoadMoreListener(null);
            } else if (mode == PullToRefreshMode.PULL_FROM_END) {
                getPullToRefreshLayout().setEnabled(false);
                setOnRefreshListener(null);
                setOnLoadMoreListener(this);
            } else if (mode == PullToRefreshMode.BOTH) {
                getPullToRefreshLayout().setEnabled(true);
                setOnRefreshListener(this);
                setOnLoadMoreListener(this);
            } else {
                getPullToRefreshLayout().setEnabled(false);
            }
        }
    }

    /**
     * Restarts the loader for a full reload. On the first load it also shows the loading view,
     * hides and detaches the empty view, hides the error view and hides the list, so the empty
     * view does not appear while loading.
     */
    @Override
    public void onRefresh() {
        mIsLoadMore = false;
        restartLoader();

        if (!mFirstLoaded) {
            ensureView();

            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, false);
            }

            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, true);
                getListView().setEmptyView(null);
            }

            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, true);
            }

            getListView().setVisibility(View.INVISIBLE);
        }

        // Only the load-more path of onRefreshComplete compares against this count.
        mLastItemCount = getItemCount();
    }

    @Override
    public void onLoadMore() {
        mIsLoadMore = true;
        // Captured before the loader restarts so onRefreshComplete can tell whether this page
        // added rows: 20 before and 20 after means none were added.
        mLastItemCount = getItemCount();
        restartLoader();
    }

    public boolean isLoadMore() {
        return mIsLoadMore;
    }

    /**
     * Called when a load finishes. It stops the refresh spinner and, on the first load, swaps the
     * loading view for the list and its empty view. It then sets mFirstLoaded so later reloads
     * keep the list visible.
     */
    public void onRefreshComplete() {
        super.setRefreshing(false);

        if (!mFirstLoaded) {
            ensureView();
            if (mLoadingView != null) {
                ViewUtils.setInvisible(mLoadingView, true);
            }

            if (mEmptyView != null) {
                ViewUtils.setInvisible(mEmptyView, false);
                getListView().setEmptyView(mEmptyView);
            }

            if (mErrorView != null) {
                ViewUtils.setInvisible(mErrorView, true);
            }

            getListView().setVisibility(View.VISIBLE);
        }

        mFirstLoaded = true;
        if (mIsLoadMore) {
            loadMoreComplete();
            // Passes false when the count did not change (20 before, 20 after) and true when rows
            // were added (20 before, 40 after).
            allHasLoaded(mLastItemCount == getItemCount() ? false : true,
                    getString(R.string.load_more_loading),
                    getString(R.string.load_more_loaded_no_more));
        } else {
            // Passes true, then false for a short page. With mListCount 0 the page is 20, so 12
            // rows pass false while 0 or 20 rows stay true. After setmListCount(10), 9 rows pass
            // false and 10 stay true.
            allHasLoaded(true, getString(R.string.load_more_loading),
                    getString(R.string.load_more_loaded_no_more));
            if (getData().size() < (mListCount == 0 ? 20 : mListCount)
                    && getData().size() > 0) {
                allHasLoaded(false, getString(R.string.load_more_loading),
                        getString(R.string.load_more_loaded_no_more));
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list and clears mFirstLoaded, so the following onRefresh shows the loading view
     * again as on a first load.
     */
    public void retryRefresh() {
        getData().clear();
        notifyDataSetChanged();
        mFirstLoaded = false;
        onRefresh();
    }

    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;

    /**
     * Looks up the loading, empty and error views by id from the window's root and keeps each one
     * once found. A view missing from the layout stays null, is searched for again on the next
     * call, and the callers skip it.
     */
    public void ensureView() {
        View rootView = getWindow().getDecorView().getRootView();
        if (rootView != null) {
            if (mLoadingView == null) {
                mLoadingView = rootView.findViewById(R.id.loading);
            }

            if (mEmptyView == null) {
                mEmptyView = rootView.findViewById(R.id.empty);
            }

            if (mErrorView == null) {
                mErrorView = rootView.findViewById(R.id.error);
            }
        }
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    protected void showProgressDialog(String text) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(this);
        }

        // Not cancelable, so it stays up until dismissProgressDialog is called.
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(text);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        // Does nothing when no dialog was created or it is already hidden.
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * 由于使用者各不相同，需要手动调用
     */
    protected void setEmptyText(String text) {
        // Takes effect only once ensureView has found a TextView empty view; before any ensureView
        // call mEmptyView is null and the text is dropped.
        if (mEmptyView != null && mEmptyView instanceof TextView) {
            TextView tv = (TextView) mEmptyView;
            tv.setText(text);
        }
    }

    protected void setLoadingShow(boolean isShow) {
        if (mLoadingView != null && mLoadingView instanceof TextView) {
            // Acts only on a TextView loading view, and uses GONE rather than INVISIBLE so hiding
            // it frees its space.
            mLoadingView.setVisibility(isShow ? View.VISIBLE : View.GONE);
        }
    }
    
    /**
     * Rows expected in a full page; 0 makes onRefreshComplete use 20.
     */
    private int mListCount = 0;
    
    public int getmListCount() {
        return mListCount;
    }

    
    public void setmListCount(int mListCount) {
        this.mListCount = mListCount;
    }
}
