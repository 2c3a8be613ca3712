/*
 * Bridges an HTTP request for a count into an RxJava ObservableEmitter, so that each outcome emits
 * exactly one Int and then completes.
 */
package com.aldania.app.android.fragment

import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.net.SimpleHttpCallback
import io.reactivex.ObservableEmitter

class GetReadNumCallback(private val subscriber: ObservableEmitter<Int>) : SimpleHttpCallback<LzyResponse<Int>>(false) {
    override fun onCallSuccess(response: LzyResponse<Int>) {
        // A null payload is emitted as 0.
        subscriber.onNext(response.data ?: 0)
        subscriber.onComplete()
    }

    override fun onCallError(error: String) {
        // The stream never sees onError: after the base class handles the message, it gets 0 and
        // completes normally.
        super.onCallError(error)
        subscriber.onNext(0)
        subscriber.onComplete()
    }
}
