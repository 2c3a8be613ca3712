// Stand-in for the RxWebSocket library: observer of RxWebSocket.get that splits the events into
// onOpen, onMessage and onClose; dispose() closes the socket.
package com.dhh.websocket;

import io.reactivex.Observer;
import io.reactivex.disposables.Disposable;
import okhttp3.WebSocket;

public abstract class WebSocketSubscriber implements Observer<WebSocketInfo>, Disposable {
    private Disposable disposable;

    @Override
    public final void onSubscribe(Disposable d) { disposable = d; }

    @Override
    public final void onNext(WebSocketInfo info) {
        if (info.open) onOpen(info.webSocket);
        else if (info.text != null) onMessage(info.text);
        else onClose();
    }

    @Override
    public void onError(Throwable e) {}

    @Override
    public void onComplete() {}

    protected void onOpen(WebSocket webSocket) {}

    protected void onMessage(String text) {}

    protected void onClose() {}

    @Override
    public void dispose() {
        if (disposable != null) disposable.dispose();
    }

    @Override
    public boolean isDisposed() { return disposable != null && disposable.isDisposed(); }
}
