package com.aldania.app.android.util.messenger

import android.app.Fragment
import android.content.Context
import android.content.Intent

/**
 * Headless fragment that starts an activity for a result and hands the result data (null when cancelled) to
 * its callback.
 */
@Suppress("DEPRECATION")
class GhostFragment : Fragment() {
    private var requestCode = 0
    private var intent: Intent? = null
    private var callback: ((Intent?) -> Unit)? = null

    fun init(requestCode: Int, intent: Intent, callback: (Intent?) -> Unit) {
        this.requestCode = requestCode
        this.intent = intent
        this.callback = callback
    }

    override fun onAttach(context: Context) {
        super.onAttach(context)
        intent?.let { startActivityForResult(it, requestCode) }
    }

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        super.onActivityResult(requestCode, resultCode, data)
        if (requestCode == this.requestCode) {
            val call = callback
            callback = null
            call?.invoke(data)
        }
    }
}
