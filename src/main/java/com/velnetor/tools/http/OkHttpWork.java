/*
 * Sends form-encoded POSTs through one shared OkHttp client and routes each outcome to a callback.
 * Failures go to onFail on the main thread, and successful bodies go to parseNetworkResponse on
 * OkHttp's callback thread. Requests made through post carry their context as tag, and cancel
 * matches that tag against queued and running calls. A call cancelled before its outcome is
 * delivered gets no callback.
 */
package com.velnetor.tools.http;

import android.content.Context;

import com.velnetor.tools.utils.ThreadUtil;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.Callback;
import okhttp3.FormBody;
import okhttp3.OkHttpClient;
import okhttp3.Request;
import okhttp3.Response;

/**
 * Form-encoded POST requests, each tagged with the context that sent it so that cancel(tag) stops
 * them.
 */
public class OkHttpWork {
    private static OkHttpWork instance;
    private final OkHttpClient client = new OkHttpClient();

    public static synchronized OkHttpWork getInstance() {
        if (instance == null) {
            instance = new OkHttpWork();
        }
        return instance;
    }

    /**
     * parseNetworkResponse is called on the OkHttp callback thread, so the callback must move any
     * UI work to the main thread itself.
     */
    public void post(Context context, String url, Map<String, Object> params, final HttpCallBack callBack) {
        client.newCall(buildPost(context, url, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                fail(call, callBack, e.getMessage());
            }

            @Override
            public void onResponse(Call call, Response response) {
                // The body stays null for a non-2xx status or a failed read, and both cases end in
                // fail: a 404 gives "HTTP 404", and a read error on a 200 gives "HTTP 200".
                String body = null;
                try {
                    if (response.isSuccessful()) {
                        body = response.body().string();
                    }
                } catch (IOException e) {
                    // read failure: answered as a failure below
                } finally {
                    // Closes the response whether or not the body was read, which releases the
                    // connection.
                    response.close();
                }
                if (body == null) {
                    fail(call, callBack, "HTTP " + response.code());
                } else if (!call.isCanceled()) {
                    callBack.parseNetworkResponse(body);
                }
            }
        });
    }

    /**
     * The cancel check runs on the main thread at delivery time, so a cancel(tag) made after the
     * failure but before delivery still suppresses onFail.
     */
    private void fail(final Call call, final HttpCallBack callBack, final String msg) {
        ThreadUtil.getInstance().runMainThread(new Runnable() {
            @Override
            public void run() {
                if (!call.isCanceled()) {
                    callBack.onFail(msg);
                }
            }
        });
    }

    /**
     * Posts the params and ignores the answer.
     */
    public void uploadContent(String url, Map<String, Object> params) {
        client.newCall(buildPost(null, url, params)).enqueue(new Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
            }

            @Override
            public void onResponse(Call call, Response response) {
                response.close();
            }
        });
    }

    /**
     * Cancels every queued or running request sent with this tag.
     */
    public void cancel(Object tag) {
        // A matching call is either still waiting in the dispatcher or already running, so both
        // lists are checked. The tag must be non-null, since equals is called on it.
        for (Call call : client.dispatcher().queuedCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
        for (Call call : client.dispatcher().runningCalls()) {
            if (tag.equals(call.request().tag())) {
                call.cancel();
            }
        }
    }

    private Request buildPost(Object tag, String url, Map<String, Object> params) {
        FormBody.Builder body = new FormBody.Builder();
        for (Map.Entry<String, Object> entry : params.entrySet()) {
            // Null values are left out of the form. Other values become text through
            // String.valueOf, so 10 is sent as "10".
            if (entry.getValue() != null) {
                body.add(entry.getKey(), String.valueOf(entry.getValue()));
            }
        }
        return new Request.Builder().url(url).tag(tag).post(body.build()).build();
    }
}
