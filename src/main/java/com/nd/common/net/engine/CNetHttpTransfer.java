/*
 * Posts a request's bytes as JSON on a pooled worker thread and reports to the request's callback
 * on the main thread. One task does the network check, the POST, the status check and the parsing.
 * Each failure goes through onFailed with a code, and success passes state and stateMsg to
 * onSuccess.
 */
package com.nd.common.net.engine;

import android.content.Context;

import com.nd.common.net.request.BaseRequest;
import com.nd.common.net.request.RequestCallback;
import com.nd.common.utils.ThreadUtils;
import com.nd.common.utils.device.NetworkUtils;
import com.nd.common.utils.io.StreamUtils;

import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Posts requests on a worker thread and hands the answer, a JSON object with "state" and
 * "stateMsg", to the request's callback on the UI thread.
 */
public class CNetHttpTransfer {

    private static final CNetHttpTransfer mInstance = new CNetHttpTransfer();

    public static CNetHttpTransfer getInstance() {
        return mInstance;
    }

    public void netPostGetData(final Context context, final BaseRequest request) {
        ThreadUtils.runOnSubThread(new Runnable() {
            @Override
            public void run() {
                // With no network, the request fails with -1 before any connection is opened.
                if (!NetworkUtils.isNetworkAvailable(context)) {
                    onFailed(request, -1, new Exception("network unavailable"));
                    return;
                }
                HttpURLConnection connection = null;
                InputStream input = null;
                try {
                    connection = (HttpURLConnection) new URL(request.getUrl()).openConnection();
                    // The limit is 30 seconds to connect and 30 to read; exceeding either throws
                    // SocketTimeoutException, reported as -6.
                    connection.setConnectTimeout(30000);
                    connection.setReadTimeout(30000);
                    connection.setRequestMethod("POST");
                    connection.setRequestProperty("Content-Type", "application/json; charset=utf-8");
                    connection.setDoOutput(true);
                    OutputStream output = connection.getOutputStream();
                    output.write(request.getByteBuffer());
                    output.close();
                    int status = connection.getResponseCode();
                    // Any status other than 200, other 2xx codes included, fails with -3 and the
                    // body is never read.
                    if (status != HttpURLConnection.HTTP_OK) {
                        onFailed(request, -3, new Exception("HTTP " + status));
                        return;
                    }
                    input = connection.getInputStream();
                    ByteArrayOutputStream answer = new ByteArrayOutputStream();
                    byte[] temp = new byte[1024];
                    int size;
                    while ((size = input.read(temp)) > 0) {
                        answer.write(temp, 0, size);
                    }
                    // A body that is not a JSON object throws JSONException, reported as -4.
                    final JSONObject json = new JSONObject(answer.toString("UTF-8"));
                    ThreadUtils.runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            RequestCallback callback = request.getCallback();
                            if (callback != null) {
                                // optString gives "" for a missing key, so onSuccess still runs
                                // for an answer without state.
                                callback.onSuccess(json.optString("state"), json.optString("stateMsg"));
                            }
                        }
                    });
                } catch (JSONException e) {
                    onFailed(request, -4, e);
                } catch (SocketTimeoutException e) {
                    onFailed(request, -6, e);
                } catch (Exception e) {
                    // The more specific catches come first, so -2 covers everything else, such as
                    // a malformed URL or a refused connection.
                    onFailed(request, -2, e);
                } finally {
                    // This runs on every path, early returns included, so the stream and
                    // connection are always released.
                    StreamUtils.close(input);
                    if (connection != null) {
                        connection.disconnect();
                    }
                }
            }
        });
    }

    /**
     * A request without a callback gets no report.
     */
    private void onFailed(final BaseRequest request, final int code, final Exception e) {
        ThreadUtils.runOnUiThread(new Runnable() {
            @Override
            public void run() {
                RequestCallback callback = request.getCallback();
                if (callback != null) {
                    callback.onFailed(code, e);
                }
            }
        });
    }
}
