// Stand-in for the EasyPay billing library's result callback.
package com.xgr.easypay.callback

interface IPayCallback {
    fun success()
    fun failed(code: Int, msg: String?)
    fun cancel()
}
