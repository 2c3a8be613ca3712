package com.aldania.app.android.net;

import com.aldania.app.android.entity.LzyResponse;
import com.lzy.okgo.callback.AbsCallback;

/**
 * Base of {@link SimpleHttpCallback}, in Java so that overrides of onCallError may take the
 * message as String or String?.
 */
public abstract class HttpCallback<T> extends AbsCallback<T> {
    public abstract void onCallSuccess(T response);

    /** An answer whose envelope is not ok. */
    public void onCallError(LzyResponse<?> response) {
        onCallError(response.msg);
    }

    public void onCallError(String error) {
        showError(error);
    }

    abstract void showError(String error);
}
