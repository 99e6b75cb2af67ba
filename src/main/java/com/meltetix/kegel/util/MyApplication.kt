/*
 * Stores the running application in a static field so code without its own Context can reach the
 * application context.
 */
package com.meltetix.kegel.util

import android.app.Application
import android.content.Context

class MyApplication : Application() {

    companion object {
        lateinit var mInstance: MyApplication

        val context: Context
            get() = mInstance.applicationContext
    }

    override fun onCreate() {
        super.onCreate()
        // Reading context before this assignment throws, since mInstance is lateinit.
        mInstance = this
    }

    fun fetchPurchaseStatus() {

    }
}
