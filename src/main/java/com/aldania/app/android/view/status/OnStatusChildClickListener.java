/*
 * Callbacks for taps on views inside the empty, error and custom status layouts.
 */
package com.aldania.app.android.view.status;

import android.view.View;

public interface OnStatusChildClickListener {
    void onEmptyChildClick(View view);

    void onErrorChildClick(View view);

    void onCustomerChildClick(View view);
}
