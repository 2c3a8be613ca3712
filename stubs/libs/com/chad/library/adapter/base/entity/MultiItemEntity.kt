// Stand-in for BaseRecyclerViewAdapterHelper 2.x MultiItemEntity: a row that names its view type.
// Kotlin `val` so both `override var itemType` and Java getItemType() callers fit.
package com.chad.library.adapter.base.entity

interface MultiItemEntity {
    val itemType: Int
}
