// Stand-in for the OkGo HTTP library: base request (params, tag, execute through OkHttp).
package com.lzy.okgo.request.base;

import android.os.Handler;
import android.os.Looper;
import com.lzy.okgo.OkGo;
import com.lzy.okgo.callback.Callback;
import com.lzy.okgo.model.Response;
import java.io.IOException;
import java.util.LinkedHashMap;
import java.util.Map;
import okhttp3.Call;
import okhttp3.HttpUrl;
import okhttp3.RequestBody;

@SuppressWarnings({"unchecked", "rawtypes"})
public abstract class Request<T, R extends Request> {
    private final String url;
    private final String method;
    private Object tag;
    protected final Map<String, Object> params = new LinkedHashMap<>();

    protected Request(String url, String method) {
        this.url = url;
        this.method = method;
    }

    /** Null values are left out. */
    public R params(String key, Object value) {
        if (value != null) params.put(key, value);
        return (R) this;
    }

    public R params(Map<String, ?> map) {
        for (Map.Entry<String, ?> e : map.entrySet()) params(e.getKey(), e.getValue());
        return (R) this;
    }

    public R tag(Object tag) {
        this.tag = tag;
        return (R) this;
    }

    /** The body, or null when the params go into the query string; a body may move them there too. */
    protected abstract RequestBody body(HttpUrl.Builder url);

    public void execute(Callback<T> callback) {
        Handler main = new Handler(Looper.getMainLooper());
        main.post(() -> callback.onStart(this));
        Call call;
        try {
            HttpUrl.Builder urlBuilder = HttpUrl.get(url).newBuilder();
            RequestBody body = body(urlBuilder);
            if (body != null) body = new ProgressRequestBody(body, callback, main);
            call = OkGo.getInstance().getOkHttpClient().newCall(new okhttp3.Request.Builder()
                    .url(urlBuilder.build()).method(method, body).tag(tag).build());
        } catch (RuntimeException e) {
            main.post(() -> {
                callback.onError(new Response<>(null, e, null));
                callback.onFinish();
            });
            return;
        }
        OkGo.getInstance().getPendingCalls().add(call);
        call.enqueue(new okhttp3.Callback() {
            @Override
            public void onFailure(Call c, IOException e) {
                // A failure goes straight to onError with no retry; OkGo by default retries a
                // timed-out call up to three times first.
                deliver(c, main, callback, new Response<>(null, e, null));
            }

            @Override
            public void onResponse(Call c, okhttp3.Response raw) {
                Response<T> result;
                try {
                    // Any non-2xx code becomes an error here; OkGo treats only 404 and codes of
                    // 500 or above that way and converts other responses.
                    if (!raw.isSuccessful()) throw new IOException("HTTP " + raw.code() + " " + raw.message());
                    result = new Response<>(callback.convertResponse(raw), null, raw);
                } catch (Throwable e) {
                    result = new Response<>(null, e, raw);
                } finally {
                    raw.close();
                }
                deliver(c, main, callback, result);
            }
        });
    }

    /** A cancelled call gets only onFinish. */
    private void deliver(Call call, Handler main, Callback<T> callback, Response<T> result) {
        main.post(() -> {
            OkGo.getInstance().getPendingCalls().remove(call);
            if (!call.isCanceled()) {
                if (result.isSuccessful()) callback.onSuccess(result);
                else callback.onError(result);
            }
            callback.onFinish();
        });
    }
}
