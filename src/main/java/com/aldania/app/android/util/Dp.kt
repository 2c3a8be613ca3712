package com.aldania.app.android.util

import com.aldania.app.android.App

/**
 * Dp sp 和 px转换
 */

/**
 * Float 扩展 dp 转 px
 */
val Float.dp: Int
    get() = this.dp2px

/**
 * Int 扩展 转 dp px
 */
inline val Int.dp: Int
    get() = this.toFloat().dp

/**
 * Float 扩展 sp 转 px
 */
inline val Float.sp: Int
    get() = this.sp2px

/**
 * Int 扩展 转 sp px
 */
val Int.sp: Int
    get() = this.toFloat().sp

/**
 * Float 扩展 dp 转 px
 */
inline val Float.dp2px: Int
    get() {
        // Adding 0.5 before truncating rounds positive values half up, e.g. 10dp at density 2.75
        // gives 27.5 + 0.5 = 28px.
        val scale: Float = App.getContext().resources.displayMetrics.density
        return (this * scale + 0.5F).toInt()
    }

/**
 * Int 扩展 dp 转 px
 */
inline val Int.dp2px: Int
    get() = this.toFloat().dp2px

/**
 * Float 扩展 sp 转 px
 */
inline val Float.sp2px: Int
    get() {
        // scaledDensity includes the user's font scale, so results change when that system setting
        // changes.
        val scale: Float = App.getContext().resources.displayMetrics.scaledDensity
        return (this * scale + 0.5F).toInt()
    }

/**
 * Int 扩展 sp 转 px
 */
inline val Int.sp2px: Int
    get() = this.toFloat().sp2px

/**
 * Float 扩展 px 转 dp
 */
inline val Float.px2dp: Int
    get() {
        // This converts px to dp with the same rounding, e.g. 28px at density 2.75 gives 10.18 +
        // 0.5, truncated to 10.
        val scale: Float = App.getContext().resources.displayMetrics.density
        return (this / scale + 0.5F).toInt()
    }

/**
 * Int 扩展 px 转 dp
 */
inline val Int.px2dp: Int
    get() = this.toFloat().px2dp

/**
 * Float 扩展 px 转 sp
 */
inline val Float.px2sp: Int
    get() {
        val scale: Float = App.getContext().resources.displayMetrics.scaledDensity
        return (this / scale + 0.5F).toInt()
    }

/**
 * Int 扩展 px 转 sp
 */
inline val Int.px2sp: Int
    get() = this.toFloat().px2sp

// The forms callers use: the JVM getter names of the properties above.
@JvmName("dpOf") fun getDp(value: Int) = value.dp
@JvmName("dpOf") fun getDp(value: Float) = value.dp
@JvmName("dpOfEx") fun Int.getDp() = dp
@JvmName("dpOfEx") fun Float.getDp() = dp
@JvmName("dp2pxOf") fun getDp2px(value: Int) = value.dp2px
@JvmName("dp2pxOf") fun getDp2px(value: Float) = value.dp2px
@JvmName("dp2pxOfEx") fun Int.getDp2px() = dp2px
@JvmName("px2dpOf") fun getPx2dp(value: Int) = value.px2dp
