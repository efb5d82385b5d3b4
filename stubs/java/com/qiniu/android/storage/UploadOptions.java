package com.qiniu.android.storage;

/**
 * Stand-in for the Qiniu upload SDK (not served by any registry; see UploadManager): options of
 * an upload. The app passes none.
 */
public final class UploadOptions {
}
