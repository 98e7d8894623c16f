// Stand-in written for this project: the callback base of the small OkHttpUtils replacement (OkHttp 3.14.9).
package com.zhy.http.okhttp.callback;

import okhttp3.Call;
import okhttp3.Response;

public abstract class Callback<T> {

    /** Runs on OkHttp's worker thread; turns the reply into the result. */
    public abstract T parseNetworkResponse(Response response, int id) throws Exception;

    /** Main thread: network failure, a reply that is not 2xx, or a parse failure. */
    public abstract void onError(Call call, Exception e, int id);

    /** Main thread: the parsed result. */
    public abstract void onResponse(T response, int id);

    /** Main thread: download progress, a fraction from 0 to 1 of total bytes. */
    public void inProgress(float progress, long total, int id) {
    }
}
