// Stand-in for the RxWebSocket library: OkHttp WebSocket as an RxJava Observable. Subscribing
// opens the socket; after a failure or a close by the server it reopens after a delay while
// subscribed; disposing closes it. Events arrive on the main thread.
package com.dhh.websocket;

import android.util.Log;
import io.reactivex.Observable;
import io.reactivex.android.schedulers.AndroidSchedulers;
import java.io.IOException;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.TimeUnit;
import okhttp3.Request;
import okhttp3.Response;
import okhttp3.WebSocket;
import okhttp3.WebSocketListener;

public final class RxWebSocket {
    private static final long RECONNECT_SECONDS = 3;
    private static final Map<String, WebSocket> open = new ConcurrentHashMap<>();

    private RxWebSocket() {}

    public static Observable<WebSocketInfo> get(String url) {
        RxWebSocketUtil util = RxWebSocketUtil.getInstance();
        return Observable.<WebSocketInfo>create(emitter -> {
            WebSocket socket = util.client.newWebSocket(new Request.Builder().url(url).build(), new WebSocketListener() {
                @Override
                public void onOpen(WebSocket webSocket, Response response) {
                    log("open " + url);
                    open.put(url, webSocket);
                    emitter.onNext(new WebSocketInfo(webSocket, null, true));
                }

                @Override
                public void onMessage(WebSocket webSocket, String text) {
                    emitter.onNext(new WebSocketInfo(webSocket, text, false));
                }

                @Override
                public void onClosing(WebSocket webSocket, int code, String reason) {
                    webSocket.close(code, null);
                }

                @Override
                public void onClosed(WebSocket webSocket, int code, String reason) {
                    onFailure(webSocket, new IOException("closed " + code + " " + reason), null);
                }

                @Override
                public void onFailure(WebSocket webSocket, Throwable t, Response response) {
                    log("closed " + url + ": " + t);
                    open.remove(url, webSocket);
                    emitter.onNext(new WebSocketInfo(webSocket, null, false));
                    emitter.tryOnError(t);
                }
            });
            emitter.setCancellable(() -> {
                open.remove(url, socket);
                socket.close(1000, null);
            });
        }).retryWhen(errors -> errors.delay(RECONNECT_SECONDS, TimeUnit.SECONDS))
                .observeOn(AndroidSchedulers.mainThread());
    }

    /** Sends over the open socket of this url; false when none is open. */
    public static boolean send(String url, String text) {
        WebSocket socket = open.get(url);
        log((socket != null ? "send " : "not open, dropped ") + text);
        return socket != null && socket.send(text);
    }

    private static void log(String msg) {
        RxWebSocketUtil util = RxWebSocketUtil.getInstance();
        if (util.showLog) Log.d(util.logTag, msg);
    }
}
