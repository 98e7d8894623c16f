// Stand-in written for this project: one prepared request of the small OkHttpUtils replacement; OkHttp 3.14.9 sends it.
package com.zhy.http.okhttp.request;

import com.zhy.http.okhttp.OkHttpUtils;
import com.zhy.http.okhttp.callback.Callback;

import java.io.IOException;
import java.util.Map;

import okhttp3.Call;
import okhttp3.FormBody;
import okhttp3.Request;
import okhttp3.Response;

public class RequestCall {

    /**
     * Every callback gets id 0 here, whereas the library passes the id set on the builder, which
     * also defaults to 0.
     */
    private static final int ID = 0;

    private final String url;
    /** Form fields of a POST; null for a GET. */
    private final Map<String, String> formParams;

    public RequestCall(String url, Map<String, String> formParams) {
        this.url = url;
        this.formParams = formParams;
    }

    /** Sends the request asynchronously; the callback hears back on the main thread. */
    public <T> void execute(final Callback<T> callback) {
        // Unlike the library, a null callback is not replaced by a default one and fails when
        // first called.
        Request request;
        try {
            request = buildRequest();
        } catch (RuntimeException e) { // e.g. a null or malformed url
            deliverError(callback, null, e);
            return;
        }
        OkHttpUtils.getOkHttpClient().newCall(request).enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call call, IOException e) {
                deliverError(callback, call, e);
            }

            @Override
            public void onResponse(Call call, Response response) {
                try {
                    if (!response.isSuccessful()) {
                        deliverError(callback, call,
                                new IOException("request failed, response code is " + response.code()));
                        return;
                    }
                    final T result = callback.parseNetworkResponse(response, ID);
                    OkHttpUtils.runOnMainThread(new Runnable() {
                        @Override
                        public void run() {
                            callback.onResponse(result, ID);
                        }
                    });
                } catch (Exception e) {
                    deliverError(callback, call, e);
                } finally {
                    response.close();
                }
            }
        });
    }

    private Request buildRequest() {
        Request.Builder builder = new Request.Builder().url(url);
        if (formParams != null) {
            FormBody.Builder form = new FormBody.Builder();
            for (Map.Entry<String, String> param : formParams.entrySet()) {
                form.add(param.getKey(), param.getValue());
            }
            builder.post(form.build());
        }
        return builder.build();
    }

    private static void deliverError(final Callback<?> callback, final Call call, final Exception e) {
        OkHttpUtils.runOnMainThread(new Runnable() {
            @Override
            public void run() {
                callback.onError(call, e, ID);
            }
        });
    }
}
