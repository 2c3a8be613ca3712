// Stand-in for the app-update library's result callback (a member the app calls that the published library lacks).
package com.vector.update_app

fun interface Action<T> {
    fun onAction(t: T)
}
