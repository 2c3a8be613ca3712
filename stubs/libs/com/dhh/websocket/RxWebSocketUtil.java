// Stand-in for the RxWebSocket library: settings (OkHttp client, logging) shared by RxWebSocket.
package com.dhh.websocket;

import okhttp3.OkHttpClient;

public class RxWebSocketUtil {
    private static final RxWebSocketUtil INSTANCE = new RxWebSocketUtil();
    OkHttpClient client = new OkHttpClient();
    boolean showLog;
    String logTag = "RxWebSocket";

    public static RxWebSocketUtil getInstance() { return INSTANCE; }

    public void setShowLog(boolean showLog, String logTag) {
        this.showLog = showLog;
        this.logTag = logTag;
    }

    public void setClient(OkHttpClient client) { this.client = client; }
}
