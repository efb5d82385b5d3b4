package cn.ixnolin.student.ui.base;

import android.os.Handler;
import android.os.Looper;

/**
 * Runs a screen's loadInBackground on a worker thread and hands the outcome to the main thread:
 * onLoadComplete with the result, or onLoadFailure with what it threw. Only the newest load is
 * delivered, and nothing after destroy.
 */
public class BackgroundLoader<Result> {

    public interface Callbacks<Result> {
        void onLoadStart();

        Result loadInBackground() throws Exception;

        void onLoadComplete(Result result);

        void onLoadFailure(Exception e);
    }

    private final Handler mHandler = new Handler(Looper.getMainLooper());
    private final Callbacks<Result> mCallbacks;

    /**
     * Main thread only: the id of the newest load, and whether the owner is gone.
     */
    private int mLoadId = 0;
    private boolean mDestroyed = false;

    public BackgroundLoader(Callbacks<Result> callbacks) {
        mCallbacks = callbacks;
    }

    /**
     * Call on the main thread. onLoadStart runs at once; the result of an older load still running
     * is dropped.
     */
    public void restart() {
        final int loadId = ++mLoadId;
        mCallbacks.onLoadStart();
        Thread thread = new Thread(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                Exception failure = null;
                try {
                    result = mCallbacks.loadInBackground();
                } catch (Exception e) {
                    failure = e;
                }

                final Result loaded = result;
                final Exception failed = failure;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed || loadId != mLoadId) {
                            return;
                        }
                        if (failed == null) {
                            mCallbacks.onLoadComplete(loaded);
                        } else {
                            mCallbacks.onLoadFailure(failed);
                        }
                    }
                });
            }
        }, "loader");
        // A load still running must not keep the process alive.
        thread.setDaemon(true);
        thread.start();
    }

    public void destroy() {
        mDestroyed = true;
    }
}
