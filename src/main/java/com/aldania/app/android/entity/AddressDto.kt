/*
 * Serializable address record whose fields are nullable strings, coordinates included, except sex,
 * which starts at 0, and isDefault, which starts at false.
 */
package com.aldania.app.android.entity

import java.io.Serializable

class AddressDto : Serializable {
    var id: String? = null
    var consignee: String? = null
    var phone: String? = null
    var sex: Int = 0
    var lable: String? = null
    var isDefault: Boolean = false
    var province: String? = null
    var city: String? = null
    var county: String? = null
    var address: String? = null
    var roomNumber: String? = null
    var longitude: String? = null
    var latitude: String? = null
    var detailAddress: String? = null
}
