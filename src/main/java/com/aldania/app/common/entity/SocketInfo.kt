/*
 * Plain record of a code and parameter map, with return and optional failure codes.
 */
package com.aldania.app.common.entity

data class SocketInfo(
        val code: Int,
        val params: MutableMap<String, Any?>,
        val returnCode: Int,
        val failureCode: Int? = null
)
