/*
 * A serializable title and content pair, both nullable.
 */
package com.aldania.app.android.entity

import java.io.Serializable

class ProductQuestionInfo : Serializable {
    var title: String? = null
    var content: String? = null
}
