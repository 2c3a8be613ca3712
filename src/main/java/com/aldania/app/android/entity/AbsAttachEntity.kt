/*
 * Declares a label plus an optional remote or resource icon for an attachment.
 */
package com.aldania.app.android.entity

interface AbsAttachEntity {

    val lable: String

    val iconUrl: String? get() = null

    val iconId: Int? get() = null
}
