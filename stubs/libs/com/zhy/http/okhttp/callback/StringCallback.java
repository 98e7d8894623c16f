// Stand-in written for this project: the text callback of the small OkHttpUtils replacement (OkHttp 3.14.9).
package com.zhy.http.okhttp.callback;

import okhttp3.Response;

public abstract class StringCallback extends Callback<String> {

    @Override
    public String parseNetworkResponse(Response response, int id) throws Exception {
        return response.body().string();
    }
}
