/*
 * Declares the network operations a host supplies: GET and POST requests and file uploads that
 * carry a tag, which cancleTag takes. Each reports through a success callback receiving a
 * CommonResponse or an error callback receiving a message string.
 */
package com.aldania.app.common.net

import com.aldania.app.common.entity.CommonResponse
import java.io.File
import java.lang.reflect.Type

interface OkGoRequestListener {
  fun cancleTag(tag : Any)
  fun showWarn(msg:String)
  fun wrapperParams(httpParams: MutableMap<String, Any?>)
  fun getUserHolder():UserHolder
  fun <T> onGet(
    tag: Any,
    url: String,
    httpParams: Map<String, String>,
    type: Type?,
    success: (CommonResponse<T>) -> Unit,
    error: (message: String) -> Unit
  )
  fun <T> onPost(
    tag: Any,
    url: String,
    httpParams: Map<String, Any?>,
    type: Type?,
    success: (CommonResponse<T>) -> Unit,
    error: (message: String) -> Unit
  )
  fun uploadFile(tag: Any, file: File,  success: (CommonResponse<String>) -> Unit,
                 error: (message: String) -> Unit)
}
