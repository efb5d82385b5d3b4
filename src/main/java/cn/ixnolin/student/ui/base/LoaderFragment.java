package cn.ixnolin.student.ui.base;

import cn.ixnolin.student.logic.HandleErrorsLogic;

/**
 * BaseFragment with one background load: restartLoader runs loadInBackground on a worker thread
 * and delivers onLoadComplete (or onLoadFailure) on the main thread, never after onDestroy. A
 * restart drops the result of the load it replaces.
 */
public abstract class LoaderFragment<Progress, Result> extends BaseFragment
        implements BackgroundLoader.Callbacks<Result> {

    private final BackgroundLoader<Result> mLoader = new BackgroundLoader<Result>(this);

    public void restartLoader() {
        mLoader.restart();
    }

    @Override
    public void onLoadStart() {

    }

    @Override
    public abstract Result loadInBackground() throws Exception;

    @Override
    public abstract void onLoadComplete(Result result);

    /**
     * The error is shown as a toast; the page keeps what it showed.
     */
    @Override
    public void onLoadFailure(Exception e) {
        HandleErrorsLogic.def(getActivity(), e);
    }

    @Override
    public void onDestroy() {
        mLoader.destroy();
        super.onDestroy();
    }
}
