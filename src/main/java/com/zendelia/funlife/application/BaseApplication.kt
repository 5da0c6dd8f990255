/*
 * Keeps the running Application as a process-wide instance and initialises the utilcode Utils
 * helpers at startup; reading the instance before onCreate throws.
 */
package com.zendelia.funlife.application

import android.app.Application
import com.blankj.utilcode.util.Utils

class BaseApplication : Application() {
    override fun onCreate() {
        super.onCreate()
        instance = this
        Utils.init(this)
    }

    companion object {
        private lateinit var instance: BaseApplication

        fun getInstance() = instance
    }
}
