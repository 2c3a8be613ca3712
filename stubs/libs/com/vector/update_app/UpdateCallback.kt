// Stand-in for the app-update library's check callback, with requestHttp(Action, Action) as the app calls it.
package com.vector.update_app

abstract class UpdateCallback {
    open fun onBefore() {}
    open fun onAfter() {}
    open fun noNewApp(error: String?) {}
    abstract fun requestHttp(success: Action<UpdateAppBean>, error: Action<String>)
}
