/*
 * Wraps one shared OkHttpClient for GET and JSON POST calls. Each call is enqueued, and its
 * ResultCallback runs once, on an OkHttp thread rather than the main thread, with the body or
 * null. cancleRequest cancels every queued or running call of that client, and each cancelled call
 * then ends through the failure path.
 */
package cn.norrovia.utils;

import cn.norrovia.core.ULLog;

import java.io.IOException;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.MediaType;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.RequestBody;
import okhttp3.Response;

/**
 * The framework's HTTP calls, made asynchronously on okhttp's threads.
 */
public class ULOkgoUtils {
    private static final String TAG = "ULOkgoUtils";
    /**
     * One client serves every call, so its dispatcher holds every call that cancleRequest can
     * reach.
     */
    private static final OkHttpClient client = new OkHttpClient();

    /**
     * Gets the body of a successful answer, or null on any failure.
     */
    public interface ResultCallback {
        void onResult(String body);
    }

    public static void get(String url, ResultCallback callback) {
        enqueue(new Request.Builder().url(url).build(), callback);
    }

    public static void postJson(String url, String json, ResultCallback callback) {
        RequestBody body = RequestBody.create(MediaType.parse("application/json; charset=utf-8"), json);
        enqueue(new Request.Builder().url(url).post(body).build(), callback);
    }

    private static void enqueue(Request request, final ResultCallback callback) {
        client.newCall(request).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                ULLog.e(TAG, call.request().url() + " failed: " + e);
                // Network errors and cancellation both land here, and both give the callback null.
                callback.onResult(null);
            }

            @Override
            public void onResponse(Call call, Response response) throws IOException {
                try {
                    callback.onResult(response.isSuccessful() ? response.body().string() : null);
                } finally {
                    // The response is closed in finally so its connection is released even when
                    // the callback throws.
                    response.close();
                }
            }
        });
    }

    /**
     * Cancels every call still running.
     */
    public static void cancleRequest() {
        client.dispatcher().cancelAll();
    }
}
