/*
 * Serializable city entry with a nullable id and name.
 */
package com.aldania.app.android.entity

import java.io.Serializable

class CityInfo : Serializable {
    var id: String? = null
    var name: String? = null
}
