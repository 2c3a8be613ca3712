/*
 * Serializable category node; children are of the same type, so categories form a tree.
 */
package com.aldania.app.android.entity

import java.io.Serializable

class CategoryDto : Serializable {
    var id: String? = null
    var cateName: String? = null
    var pic: String? = null
    var children: List<CategoryDto>? = null
}
