/*
 * Enum of three handling kinds: add, reduce and remove.
 */
package com.aldania.app.android.manager

enum class HandleType {
    add, reduce, remove
}
