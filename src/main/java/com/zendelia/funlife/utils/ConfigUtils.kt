/*
 * Keeps the login state, a token and a VIP level, in the "config" SharedPreferences file, and adds
 * the token to page URLs.
 */
package com.zendelia.funlife.utils

import android.content.Context
import com.blankj.utilcode.util.SPUtils
import com.zendelia.funlife.net.UrlPath

object ConfigUtils {
    private val config get() = SPUtils.getInstance("config")

    fun checkUrl(context: Context?, url: String): String {
        // Example: "/h5/orderPay" with token abc becomes HOST/h5/orderPay?token=abc, while a URL
        // that already holds "?" gets "&token=abc" instead.
        val fullUrl = if (url.startsWith("/")) UrlPath.HOST + url else url
        val token = getToken()
        return if (token.isEmpty()) fullUrl else fullUrl + (if ("?" in fullUrl) "&" else "?") + "token=" + token
    }

    fun getToken(): String = config.getString("token")

    fun getVipLevel(context: Context?) = config.getInt("vipLevel", 0)

    fun setVipLevel(context: Context?, level: Int) = config.put("vipLevel", level)

    fun login(token: String?, vipLevel: Int) {
        config.put("token", token)
        setVipLevel(null, vipLevel)
    }

    /**
     * Clears the whole config file, removing the token and the level together.
     */
    fun logout(context: Context?) = config.clear()
}
