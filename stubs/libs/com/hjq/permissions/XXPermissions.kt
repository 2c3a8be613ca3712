// Stand-in for the XXPermissions library: reads the permission state from Android and, when not
// granted, asks through the Activity's result registry, calling back with Android's answer.
package com.hjq.permissions

import android.content.Context
import android.content.ContextWrapper
import android.content.pm.PackageManager
import androidx.activity.ComponentActivity
import androidx.activity.result.ActivityResultLauncher
import androidx.activity.result.contract.ActivityResultContracts
import androidx.core.content.ContextCompat

class XXPermissions private constructor(private val context: Context) {
    private val permissions = ArrayList<String>()

    fun permission(vararg names: String): XXPermissions = apply { permissions.addAll(names) }

    fun request(callback: OnPermissionCallback) {
        if (isGranted(context, *permissions.toTypedArray())) {
            callback.onGranted(ArrayList(permissions), true)
            return
        }
        var activity = context
        while (activity !is ComponentActivity && activity is ContextWrapper) activity = activity.baseContext
        if (activity !is ComponentActivity) {
            callback.onDenied(ArrayList(permissions), false)
            return
        }
        var launcher: ActivityResultLauncher<Array<String>>? = null
        launcher = activity.activityResultRegistry.register(
            "XXPermissions#" + requests++, ActivityResultContracts.RequestMultiplePermissions()
        ) { result ->
            launcher?.unregister()
            val granted = permissions.filter { result[it] == true }.toMutableList()
            val denied = permissions.filter { result[it] != true }.toMutableList()
            if (granted.isNotEmpty()) callback.onGranted(granted, denied.isEmpty())
            // The never flag is always false in this stub, even for a permission Android will no
            // longer prompt for; XXPermissions reports such permanent denials as true.
            if (denied.isNotEmpty()) callback.onDenied(denied, false)
        }
        launcher.launch(permissions.toTypedArray())
    }

    companion object {
        private var requests = 0

        @JvmStatic
        fun with(context: Context) = XXPermissions(context)

        @JvmStatic
        fun isGranted(context: Context, vararg permissions: String) = permissions.all {
            ContextCompat.checkSelfPermission(context, it) == PackageManager.PERMISSION_GRANTED
        }
    }
}

fun interface OnPermissionCallback {
    fun onGranted(permissions: MutableList<String>, all: Boolean)

    fun onDenied(permissions: MutableList<String>, never: Boolean) {}
}
