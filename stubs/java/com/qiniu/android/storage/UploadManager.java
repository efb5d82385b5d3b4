/*
 * Uploads a local file on its own thread as a multipart POST and reports back through the main
 * looper. A 200 answer is parsed as JSON and passed on as the response. Any other status passes
 * its body text as ResponseInfo.error with a null response. An I/O or JSON failure gives status -1
 * and the exception text.
 */
package com.qiniu.android.storage;

import android.os.Handler;
import android.os.Looper;

import com.qiniu.android.http.ResponseInfo;

import org.json.JSONException;
import org.json.JSONObject;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

/**
 * Stand-in for the Qiniu upload SDK's UploadManager (the real one uploads only to Qiniu's cloud,
 * which is not reachable here). It posts the file the way Qiniu's form upload does - multipart
 * "token", "key" and "file" - to the stand-in backend's upload host, which keeps it under the key
 * and serves it back. The host is the system property "qiniu.upload.url", by default
 * "student.api.base.url" + "/upload". The upload runs on its own thread; the handler is called on
 * the main thread.
 */
public final class UploadManager {

    private static final String BOUNDARY = "----qiniu-stand-in-boundary";

    /**
     * options is never read in this stub, so an upload has no progress reports and cannot be
     * cancelled, unlike the Qiniu SDK, whose UploadOptions carry such callbacks.
     */
    public void put(final String filePath, final String key, final String token,
                    final UpCompletionHandler completionHandler, UploadOptions options) {
        new Thread(new Runnable() {
            @Override
            public void run() {
                ResponseInfo info;
                JSONObject response = null;
                try {
                    HttpURLConnection connection = (HttpURLConnection) new URL(uploadUrl()).openConnection();
                    connection.setDoOutput(true);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "multipart/form-data; boundary=" + BOUNDARY);
                    OutputStream out = connection.getOutputStream();
                    writeField(out, "token", token);
                    writeField(out, "key", key);
                    File file = new File(filePath);
                    write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"file\"; filename=\""
                            + file.getName() + "\"\r\nContent-Type: application/octet-stream\r\n\r\n");
                    InputStream in = new FileInputStream(file);
                    try {
                        copy(in, out);
                    } finally {
                        in.close();
                    }
                    write(out, "\r\n--" + BOUNDARY + "--\r\n");
                    out.close();
                    int status = connection.getResponseCode();
                    InputStream body = status < 400 ? connection.getInputStream() : connection.getErrorStream();
                    ByteArrayOutputStream text = new ByteArrayOutputStream();
                    if (body != null) {
                        copy(body, text);
                        body.close();
                    }
                    if (status == 200) {
                        response = new JSONObject(new String(text.toByteArray(), StandardCharsets.UTF_8));
                        info = new ResponseInfo(status, null);
                    } else {
                        info = new ResponseInfo(status, new String(text.toByteArray(), StandardCharsets.UTF_8));
                    }
                } catch (IOException | JSONException e) {
                    info = new ResponseInfo(-1, e.toString());
                }
                final ResponseInfo finalInfo = info;
                final JSONObject finalResponse = response;
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    @Override
                    public void run() {
                        completionHandler.complete(key, finalInfo, finalResponse);
                    }
                });
            }
        }, "qiniu-upload").start();
    }

    private static String uploadUrl() {
        return System.getProperty("qiniu.upload.url", System.getProperty("student.api.base.url", "") + "/upload");
    }

    private static void writeField(OutputStream out, String name, String value) throws IOException {
        write(out, "--" + BOUNDARY + "\r\nContent-Disposition: form-data; name=\"" + name + "\"\r\n\r\n" + value + "\r\n");
    }

    private static void write(OutputStream out, String text) throws IOException {
        out.write(text.getBytes(StandardCharsets.UTF_8));
    }

    private static void copy(InputStream in, OutputStream out) throws IOException {
        byte[] buf = new byte[8192];
        for (int n; (n = in.read(buf)) > 0; ) out.write(buf, 0, n);
    }
}
