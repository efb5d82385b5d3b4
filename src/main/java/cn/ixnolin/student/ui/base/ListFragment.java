/*
 * Fragment form of the list screen: it reports page start and end to TCAgent and JPushInterface
 * under the class's simple name. It drives a pull-to-refresh list through loading, empty and error
 * views. onRefresh and onLoadMore record mIsLoadMore and mLastItemCount before restarting the
 * loader, and onRefreshComplete or onLoadFailure use them to end the gesture, judge whether more
 * rows remain and swap the views. The views are found through getView, and onDestroyView clears
 * them along with mFirstLoaded, so a recreated view starts over.
 */
package cn.ixnolin.student.ui.base;

import android.app.ProgressDialog;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.blankapp.widget.PullToRefreshLayout;
import cn.jpush.android.api.JPushInterface;
import cn.ixnolin.student.R;
import cn.ixnolin.student.logic.HandleErrorsLogic;
import cn.ixnolin.student.util.ViewUtils;

import com.tendcloud.tenddata.TCAgent;

import retrofit.RetrofitError;

/**
 * 基础ListFragment
 * <p>
 * <ul>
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
public abstract class ListFragment<VH extends ViewHolder, Data, Progress, Result>
        extends
        cn.blankapp.app.simple.ListFragment<VH, Data, Progress, Result>
        implements PullToRefreshLayout.OnRefreshListener,
        PullToRefreshLayout.OnLoadMoreListener {

    /**
     * Used as the page name in the TCAgent and JPushInterface calls, so each subclass reports
     * under its own name rather than this base class's.
     */
    private final String TAG = this.getClass().getSimpleName();

    /**
     * 是否为第一次下载
     */
    protected boolean mFirstLoaded = false;

    // 标记是否正在加载更多
    protected boolean mIsLoadMore = false;

    // 用于最后一页加载更多时候
    protected int mLastItemCount = 0;

    /**
     * Created on the first showProgressDialog call and reused afterwards.
     */
    protected ProgressDialog mProgressDialog;

    @Override
    public View createHeaderView() {
        // Sets the layout's close durations to 200 and 400 before the superclass builds the
        // header.
        getPullToRefreshLayout().setDurationToClose(200);
        getPullToRefreshLayout().setDurationToCloseHeader(400);
        return super.createHeaderView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start and end are reported with the hosting activity, so these calls rely on the
        // fragment being attached.
        TCAgent.onPageStart(getActivity(), TAG);
        JPushInterface.onFragmentResume(getActivity(), TAG);
    }

    @Override
    public void onPause() {
        super.onPause();
        TCAgent.onPageEnd(getActivity(), TAG);
        JPushInterface.onFragmentPause(getActivity(), TAG);
    }
    
    /**
     * Sets the empty view's text and, unless res is -1, a drawable drawn above the text at its
     * minimum size. Call it only after ensureView has found the empty view, which must be a
     * TextView.
     */
    public void setEmptyView(String text, int res){
         TextView emptyView = (TextView) mEmptyView;
         emptyView.setText(text);
         if(res != -1){
             Drawable images = getActivity().getResources().getDrawable(res);
             // setCompoundDrawables uses the bounds already on the drawable, so they are set to
             // its minimum width and height first.
             images.setBounds(0, 0, images.getMinimumWidth(),images.getMinimumHeight());
             emptyView.setCompoundDrawables(null, images, null, null);
         }
    }
    
    @Override
    public long getItemId(int position) {
        // Every row reports id 0; subclasses with stable ids override this.
        return 0;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        // Returns null and binds nothing; subclasses that render rows override both.
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    @Override
    public Result loadInBackground() throws Exception {
        // Returns null unless overridden, and onLoadComplete below does nothing by default.
        return null;
    }

    @Override
    public void onLoadComplete(Result result) {
        
    }

    /**
     * Ends the pending gesture, then splits on whether rows are shown. With rows,
     * HandleErrorsLogic.def gets the hosting activity and the error. With none, the error view
     * replaces the loading and empty views.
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
            HandleErrorsLogic.def(getActivity(), e);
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
                // As the list's empty view, the error view shows while no rows exist; a click
                // clears the data and reloads through retryRefresh.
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
            // TextView.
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
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // Pulling starts off for every new view; a subclass turns it on with setMode once the view
        // exists, since setMode does nothing without the layout.
        setMode(PullToRefreshMode.DISABLED);
    }

    /**
     * PULL_FROM_START keeps only refresh, PULL_FROM_END keeps only load more with pulling off, and
     * BOTH keeps both. DISABLED and null only turn pulling off and leave the listeners unchanged.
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
        
        mLastItemCount = getItemCount();
    }

    @Override
    public void onLoadMore() {
        mIsLoadMore = true;
        // Captured before the loader restarts so onRefreshComplete can compare it with the count
        // afterwards.
        mLastItemCount = getItemCount();
        restartLoader();
    }

    public boolean isLoadMore() {
        return mIsLoadMore;
    }

    /**
     * Stops the refresh spinner and, on the first load, swaps the loading view for the list and
     * its empty view. It then sets mFirstLoaded so later reloads leave the list visible.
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
            // Passes false when the page added no rows (20 before, 20 after) and true when it did
            // (20 before, 40 after).
            allHasLoaded(mLastItemCount == getItemCount() ? false : true,
                    getString(R.string.load_more_loading),
                    getString(R.string.load_more_loaded_no_more));
        } else {
            // Passes true, then false for a short page. The page size here is fixed at 20 and the
            // texts are literal, so 1 to 19 rows pass false while 0 or 20 and more stay true.
            allHasLoaded(true, "加载中", "已加载全部");
            if (getData().size() < 20 && getData().size() > 0) {
                allHasLoaded(false, "加载中", "已加载全部");
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Empties the list and clears mFirstLoaded, so onRefresh treats the reload as a first load and
     * shows the loading view.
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
     * 确认View是否存在，如果存在则赋值给各个View
     */
    public void ensureView() {
        // getView is null before onCreateView returns and after the view is destroyed, so nothing
        // is cached then and a later call searches again.
        View rootView = getView();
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

    /**
     * The cached views belong to the view being destroyed; a recreated view is looked up anew and
     * toggled as on the first load.
     */
    @Override
    public void onDestroyView() {
        super.onDestroyView();
        mFirstLoaded = false;
        mLoadingView = null;
        mEmptyView = null;
        mErrorView = null;
    }

    protected void showProgressDialog(int resId) {
        showProgressDialog(getString(resId));
    }

    protected void showProgressDialog(String text) {
        if (mProgressDialog == null) {
            // Built on the hosting activity, so the fragment must be attached when it is first
            // shown; it stays up until dismissProgressDialog is called.
            mProgressDialog = new ProgressDialog(getActivity());
        }
        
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
        // Takes effect only once ensureView has found a TextView empty view; before that the text
        // is dropped.
        if (mEmptyView != null && mEmptyView instanceof TextView) {
            TextView tv = (TextView) mEmptyView;
            tv.setText(text);
        }
    }
}
