/*
 * Base activity with shared navigation helpers for opening web pages in WebContentActivity, the
 * login screen and native pages chosen from banner link data. It also offers a brief loading
 * dialog and a VIP upgrade prompt. Banner and popup items reach redirectJump through bannerJump,
 * which opens ordinary links as web pages and maps a few fixed keys to activities.
 * shouldLoginFirst lets callers gate an action on a stored token.
 */
package com.zendelia.funlife.base

import android.content.Intent
import androidx.appcompat.app.AlertDialog
import androidx.appcompat.app.AppCompatActivity
import com.zendelia.funlife.bean.BannerDataBean
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.activity.EquityActivity
import com.zendelia.funlife.ui.activity.LoginActivity
import com.zendelia.funlife.ui.activity.WebContentActivity
import com.zendelia.funlife.ui.activity.user.MyEarningsActivity
import com.zendelia.funlife.ui.activity.web.NonVipWebActivity
import com.zendelia.funlife.ui.widget.LoadingWindow
import com.zendelia.funlife.utils.ConfigUtils

open class BaseActivity : AppCompatActivity() {
    /**
     * Created on first use, so an activity that never shows it builds no dialog.
     */
    private val loadingWindow by lazy { LoadingWindow(this) }

    /**
     * The dismissal is posted to the decor view, so it runs on the main thread about 1000 ms
     * later.
     */
    fun showLoadingWindowForSecond() {
        loadingWindow.show()
        window.decorView.postDelayed({ loadingWindow.dismiss() }, 1000)
    }

    fun jumpToWebContentActivity(title: String?, url: String?) =
        startActivity(Intent(this, WebContentActivity::class.java).putExtra("title", title).putExtra("url", url))

    /**
     * Wrapped in runOnUiThread so callers on other threads can open it; the button opens
     * NonVipWebActivity.
     */
    fun showUpgradeVipLevelDialog(cancelable: Boolean) = runOnUiThread {
        AlertDialog.Builder(this)
            .setMessage("升级趣省会员，享专属特权")
            .setCancelable(cancelable)
            .setPositiveButton("立即升级") { _, _ -> startActivity(Intent(this, NonVipWebActivity::class.java)) }
            .show()
    }

    fun contactKefu() = jumpToWebContentActivity("联系客服", UrlPath.URL_KEFU)

    /**
     * Returns false when a token is stored; otherwise it opens the login screen and returns true,
     * so callers stop when it returns true.
     */
    fun shouldLoginFirst(): Boolean {
        if (ConfigUtils.getToken().isNotEmpty()) return false
        showLoginActivity()
        return true
    }

    fun showLoginActivity() = startActivity(Intent(this, LoginActivity::class.java))

    fun bannerJump(bean: BannerDataBean.DataBean?) {
        if (bean != null) redirectJump(bean.linkType, bean.title, bean.linkUrl, bean.needLocation, 0)
    }

    fun redirectJump(linkType: Int, title: String?, linkUrl: String?, needLocation: Int, source: Int) {
        // Any linkType other than 1 opens linkUrl as a web page titled with the given title.
        if (linkType != 1) return jumpToWebContentActivity(title, linkUrl)
        // For linkType 1, linkUrl is a page key: "myEarnings" opens MyEarningsActivity, and an
        // unknown key does nothing.
        val page = when (linkUrl) {
            "privatePower" -> EquityActivity::class.java
            "myEarnings" -> MyEarningsActivity::class.java
            "upgradeVip" -> NonVipWebActivity::class.java
            else -> return
        }
        startActivity(Intent(this, page))
    }
}
