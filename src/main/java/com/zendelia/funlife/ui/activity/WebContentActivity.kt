/*
 * Shows a single full-screen WebView that loads either a fixed page given by a subclass or the url
 * extra, after checkUrl adds the host and token. A title extra becomes the activity title.
 * EquityActivity fixes the page to the equity URL.
 */
package com.zendelia.funlife.ui.activity

import android.os.Bundle
import android.webkit.WebView
import com.zendelia.funlife.base.BaseActivity
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.utils.ConfigUtils
import com.zendelia.funlife.utils.WebUtils

open class WebContentActivity(private val page: String? = null) : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        intent.getStringExtra("title")?.let { title = it }
        val webView = WebView(this)
        WebUtils.setDefaultWebSettings(webView)
        // Undoes the image blocking set by setDefaultWebSettings so pictures load.
        webView.settings.blockNetworkImage = false
        webView.loadUrl(ConfigUtils.checkUrl(this, page ?: intent.getStringExtra("url").orEmpty()))
        setContentView(webView)
    }
}

class EquityActivity : WebContentActivity(UrlPath.URL_EQUITY)
