/*
 * A data class, so an equal name and icon give equal instances.
 */
package com.aldania.app.android.entity

import java.io.Serializable

data class ProductLableInfo(val name: String?, val icon: String?) : Serializable
