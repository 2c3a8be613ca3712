// Stand-in for the OkGo HTTP library: entry point; requests are handed on to OkHttp.
package com.lzy.okgo;

import android.app.Application;
import android.content.Context;
import com.lzy.okgo.request.DeleteRequest;
import com.lzy.okgo.request.GetRequest;
import com.lzy.okgo.request.PostRequest;
import com.lzy.okgo.request.PutRequest;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;
import okhttp3.Call;
import okhttp3.OkHttpClient;

public class OkGo {
    private static final OkGo INSTANCE = new OkGo();
    private Application context;
    /**
     * A plain OkHttpClient keeps OkHttp's 10-second timeouts, while OkGo's own default client uses
     * 60 seconds.
     */
    private OkHttpClient client = new OkHttpClient();
    /** Calls sent and not yet answered on the main thread. */
    private final Set<Call> pending = ConcurrentHashMap.newKeySet();

    public static OkGo getInstance() { return INSTANCE; }

    public OkGo init(Application app) { context = app; return this; }

    public OkGo setOkHttpClient(OkHttpClient okHttpClient) { client = okHttpClient; return this; }

    public OkHttpClient getOkHttpClient() { return client; }

    public Context getContext() { return context; }

    public Set<Call> getPendingCalls() { return pending; }

    public void cancelTag(Object tag) {
        if (tag == null) return;
        for (Call call : pending) {
            if (tag.equals(call.request().tag())) call.cancel();
        }
    }

    public static <T> GetRequest<T> get(String url) { return new GetRequest<>(url); }

    public static <T> PostRequest<T> post(String url) { return new PostRequest<>(url); }

    public static <T> PutRequest<T> put(String url) { return new PutRequest<>(url); }

    public static <T> DeleteRequest<T> delete(String url) { return new DeleteRequest<>(url); }
}
