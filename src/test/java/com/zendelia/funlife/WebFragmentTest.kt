/*
 * Drives the member-centre web tab, fragment 0 of the main activity, opened with JumpPage 4. It
 * covers the tab's loading settings, title and header fade, offline view, reload triggers, link
 * handling and JavaScript bridge. The web view, its shadow and the bridge are read lazily, so they
 * must not be touched before open() sets main.
 */
package com.zendelia.funlife

import android.content.Intent
import android.graphics.drawable.ColorDrawable
import android.net.ConnectivityManager
import android.view.View
import android.webkit.SslErrorHandler
import android.widget.TextView
import backend.BackendServer
import com.zendelia.funlife.constant.MessageEvent
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.activity.EquityActivity
import com.zendelia.funlife.ui.activity.LoginActivity
import com.zendelia.funlife.ui.activity.MainActivity
import com.zendelia.funlife.ui.activity.WebContentActivity
import com.zendelia.funlife.ui.fragment.WebFragment
import com.zendelia.funlife.ui.widget.ScrollWebView
import com.zendelia.funlife.utils.ConfigUtils
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertTrue
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class WebFragmentTest : AppTest() {
    /**
     * The url the tab loads first; after login the token is appended as "&token=".
     */
    private val home = "${UrlPath.URL_MEMBER_CENTER}?isPopup=disabled&isHome=1"
    private lateinit var main: MainActivity
    private val webView by lazy { main.requireViewById<ScrollWebView>(R.id.web_view) }
    private val shadow by lazy { shadowOf(webView) }
    /**
     * The object the fragment registers under the JavaScript name "android".
     */
    private val bridge by lazy { shadow.getJavascriptInterface("android") as WebFragment.JsIntegration }

    private fun open(recreate: Boolean = false) {
        main = startMain(launcherIntent().putExtra("JumpPage", 4), recreate).get()
    }

    private fun visible(id: Int) = main.requireViewById<View>(id).visibility == View.VISIBLE

    private fun started() = shadowOf(main).nextStartedActivity

    private fun startedPage() = started().let { it.component?.className to it.getStringExtra("url") }

    @Test
    fun loadsMemberCentreWithTitleAndScrollDrivenHeader() {
        open()
        assertEquals(home, shadow.lastLoadedUrl)
        // Network images stay blocked until progress reaches 100, as the asserts below show.
        assertTrue(webView.settings.javaScriptEnabled && webView.settings.blockNetworkImage)
        shadow.webChromeClient.onReceivedTitle(webView, "会员中心")
        shadow.webChromeClient.onProgressChanged(webView, 100)
        // The geolocation prompt must be answered with neither allow nor retain.
        shadow.webChromeClient.onGeolocationPermissionsShowPrompt(home) { _, allow, retain -> assertFalse(allow || retain) }
        assertEquals("会员中心", main.requireViewById<TextView>(R.id.tv_title1).text)
        assertFalse(webView.settings.blockNetworkImage || (main.supportFragmentManager.fragments[0] as WebFragment).loadingWindow!!.isShowing)
        // On the home page the custom title bar shows and the included web bar is hidden; any
        // other page swaps the two.
        assertTrue(visible(R.id.layout_web_title) && !visible(R.id.include_web))
        shadow.webViewClient.onPageFinished(webView, home)
        val header = main.requireViewById<View>(R.id.layout_web_title)
        webView.scrollTo(0, header.height / 2)
        // Half the header's height gives an alpha of about 255/2 = 127, hence the 120..135 range;
        // scrolling three heights caps it at 255.
        assertTrue((header.background as ColorDrawable).alpha in 120..135)
        webView.scrollTo(0, header.height * 3)
        assertEquals(255, (header.background as ColorDrawable).alpha)
        shadow.webViewClient.onPageFinished(webView, "${UrlPath.HOST}/h5/other")
        assertTrue(!visible(R.id.layout_web_title) && visible(R.id.include_web))
        assertEquals(48, bridge.getNavHeight())
    }

    @Test
    fun noNetworkShowsNoNetViewAndRetryOrNetworkChangeChecksAgain() {
        setOnline(false)
        open()
        // When the tab opens offline, the no-net view replaces the web view.
        assertTrue(visible(R.id.include_no_net) && !visible(R.id.web_view))
        setOnline(true)
        main.requireViewById<View>(R.id.tv_retry).performClick()
        // Retrying once back online hides the no-net view and reloads exactly once.
        assertTrue(!visible(R.id.include_no_net) && visible(R.id.web_view) && shadow.reloadInvocations == 1)
        setOnline(false)
        // A connectivity broadcast makes the tab check again and show the no-net view.
        main.sendBroadcast(Intent(ConnectivityManager.CONNECTIVITY_ACTION))
        waitFor { visible(R.id.include_no_net) }
    }

    @Test
    fun backButtonsAndMessagesLoadTheMemberCentreAgain() {
        open()
        for (action in listOf<() -> Unit>(
            { main.requireViewById<View>(R.id.btn_back).performClick() },
            { EventBus.getDefault().post(MessageEvent(10018)) },
            { EventBus.getDefault().post(MessageEvent(10023)) }
        )) {
            // Loading a blank page first means the home url seen afterwards can only come from the
            // action.
            webView.loadUrl("about:blank")
            action()
            assertEquals(home, shadow.lastLoadedUrl)
        }
    }

    @Test
    fun payAndSchemeLinksAndSslErrors() {
        open()
        val client = shadow.webViewClient
        assertTrue(client.shouldOverrideUrlLoading(webView, "weixin://wap/pay?prepay=1"))
        // The WeChat pay link is started for a result.
        assertEquals("weixin://wap/pay?prepay=1", shadowOf(main).nextStartedActivityForResult.intent.dataString)
        assertTrue(client.shouldOverrideUrlLoading(webView, "${UrlPath.HOST}/h5/payResult"))
        (main.supportFragmentManager.fragments[0] as WebFragment).onActivityResult(111, 0, null)
        // The result for request code 111 must load the payResult url held from the earlier
        // override.
        assertEquals("${UrlPath.HOST}/h5/payResult", shadow.lastLoadedUrl)
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://pay"))
        assertEquals("alipays://pay", started().dataString)
        // With checkActivities on, Robolectric throws ActivityNotFoundException for an intent
        // nothing handles. The alipay link therefore takes the missing-client path and shows the
        // install toast. It and tel: still return true.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true)
        assertTrue(client.shouldOverrideUrlLoading(webView, "alipays://pay") && client.shouldOverrideUrlLoading(webView, "tel:10086"))
        assertEquals("未检测到支付宝客户端，请安装后重试", ShadowToast.getTextOfLatestToast())
        assertFalse(client.shouldOverrideUrlLoading(webView, home))
        var cancelled = false
        // An SSL error must cancel the load through the handler.
        client.onReceivedSslError(webView, object : SslErrorHandler() {
            override fun cancel() {
                cancelled = true
            }
        }, null)
        assertTrue(cancelled)
    }

    @Test
    fun bridgeMethodsReachTheirScreens() {
        // Starting with recreate checks that the bridge works on the rebuilt activity.
        open(true)
        val page = WebContentActivity::class.java.name
        bridge.jumpUrl("${UrlPath.HOST}/h5/a")
        assertEquals(page to "${UrlPath.HOST}/h5/a", startedPage())
        bridge.showGoodsDetail(1, "1001")
        assertTrue(startedPage().second!!.endsWith("source=1&id=1001&goodsFrom=0"))
        // Goods detail also accepts JSON with itemId and goodsSource; both forms end in source, id
        // and goodsFrom=0.
        bridge.showGoodsDetail("{\"itemId\":\"9\",\"goodsSource\":2}")
        assertTrue(startedPage().second!!.endsWith("source=2&id=9&goodsFrom=0"))
        bridge.contactUs()
        assertEquals(page to UrlPath.URL_KEFU, startedPage())
        // Internal jumps open the login screen while logged out and the target screen once logged
        // in.
        bridge.internalLinkJump(1, "privatePower", 0)
        assertEquals(LoginActivity::class.java.name, started().component?.className)
        ConfigUtils.login("t1", 1)
        bridge.internalLinkJump(1, "privatePower", 0)
        assertEquals(EquityActivity::class.java.name, started().component?.className)
        bridge.showEquityPage()
        assertEquals(EquityActivity::class.java.name, started().component?.className)
        bridge.showVipEquity()
        // showVipEquity reports task 106 to the backend and reloads the home page with the token.
        waitFor { "106" in BackendServer.tasks && shadow.lastLoadedUrl == "$home&token=t1" }
        bridge.showEquityPage()
        // After that call, the equity request carries JumpPage 4 instead.
        assertEquals(4, started().getIntExtra("JumpPage", 0))
        bridge.loadNewUrl("${UrlPath.HOST}/h5/c")
        shadow.webViewClient.doUpdateVisitedHistory(webView, "${UrlPath.HOST}/h5/c", false)
        // A new url loads with the token added, and its history update clears the web history.
        assertTrue(shadow.lastLoadedUrl == "${UrlPath.HOST}/h5/c?token=t1" && shadow.wasClearHistoryCalled())
        val shown = ShadowDialog.getShownDialogs().size
        bridge.showUpgradeDialog()
        assertEquals(shown + 1, ShadowDialog.getShownDialogs().size)
        bridge.logOut()
        assertTrue(ConfigUtils.getToken().isEmpty() && started().component?.className == LoginActivity::class.java.name)
    }

    @Test
    fun operationPopupIsAskedForAndShown() {
        open()
        // The tab asks the backend for its operation popup and shows the dialog titled "升级会员".
        waitFor { dialogTitled("升级会员")?.isShowing == true }
    }
}
