/*
 * Stateless wrappers around platform, utilcode and Glide calls, plus the app's HTTP helper for
 * task checks and its web page opener for goods. Only the click debouncer keeps state: one
 * timestamp shared by all views.
 */
package com.zendelia.funlife.utils

import android.app.Activity
import android.content.Context
import android.os.SystemClock
import android.util.Log
import android.view.View
import android.webkit.WebView
import android.widget.ImageView
import android.widget.Toast
import com.blankj.utilcode.util.BarUtils
import com.blankj.utilcode.util.ConvertUtils
import com.blankj.utilcode.util.NetworkUtils
import com.blankj.utilcode.util.Utils
import com.bumptech.glide.RequestManager
import com.zendelia.funlife.base.BaseActivity
import com.zendelia.funlife.bean.GoodsDataBean
import com.zendelia.funlife.net.HttpUtils
import com.zendelia.funlife.net.UrlPath

object ActivityUtil {
    /**
     * Null counts as destroyed, so callers can skip UI work for an activity that is gone.
     */
    fun isDestroy(activity: Activity?) = activity == null || activity.isFinishing || activity.isDestroyed
}

object AntiShakeUtils {
    /**
     * Shared by every view, so a tap anywhere is measured against the last tap on any other view.
     */
    private var lastClickTime = 0L

    fun isInvalidClick(target: View): Boolean {
        val now = SystemClock.elapsedRealtime()
        // Clicks less than 500 ms apart are rejected, and each call resets the window whether it
        // is rejected or not: taps at 0, 400 and 800 ms leave only the first valid.
        val invalid = now - lastClickTime < 500
        lastClickTime = now
        return invalid
    }
}

object DeviceUtils {
    fun pxToDp(context: Context?, px: Int) = ConvertUtils.px2dp(px.toFloat())
}

object DoTaskUtils {
    fun requestCheckTask(context: Context?, taskId: Int, onChecked: (() -> Unit)?, value: Int) =
        HttpUtils.get<Any>(UrlPath.API_TASK_CHECK, mapOf("taskId" to taskId, "value" to value), { onChecked?.invoke() })
}

object ImageLoader {
    fun load(manager: RequestManager, url: String?, view: ImageView?) {
        // A null view skips loading entirely.
        if (view != null) manager.load(url).into(view)
    }
}

object JumpUtils {
    fun start(activity: BaseActivity?, goods: GoodsDataBean?) {
        if (goods == null) return
        activity?.jumpToWebContentActivity(
            "商品详情",
            "${UrlPath.URL_GOODS_DETAIL}?source=${goods.goodsSource}&id=${goods.itemId}&goodsFrom=${goods.goodsFrom}"
        )
    }
}

object LogUtils {
    /**
     * A null tag falls back to "FunLife".
     */
    fun e(tag: String?, message: String) = Log.e(tag ?: "FunLife", message)

    fun e(message: String) = e(null, message)
}

object NetUtils {
    fun isNetworkAvailable(context: Context?) = NetworkUtils.isConnected()
}

object StatusBarUtil {
    fun setLightMode(activity: Activity?) {
        if (activity != null) BarUtils.setStatusBarLightMode(activity, true)
    }
}

object StringUtils {
    fun isEmpty(text: String?) = text.isNullOrEmpty()
}

object ToastUtils {
    /**
     * Uses the application context from Utils, so the context passed in may be null.
     */
    fun showMessage(context: Context?, message: String) =
        Toast.makeText(Utils.getApp(), message, Toast.LENGTH_SHORT).show()
}

object WebUtils {
    fun setDefaultWebSettings(webView: WebView) {
        webView.settings.javaScriptEnabled = true
        webView.settings.domStorageEnabled = true
        // Images are blocked by default; WebContentActivity turns them back on.
        webView.settings.blockNetworkImage = true
    }
}
