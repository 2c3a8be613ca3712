/*
 * EventBus payload carrying one flag, read through isMenu().
 */
package com.aldania.app.android.entity

class CollectEvent(private val menu: Boolean) {
    fun isMenu() = menu
}
