/*
 * Looks up an index in a nullable collection, returning null instead of throwing when it is null,
 * empty or out of range.
 */
package com.aldania.app.common.util

object ChatCommonUtils {

  fun <T> Collection<T>?.safeGet(position: Int): T? {
    if (this.isNullOrEmpty())
      return null
    if (position < 0 || position >= this.size)
      return null
    return elementAt(position)
  }

  @JvmName("safeGetOf") fun <T> safeGet(list: Collection<T>?, position: Int) = list.safeGet(position)
}
