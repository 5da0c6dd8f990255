/*
 * Covers the login screen and the web screens. Login refuses an empty phone, then stores the user,
 * so the mine tab shows the backend's name and VIP level. The web screens load their page with the
 * host and token added.
 */
package com.zendelia.funlife

import android.app.Activity
import android.content.DialogInterface
import android.content.Intent
import android.view.ViewGroup
import android.webkit.WebView
import android.widget.EditText
import android.widget.TextView
import androidx.appcompat.app.AlertDialog
import backend.BackendServer
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.activity.EquityActivity
import com.zendelia.funlife.ui.activity.LoginActivity
import com.zendelia.funlife.ui.activity.WebContentActivity
import com.zendelia.funlife.ui.activity.web.NonVipWebActivity
import com.zendelia.funlife.utils.ConfigUtils
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Robolectric
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowToast

class ScreensTest : AppTest() {
    @Test
    fun loginRefusesAnEmptyPhoneThenStoresUserAndReloadsTabs() {
        val main = startMain().get()
        // Marking this phone as VIP makes the backend return vipLevel 2 for it.
        BackendServer.setVip("13800001234")
        // With no token, shouldLoginFirst is true and starts the login activity, whose intent the
        // next line reuses.
        assert(main.shouldLoginFirst())
        val login = Robolectric.buildActivity(LoginActivity::class.java, shadowOf(main).nextStartedActivity).setup().get()
        login.requireViewById<TextView>(R.id.btn_login).performClick()
        assertEquals("请输入手机号", ShadowToast.getTextOfLatestToast())
        assertFalse(login.isFinishing)
        login.requireViewById<EditText>(R.id.et_phone).setText("13800001234")
        login.requireViewById<TextView>(R.id.btn_login).performClick()
        val name = main.supportFragmentManager.fragments[1].requireView().requireViewById<TextView>(R.id.tv_user_name)
        // The backend names a user "用户" followed by the phone's last four digits.
        waitFor { login.isFinishing && name.text == "用户1234" }
        assertEquals(2, ConfigUtils.getVipLevel(main))
        assertFalse(main.shouldLoginFirst())
    }

    /**
     * Assumes the screen's content root holds the WebView as its first child.
     */
    private fun Activity.pageUrl() = shadowOf(requireViewById<ViewGroup>(android.R.id.content).getChildAt(0) as WebView).lastLoadedUrl

    @Test
    fun webScreensOpenTheirPages() {
        ConfigUtils.login("t1", 1)
        val intent = Intent().putExtra("title", "帮助").putExtra("url", "/h5/help")
        val page = Robolectric.buildActivity(WebContentActivity::class.java, intent).setup().get()
        // A relative url gets UrlPath.HOST in front and the login token as a query parameter.
        assertEquals("帮助" to "${UrlPath.HOST}/h5/help?token=t1", page.title to page.pageUrl())
        val equity = Robolectric.buildActivity(EquityActivity::class.java).setup().get()
        assertEquals("${UrlPath.URL_EQUITY}?token=t1", equity.pageUrl())
        // Confirming the upgrade dialog must lead to the non-VIP web screen.
        equity.showUpgradeVipLevelDialog(true)
        (ShadowDialog.getLatestDialog() as AlertDialog).getButton(DialogInterface.BUTTON_POSITIVE).performClick()
        waitFor { shadowOf(equity).peekNextStartedActivity()?.component?.className == NonVipWebActivity::class.java.name }
    }
}
