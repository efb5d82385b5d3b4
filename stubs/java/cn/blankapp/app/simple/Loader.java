/*
 * Stand-in for the in-house cn.blankapp library (not served by any registry): the loader behind
 * the simple activities and fragments. loadInBackground runs on a worker thread; its result or
 * failure is handed back on the main thread. A restart drops the result of the load before it,
 * and nothing is handed back after destroy().
 */
package cn.blankapp.app.simple;

import android.os.Handler;
import android.os.Looper;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;
import java.util.concurrent.ThreadFactory;

abstract class Loader<Result> {

    private static final Executor EXECUTOR = Executors.newCachedThreadPool(new ThreadFactory() {
        @Override
        public Thread newThread(Runnable r) {
            Thread thread = new Thread(r, "blankapp-loader");
            thread.setDaemon(true);
            return thread;
        }
    });

    private final Handler mHandler = new Handler(Looper.getMainLooper());

    /** Counts restarts; only the newest load may deliver. Main thread only. */
    private int mGeneration;
    private boolean mRunning;
    private boolean mDestroyed;

    abstract void onLoadStart();

    abstract Result loadInBackground() throws Exception;

    abstract void onLoadComplete(Result result);

    abstract void onLoadFailure(Exception e);

    void restart() {
        final int generation = ++mGeneration;
        mRunning = true;
        onLoadStart();
        EXECUTOR.execute(new Runnable() {
            @Override
            public void run() {
                Result result = null;
                Exception error = null;
                try {
                    result = loadInBackground();
                } catch (Exception e) {
                    error = e;
                }
                final Result loaded = result;
                final Exception failure = error;
                mHandler.post(new Runnable() {
                    @Override
                    public void run() {
                        if (mDestroyed || generation != mGeneration) {
                            return;
                        }
                        mRunning = false;
                        if (failure != null) {
                            onLoadFailure(failure);
                        } else {
                            onLoadComplete(loaded);
                        }
                    }
                });
            }
        });
    }

    boolean isRunning() {
        return mRunning;
    }

    void destroy() {
        mDestroyed = true;
        mHandler.removeCallbacksAndMessages(null);
    }
}
