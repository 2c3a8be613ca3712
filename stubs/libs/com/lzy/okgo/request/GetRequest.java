// Stand-in for the OkGo HTTP library: GET request, params go into the query string.
package com.lzy.okgo.request;

import com.lzy.okgo.request.base.Request;
import java.util.Map;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

public class GetRequest<T> extends Request<T, GetRequest<T>> {
    public GetRequest(String url) { super(url, "GET"); }

    @Override
    protected RequestBody body(HttpUrl.Builder url) {
        for (Map.Entry<String, Object> e : params.entrySet()) url.addQueryParameter(e.getKey(), String.valueOf(e.getValue()));
        return null;
    }
}
