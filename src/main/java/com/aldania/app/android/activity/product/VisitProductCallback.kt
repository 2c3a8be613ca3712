/*
 * Sends a request whose ok reply needs no handling; no loading dialog is shown, but errors still
 * toast.
 */
package com.aldania.app.android.activity.product

import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback

/**
 * The response is ignored on success.
 */
class VisitProductCallback : SimpleHttpCallback<LzyResponse<Any>>(false) {

    override fun onCallSuccess(response: LzyResponse<Any>) {

    }

}
