/*
 * Base for list fragments that load rows through a background loader, with pull-to-refresh and
 * load-more, and that swap loading, empty and error views over the list. onRefresh and onLoadMore
 * set mIsLoadMore and restart the loader. The subclass's onLoadComplete then calls
 * onRefreshComplete, while failures go to onLoadFailure; both end whichever gesture mIsLoadMore
 * records. Until a refresh first completes, mFirstLoaded keeps the list hidden behind the loading
 * view. ensureView caches the three state views and onDestroyView drops them.
 */
package cn.ixnolin.student.ui.base.bookingFragment;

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
import cn.ixnolin.student.ui.base.PullToRefreshMode;
import cn.ixnolin.student.util.ViewUtils;

import com.tendcloud.tenddata.TCAgent;

import retrofit.RetrofitError;

public abstract class BaseBookListFragment<VH extends cn.ixnolin.student.ui.base.ViewHolder, Data, Progress, Result>
        extends ListBookFragment<VH, Data, Progress, Result> implements PullToRefreshLayout.OnRefreshListener,
        PullToRefreshLayout.OnLoadMoreListener {

    /**
     * False until a refresh completes. While false, onRefresh and onRefreshComplete toggle the
     * loading, empty and error views and the list's visibility. retryRefresh and onDestroyView set
     * it back to false.
     */
    protected boolean mFirstLoaded = false;
    /**
     * Set by onRefresh and onLoadMore, then read when a result or failure arrives to end the
     * matching gesture.
     */
    protected boolean mIsLoadMore = false;
    /**
     * Item count taken when a load starts. After a load more, comparing it with the new count
     * shows whether rows were added.
     */
    protected int mLastItemCount = 0;
    private View mLoadingView;
    private View mEmptyView;
    private View mErrorView;
    protected ProgressDialog mProgressDialog;

    /**
     * getClass() returns the runtime subclass, so each fragment reports under its own simple name.
     */
    private final String TAG = getClass().getSimpleName();

    @Override
    public View createHeaderView() {
        // The close timings are set on the layout before the base class builds the header.
        getPullToRefreshLayout().setDurationToClose(200);
        getPullToRefreshLayout().setDurationToCloseHeader(400);

        return super.createHeaderView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Page start here pairs with page end in onPause, both under TAG, for the TCAgent and
        // JPush SDKs.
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
     * Requires ensureView to have cached the view with id empty, and that view must be a TextView.
     * A drawable of -1 keeps the current icon.
     */
    public void setEmptyView(String text, int drawable) {
        TextView tView = (TextView) mEmptyView;
        tView.setText(text);

        if (drawable != -1) {
            Drawable d = getActivity().getResources().getDrawable(drawable);
            // setCompoundDrawables draws nothing without bounds, so they are set to the drawable's
            // minimum size.
            d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
            tView.setCompoundDrawables(null, d, null, null);
        }
    }

    /**
     * These defaults return nothing; subclasses override the holder, binding and loading methods
     * they use.
     */
    @Override
    public long getItemId(int position) {
        return 0L;
    }

    @Override
    public VH onCreateViewHolder(ViewGroup parent, int viewType) {
        return null;
    }

    @Override
    public void onBindViewHolder(VH holder, int position) {

    }

    @Override
    public Result loadInBackground() throws Exception {
        return null;
    }

    @Override
    public void onLoadComplete(Result data) {

    }

    @Override
    public void onLoadFailure(Exception e) {
        // A failed load more added no rows, but that does not mean all are loaded: it only ends,
        // and a later scroll tries again.
        if (mIsLoadMore) {
            loadMoreComplete();
        } else {
            onRefreshComplete();
        }
        // With rows on screen, the error goes to HandleErrorsLogic.def and the rows stay. With no
        // rows, the error view takes the list's empty-view slot and a tap on it calls
        // retryRefresh.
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
                getListView().setEmptyView(mErrorView);
                mErrorView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        retryRefresh();
                    }
                });
            }

            // The error text depends on the kind. HTTP formats the response status code into
            // http_status_code_error, and UNEXPECTED shows the cause's message. Other kinds keep
            // the current text.
            if (e instanceof RetrofitError && mErrorView instanceof TextView) {
                TextView errorView = (TextView) mErrorView;
                RetrofitError error = (RetrofitError) e;
                switch (error.getKind()) {
                    case NETWORK:
                        errorView.setText(R.string.network_not_connected);
                        break;
                    case CONVERSION:
                        errorView.setText(R.string.json_parser_failed);
                        break;
                    case HTTP:
                        errorView.setText(getString(R.string.http_status_code_error, error.getResponse().getStatus()));
                        break;
                    case UNEXPECTED:
                        errorView.setText(error.getCause().getMessage());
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
        // Pull gestures start disabled; subclasses call setMode after super.onViewCreated to turn
        // them on.
        setMode(PullToRefreshMode.DISABLED);
    }

    /**
     * The layout's enabled flag follows pull from start, so PULL_FROM_END disables the layout yet
     * keeps load more through its listener. Any other mode, DISABLED included, only disables the
     * layout and leaves both listeners as they were.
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

        // On the first load only the loading view shows. The list is hidden and the empty view
        // detached, so neither appears before data arrives.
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

        // Taken before restartLoader so the count predates any rows this load adds.
        mLastItemCount = getItemCount();

        restartLoader();
    }

    public boolean isLoadMore() {
        return mIsLoadMore;
    }

    /**
     * Subclasses call this from onLoadComplete. On the first load it stops the refresh spinner and
     * reveals the list with the empty view attached. It then tells allHasLoaded whether more rows
     * may remain.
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
            // The first argument is true only when the load more added rows. For example, 20 rows
            // before and 40 after gives true; 20 before and 20 after gives false.
            allHasLoaded(mLastItemCount != getItemCount(), getString(R.string.load_more_loading),
                    getString(R.string.load_more_loaded_no_more));
        } else {
            // After a refresh, a page of 1 to 19 rows passes false, the same value a load more
            // that added nothing passes. An empty page, or one of 20 or more rows, passes true.
            allHasLoaded(true, "加载中", "已加载全部");
            if (getData().size() < 20 && getData().size() > 0) {
                allHasLoaded(false, "加载中", "已加载全部");
            }
        }
        notifyDataSetChanged();
    }

    /**
     * Clears the rows and resets mFirstLoaded so onRefresh shows the loading view again instead of
     * stale rows or the error view.
     */
    public void retryRefresh() {
        getData().clear();
        notifyDataSetChanged();
        mFirstLoaded = false;
        onRefresh();
    }

    /**
     * Looks each view up once per fragment view and caches it. Before the fragment view exists,
     * the fields stay null and callers skip them.
     */
    public void ensureView() {
        View view = getView();
        if (view != null) {
            if (mLoadingView == null) {
                mLoadingView = view.findViewById(R.id.loading);
            }
            if (mEmptyView == null) {
                mEmptyView = view.findViewById(R.id.empty);
            }
            if (mErrorView == null) {
                mErrorView = view.findViewById(R.id.error);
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

    protected void showProgressDialog(int progressId) {
        showProgressDialog(getString(progressId));
    }

    /**
     * One dialog is created lazily and reused. It cannot be cancelled by the user, so each show
     * needs a matching dismissProgressDialog.
     */
    protected void showProgressDialog(String progress) {
        if (mProgressDialog == null) {
            mProgressDialog = new ProgressDialog(getActivity());
        }
        mProgressDialog.setCancelable(false);
        mProgressDialog.setMessage(progress);
        mProgressDialog.show();
    }

    protected void dismissProgressDialog() {
        if (mProgressDialog != null && mProgressDialog.isShowing()) {
            mProgressDialog.dismiss();
        }
    }

    /**
     * Does nothing until ensureView has cached the empty view.
     */
    protected void setEmptyText(String content) {
        if (mEmptyView != null && mEmptyView instanceof TextView) {
            ((TextView) mEmptyView).setText(content);
        }
    }

}
