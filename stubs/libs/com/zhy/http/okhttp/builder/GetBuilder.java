// Stand-in written for this project: the GET builder of the small OkHttpUtils replacement (OkHttp 3.14.9).
package com.zhy.http.okhttp.builder;

import com.zhy.http.okhttp.request.RequestCall;

public class GetBuilder {

    private String url;

    public GetBuilder url(String url) {
        this.url = url;
        return this;
    }

    public RequestCall build() {
        return new RequestCall(url, null);
    }
}
