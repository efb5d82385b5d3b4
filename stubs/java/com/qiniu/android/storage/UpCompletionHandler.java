package com.qiniu.android.storage;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONObject;

/**
 * Stand-in for the Qiniu upload SDK (not served by any registry; see UploadManager): told on the
 * main thread how an upload ended. response is the upload host's JSON answer, null on failure.
 */
public interface UpCompletionHandler {
    void complete(String key, ResponseInfo info, JSONObject response);
}
