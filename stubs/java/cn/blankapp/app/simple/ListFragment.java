/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): a support-library
 * list fragment with its own adapter and loader. In onViewCreated it fills the @ViewById fields,
 * finds the PullToRefreshLayout and its ListView in the view, and sets up the adapter, item
 * clicks, the refresh header and load more. Nothing loads until restartLoader() is called.
 */
package cn.blankapp.app.simple;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.ListView;

import java.util.List;

import cn.blankapp.annotation.Injector;
import cn.blankapp.widget.ListAdapter;
import cn.blankapp.widget.PullToRefreshLayout;

public abstract class ListFragment<VH extends ListAdapter.ViewHolder, Data, Progress, Result>
        extends Fragment {

    private final ListAdapter<VH, Data> mAdapter = new ListAdapter<VH, Data>() {
        @Override
        public VH onCreateViewHolder(ViewGroup parent, int viewType) {
            return ListFragment.this.onCreateViewHolder(parent, viewType);
        }

        @Override
        public void onBindViewHolder(VH holder, int position) {
            ListFragment.this.onBindViewHolder(holder, position);
        }

        @Override
        public long getItemId(int position) {
            return ListFragment.this.getItemId(position);
        }

        /**
         * Rows as of the last notifyDataSetChanged: the ListView lays out only what it was told of,
         * while the subclass edits getData() before it notifies.
         */
        private int mCount;

        @Override
        public int getItemCount() {
            return ListFragment.this.getItemCount();
        }

        @Override
        public int getCount() {
            return mCount;
        }

        @Override
        public void notifyDataSetChanged() {
            mCount = getItemCount();
            super.notifyDataSetChanged();
        }

        @Override
        public int getItemViewType(int position) {
            return ListFragment.this.getItemViewType(position);
        }

        @Override
        public int getViewTypeCount() {
            return ListFragment.this.getViewTypeCount();
        }
    };

    private final Loader<Result> mLoader = new Loader<Result>() {
        @Override
        void onLoadStart() {
            ListFragment.this.onLoadStart();
        }

        @Override
        Result loadInBackground() throws Exception {
            return ListFragment.this.loadInBackground();
        }

        // A fragment without a view (a page the pager has not made yet) gets no result: the
        // view, once made, starts its own load.
        @Override
        void onLoadComplete(Result result) {
            if (getView() != null) ListFragment.this.onLoadComplete(result);
        }

        @Override
        void onLoadFailure(Exception e) {
            if (getView() != null) ListFragment.this.onLoadFailure(e);
        }
    };

    private final ListController mList = new ListController(mAdapter, mLoader);

    /**
     * The list's scroll listener; it drives load more. Whoever replaces the list's scroll listener
     * must pass the events on to this one.
     */
    protected AbsListView.OnScrollListener mOnScrollListener = mList.mOnScrollListener;

    private final AdapterView.OnItemClickListener mOnItemClickListener = new AdapterView.OnItemClickListener() {
        @Override
        public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
            onListItemClick((ListView) parent, view, position, id);
        }
    };

    /**
     * The header is asked for only after the PullToRefreshLayout is known, so createHeaderView()
     * can use getPullToRefreshLayout().
     */
    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        Injector.inject(this, view);
        if (mList.attach(view, mOnItemClickListener) && getPullToRefreshLayout() != null) {
            getPullToRefreshLayout().setHeaderView(createHeaderView());
        }
    }

    @Override
    public void onDestroy() {
        mLoader.destroy();
        super.onDestroy();
    }

    /**
     * The view the PullToRefreshLayout shows above the list while it is pulled or refreshing.
     */
    public View createHeaderView() {
        return new PullToRefreshLayout.HeaderView(getActivity());
    }

    public PullToRefreshLayout getPullToRefreshLayout() {
        return mList.getPullToRefreshLayout();
    }

    public ListView getListView() {
        return mList.getListView();
    }

    /**
     * null turns pull to refresh off.
     */
    public void setOnRefreshListener(PullToRefreshLayout.OnRefreshListener listener) {
        mList.setOnRefreshListener(listener);
    }

    /**
     * null turns load more off.
     */
    public void setOnLoadMoreListener(PullToRefreshLayout.OnLoadMoreListener listener) {
        mList.setOnLoadMoreListener(listener);
    }

    /**
     * true shows the refresh header and calls the refresh listener; false closes the header.
     */
    public void setRefreshing(boolean refreshing) {
        mList.setRefreshing(refreshing);
    }

    /**
     * true while the header is refreshing (pulled, or setRefreshing(true)); safe to read from
     * loadInBackground().
     */
    public boolean isRefreshing() {
        return mList.isRefreshing();
    }

    public void loadMoreComplete() {
        mList.loadMoreComplete();
    }

    /**
     * hasMore false marks the last page: the footer shows noMoreText and load more stops.
     */
    public void allHasLoaded(boolean hasMore, String loadingText, String noMoreText) {
        mList.allHasLoaded(hasMore, loadingText, noMoreText);
    }

    /**
     * Starts loadInBackground() on a worker thread; a load still running is dropped.
     */
    public void restartLoader() {
        mLoader.restart();
    }

    /**
     * Runs on the main thread before each load.
     */
    public void onLoadStart() {
    }

    public abstract Result loadInBackground() throws Exception;

    public abstract void onLoadComplete(Result result);

    public abstract void onLoadFailure(Exception e);

    public abstract void onLoadProgressUpdate(Progress... values);

    protected void onListItemClick(ListView l, View v, int position, long id) {
    }

    public List<Data> getData() {
        return mAdapter.getData();
    }

    public Data getItem(int position) {
        return getData().get(position);
    }

    public int getItemCount() {
        return getData().size();
    }

    public boolean isEmpty() {
        return getData().isEmpty();
    }

    public void notifyDataSetChanged() {
        mList.notifyDataSetChanged();
    }

    public abstract long getItemId(int position);

    public abstract VH onCreateViewHolder(ViewGroup parent, int viewType);

    public abstract void onBindViewHolder(VH holder, int position);

    public int getItemViewType(int position) {
        return 0;
    }

    public int getViewTypeCount() {
        return 1;
    }
}
