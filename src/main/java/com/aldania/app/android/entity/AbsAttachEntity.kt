package com.aldania.app.android.entity

/**
 * Only the label is required; icon URL and icon id default to null.
 */
interface AbsAttachEntity {

    fun getLable(): String

    fun getIconUrl(): String? = null

    fun getIconId(): Int? = null
}
