// Stand-in for the RxWebSocket library: one socket event (opened, text message or closed).
package com.dhh.websocket;

import okhttp3.WebSocket;

public class WebSocketInfo {
    final WebSocket webSocket;
    final String text;
    final boolean open;

    WebSocketInfo(WebSocket webSocket, String text, boolean open) {
        this.webSocket = webSocket;
        this.text = text;
        this.open = open;
    }
}
