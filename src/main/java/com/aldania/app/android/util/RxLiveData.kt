/*
 * RxLiveData keeps the last posted value and sends it through a PublishSubject, so subscribers get
 * only later values. RxThreadUtils subscribes on io and observes on main.
 */
package com.aldania.app.android.util

import io.reactivex.Observable
import io.reactivex.ObservableTransformer
import io.reactivex.android.schedulers.AndroidSchedulers
import io.reactivex.schedulers.Schedulers
import io.reactivex.subjects.PublishSubject

/** The last posted value, and a stream of the values posted after subscribing. */
class RxLiveData<T> {
    private val subject = PublishSubject.create<T>()

    var value: T? = null
        private set

    val observable: Observable<T> get() = subject

    fun postData(data: T) {
        value = data
        // A null is stored but not emitted, since RxJava streams reject nulls.
        if (data != null) subject.onNext(data)
    }
}

object RxThreadUtils {
    fun <T> observableToMain() = ObservableTransformer<T, T> {
        it.subscribeOn(Schedulers.io()).observeOn(AndroidSchedulers.mainThread())
    }
}
