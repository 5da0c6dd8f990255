// Stand-in for GsonFactory (not served here): hands on to one shared Gson.
package com.hjq.gson.factory

import com.google.gson.Gson

object GsonFactory {
    private val gson = Gson()

    @JvmStatic
    fun getSingletonGson() = gson
}
