/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): the list part shared
 * by the simple ListActivity and ListFragment. It finds the PullToRefreshLayout and its ListView
 * by type, puts the adapter, the item clicks and a "load more" footer on the list, and fires the
 * load-more listener when the list is scrolled to its end.
 */
package cn.blankapp.app.simple;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.blankapp.widget.PullToRefreshLayout;

final class ListController {

    private final BaseAdapter mAdapter;
    private final Loader<?> mLoader;

    private PullToRefreshLayout mPullToRefreshLayout;
    private ListView mListView;
    private TextView mFooterText;

    private PullToRefreshLayout.OnRefreshListener mOnRefreshListener;
    private PullToRefreshLayout.OnLoadMoreListener mOnLoadMoreListener;
    private boolean mHasMore = true;
    private boolean mLoadingMore;

    /**
     * Drives load more. Hosts hand it out as their mOnScrollListener, so a caller that takes over
     * the list's scroll listener can pass the events on to it.
     */
    final AbsListView.OnScrollListener mOnScrollListener = new AbsListView.OnScrollListener() {
        @Override
        public void onScrollStateChanged(AbsListView view, int scrollState) {
        }

        @Override
        public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
            if (firstVisibleItem + visibleItemCount >= totalItemCount) {
                loadMoreIfNeeded();
            }
        }
    };

    ListController(BaseAdapter adapter, Loader<?> loader) {
        mAdapter = adapter;
        mLoader = loader;
    }

    /**
     * Looks for the first PullToRefreshLayout under root and the first ListView inside it (or
     * under root when there is no layout). Returns false when no new list was found, e.g. before
     * the content is set or when the same content is reported again.
     */
    boolean attach(View root, AdapterView.OnItemClickListener onItemClickListener) {
        PullToRefreshLayout layout = findByType(root, PullToRefreshLayout.class);
        ListView listView = findByType(layout != null ? layout : root, ListView.class);
        if (listView == null || listView == mListView) {
            return false;
        }
        mPullToRefreshLayout = layout;
        mListView = listView;
        if (layout != null) {
            layout.setOnRefreshListener(mOnRefreshListener);
        }

        Context context = listView.getContext();
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        FrameLayout footer = new FrameLayout(context);
        mFooterText = new TextView(context);
        mFooterText.setPadding(padding, padding, padding, padding);
        mFooterText.setGravity(Gravity.CENTER);
        mFooterText.setTextColor(0xff888888);
        footer.addView(mFooterText, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT));
        listView.addFooterView(footer, null, false);
        listView.setAdapter(mAdapter);
        listView.setOnItemClickListener(onItemClickListener);
        listView.setOnScrollListener(mOnScrollListener);
        updateFooter();
        return true;
    }

    PullToRefreshLayout getPullToRefreshLayout() {
        return mPullToRefreshLayout;
    }

    ListView getListView() {
        return mListView;
    }

    void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        mOnRefreshListener = listener;
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setOnRefreshListener(listener);
        }
    }

    /**
     * null turns load more off and hides the footer.
     */
    void setOnLoadMoreListener(PullToRefreshLayout.OnLoadMoreListener listener) {
        mOnLoadMoreListener = listener;
        updateFooter();
    }

    void setRefreshing(boolean refreshing) {
        if (mPullToRefreshLayout != null) {
            mPullToRefreshLayout.setRefreshing(refreshing);
        }
    }

    boolean isRefreshing() {
        return mPullToRefreshLayout != null && mPullToRefreshLayout.isRefreshing();
    }

    void loadMoreComplete() {
        mLoadingMore = false;
    }

    /**
     * false means the last page is in: the footer shows noMoreText and load more stops firing.
     * Also ends a load more that a refresh replaced before it completed.
     */
    void allHasLoaded(boolean hasMore, String loadingText, String noMoreText) {
        mHasMore = hasMore;
        mLoadingMore = false;
        if (mFooterText != null) {
            mFooterText.setText(hasMore ? loadingText : noMoreText);
        }
        updateFooter();
    }

    void notifyDataSetChanged() {
        mAdapter.notifyDataSetChanged();
        updateFooter();
    }

    /**
     * The footer shows only while load more is on and the list has rows.
     */
    private void updateFooter() {
        if (mFooterText != null) {
            mFooterText.setVisibility(mOnLoadMoreListener != null && !mAdapter.isEmpty() ? View.VISIBLE : View.GONE);
        }
    }

    /**
     * Fires once per page: not while a load is running, not after the last page, and not on an
     * empty list.
     */
    private void loadMoreIfNeeded() {
        if (mOnLoadMoreListener != null && mHasMore && !mLoadingMore && !mLoader.isRunning()
                && !mAdapter.isEmpty()) {
            mLoadingMore = true;
            mOnLoadMoreListener.onLoadMore();
        }
    }

    @SuppressWarnings("unchecked")
    private static <T extends View> T findByType(View view, Class<T> type) {
        if (view == null) {
            return null;
        }
        if (type.isInstance(view)) {
            return (T) view;
        }
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                T found = findByType(group.getChildAt(i), type);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }
}
