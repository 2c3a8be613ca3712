/*
 * A question category with its items; isExpand starts false.
 */
package com.aldania.app.android.entity

class CommonQuestionDto {
    var categoryName: String? = null
    var isExpand: Boolean = false
    var manageVoList: List<ManageVoListItem>? = null
}
