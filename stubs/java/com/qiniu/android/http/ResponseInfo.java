package com.qiniu.android.http;

/**
 * Stand-in for the Qiniu upload SDK (not served by any registry; see UploadManager): how the
 * upload host answered, or why it could not be reached (statusCode -1).
 */
public final class ResponseInfo {

    public final int statusCode;
    public final String error;

    public ResponseInfo(int statusCode, String error) {
        this.statusCode = statusCode;
        this.error = error;
    }

    public boolean isOK() {
        return statusCode == 200 && error == null;
    }
}
