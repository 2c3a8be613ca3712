/*
 * Subclasses supply T as their type argument and implement onCallSuccess, while OkGo calls onStart
 * and onFinish around the request and onSuccess or onError with the result. Both error paths end
 * in HttpCallback.onCallError(String), which calls showError and toasts unless showError was
 * false.
 */
package com.aldania.app.android.net

import android.content.Context
import com.aldania.app.android.base.BaseActivity
import com.aldania.app.android.entity.LzyResponse
import com.aldania.app.android.util.Convert
import com.hjq.toast.Toaster
import com.lzy.okgo.model.Response
import com.lzy.okgo.request.base.Request
import java.lang.reflect.ParameterizedType
import java.lang.reflect.Type

/**
 * Parses the body into T with Gson; an ok envelope goes to onCallSuccess, anything else to
 * onCallError. The activity given shows the loading dialog while the request runs.
 */
abstract class SimpleHttpCallback<T>(
    showLoading: Boolean = true,
    activity: Context? = null,
    private val showError: Boolean = true,
    private val resultType: Type? = null
) : HttpCallback<T>() {
    private val owner = activity as? BaseActivity
    /**
     * A loading dialog needs both showLoading and a BaseActivity; any other context turns it off.
     */
    private val loading = showLoading && owner != null

    override fun onStart(request: Request<T, out Request<*, *>>) {
        if (loading) owner?.showLoadingDialog()
    }

    override fun onFinish() {
        if (loading) owner?.hideLoadingDialog()
    }

    override fun convertResponse(response: okhttp3.Response): T {
        var c: Class<*> = javaClass
        // Walks up to the direct subclass of SimpleHttpCallback, whose generic superclass holds T:
        // for an object of type SimpleHttpCallback<LzyResponse<Int>> the loop stops at once and
        // type is LzyResponse<Int>. Unless resultType is given, that subclass must name T as a
        // concrete type.
        while (c.superclass != SimpleHttpCallback::class.java) c = c.superclass
        val type = resultType ?: (c.genericSuperclass as ParameterizedType).actualTypeArguments[0]
        // The body is read once here, and the !! throws when there is no body.
        return Convert.fromJson(response.body()!!.string(), type)
    }

    override fun onSuccess(response: Response<T>) {
        val body = response.body()
        // Only LzyResponse bodies are checked; any other T counts as success.
        if (body is LzyResponse<*> && !body.isOk) onCallError(body) else onCallSuccess(body)
    }

    override fun onError(response: Response<T>) {
        // The exception's message is preferred over the response message.
        onCallError(response.exception?.message ?: response.message())
    }

    override fun showError(error: String?) {
        if (showError) Toaster.show(error)
    }
}
