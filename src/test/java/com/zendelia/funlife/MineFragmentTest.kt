/*
 * Exercises the mine tab against the local backend: first load, failure and retry, offline filling
 * from cache, paging, the popup, reloads on messages, and where each tap leads. Every test finds
 * the tab as fragment 1 of the main activity. It then uses waitFor until the tab's lists reach the
 * item counts the backend data gives.
 */
package com.zendelia.funlife

import android.graphics.Canvas
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zendelia.funlife.bean.home.PopupNewVo
import com.zendelia.funlife.constant.MessageEvent
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.activity.EquityActivity
import com.zendelia.funlife.ui.activity.MainActivity
import com.zendelia.funlife.ui.widget.FunRefreshLayout
import com.zendelia.funlife.utils.ConfigUtils
import com.zendelia.funlife.utils.getCacheData
import com.zendelia.funlife.utils.saveCacheData
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Test
import org.robolectric.Shadows.shadowOf
import org.robolectric.annotation.Config
import org.robolectric.shadows.ShadowDialog
import org.robolectric.shadows.ShadowSystemClock
import java.time.Duration
import java.net.URL

class MineFragmentTest : AppTest() {
    private fun MainActivity.mine() = supportFragmentManager.fragments[1].requireView()

    private fun MainActivity.text(id: Int) = mine().requireViewById<TextView>(id).text.toString()

    /**
     * Gives null while the list is absent or has no adapter, so waitFor can poll before a section
     * exists.
     */
    private fun MainActivity.count(id: Int) = mine().findViewById<RecyclerView>(id)?.adapter?.itemCount

    private fun loaded(recreate: Boolean = false): MainActivity {
        val main = startMain(recreate = recreate).get()
        val sections = listOf(R.id.rv_recommend, R.id.rv_zero, R.id.rv_mine_top, R.id.rv_mine_center, R.id.rv_mine_privilege, R.id.rv_mine_welfare)
        // The recommend count of 4 is one page of goods at the backend's page size, and all six
        // counts must match at the same moment.
        waitFor { sections.map { main.count(it) } == listOf(4, 2, 2, 2, 1, 1) }
        return main
    }

    @Test
    fun loadsUserSectionsGoodsAndZeroPrice() {
        val main = loaded()
        assertEquals("游客", main.text(R.id.tv_user_name))
        assertEquals("立即升级", main.text(R.id.tv_upgrade_vip))
        // The zero-price countdown is shown as hh:mm:ss.
        assert(main.text(R.id.cv_zero).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun failedFirstLoadShowsErrorViewAndRetryLoads() {
        // Stopping the backend before startup makes the first load fail, so the error view appears
        // as the root's second child.
        BackendServer.stop()
        val main = startMain().get()
        val error = (main.mine() as ViewGroup).getChildAt(1)
        waitFor { error.visibility == View.VISIBLE }
        BackendServer.start(URL(UrlPath.HOST).port)
        error.performClick()
        waitFor { main.count(R.id.rv_recommend) == 4 }
    }

    @Test
    fun offlineFillsEverySectionFromCache() {
        loaded()
        setOnline(false)
        // A new activity started offline must fill its sections from the data that loaded()
        // cached.
        val offline = startMain().get()
        waitFor { offline.count(R.id.rv_recommend) == 4 }
        assertEquals("游客", offline.text(R.id.tv_user_name))
        assertEquals(listOf(2, 2), listOf(R.id.rv_mine_top, R.id.rv_mine_center).map { offline.count(it) })
    }

    @Test
    fun loadMoreAppendsUntilEmptyPageAndRefreshStartsAgain() {
        val main = loaded()
        val refresh = main.mine().requireViewById<FunRefreshLayout>(R.id.refresh_layout)
        refresh.autoLoadMore()
        // Page 2 adds one item, taking the list from 4 to 5, so the goods data holds five items
        // and page 3 comes back empty.
        waitFor { main.count(R.id.rv_recommend) == 5 && refresh.state == RefreshState.None }
        refresh.autoLoadMore()
        waitFor { refresh.state == RefreshState.None }
        // Once the empty page has arrived, no further loading is allowed, so autoLoadMore returns
        // false and the count stays at 5.
        assertFalse(refresh.autoLoadMore())
        assertEquals(5, main.count(R.id.rv_recommend))
        refresh.autoRefresh()
        // Refreshing starts again at page 1, so the list drops back to 4.
        waitFor { main.count(R.id.rv_recommend) == 4 }
    }

    @Test
    fun popupOnFirstShowingJumpsLikeABannerAndIsNotShownAgainUntilNewer() {
        val main = loaded()
        waitFor { dialogTitled("会员专享") != null }
        val popup = dialogTitled("会员专享")!!
        popup.requireViewById<ViewGroup>(androidx.appcompat.R.id.custom).getChildAt(0).performClick()
        assertEquals(EquityActivity::class.java.name, shadowOf(main).nextStartedActivity.component?.className)
        assertFalse(popup.isShowing)
        // Clicking the popup caches its version, which is then sent to the backend when it is
        // asked for newer popups.
        assertEquals("3", getCacheData("mine_dialog", PopupNewVo::class.java)?.version)
        assert(BackendServer.clicks.any { "userCenter" in it })
        ShadowDialog.reset()
        // The first pass keeps the cached popup, so nothing new is shown. The second pass clears
        // the cache, so the backend compares against an empty version and returns the popup again.
        // Exactly one dialog results.
        for (cache in listOf(true, false)) {
            if (!cache) saveCacheData("mine_dialog", null)
            EventBus.getDefault().post(MessageEvent(10021))
            main.requireViewById<View>(R.id.tab_vip).performClick()
            main.requireViewById<View>(R.id.tab_mine).performClick()
        }
        waitFor { dialogTitled("会员专享") != null }
        assertEquals(1, ShadowDialog.getShownDialogs().size)
    }

    @Test
    fun messagesReloadUserInfoFromServerOrCache() {
        val main = loaded()
        val name = main.mine().requireViewById<TextView>(R.id.tv_user_name)
        // Messages 10015 and 10021 each reload the name after it is blanked; with the backend
        // stopped, 10015 still restores the name from cache.
        for (code in listOf(10015, 10021)) {
            name.text = ""
            EventBus.getDefault().post(MessageEvent(code))
            waitFor { name.text == "游客" }
        }
        BackendServer.stop()
        name.text = ""
        EventBus.getDefault().post(MessageEvent(10015))
        waitFor { name.text == "游客" }
    }

    @Test
    @Config(qualifiers = "h240dp")
    fun tapsLoginFirstThenOpenTheirScreens() {
        val main = loaded(true)
        // Returns the next started activity's short class name plus its url after "/h5/", or null
        // when nothing was started.
        fun next() = shadowOf(main).nextStartedActivity?.let { it.component!!.shortClassName.substringAfterLast('.') + " " + it.getStringExtra("url")?.substringAfter("/h5/") }
        fun tap(id: Int, position: Int = -1) {
            // Advancing the clock 1 s before each tap keeps the taps apart; the second recommend
            // click below skips this step and is expected to start nothing.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1))
            val view = main.mine().requireViewById<View>(id)
            (if (position < 0) view else (view as RecyclerView).findViewHolderForAdapterPosition(position)!!.itemView).performClick()
        }
        tap(R.id.rv_mine_center, 0)
        // Before login, a list tap only opens the login screen.
        assertEquals("LoginActivity null", next())
        ConfigUtils.login("t1", 1)
        val taps = listOf(R.id.rv_mine_center to 0, R.id.rv_mine_top to 1, R.id.rv_mine_privilege to 0, R.id.rv_mine_welfare to 0,
            R.id.iv_one to -1, R.id.iv_two to -1, R.id.rv_recommend to 0, R.id.rv_zero to 1, R.id.tv_more to -1,
            R.id.ll_my_profit to -1, R.id.tv_upgrade_vip to -1, R.id.iv_vip_logo to -1)
        assertEquals(listOf("MyEarningsActivity null", "WebContentActivity order", "EquityActivity null", "NonVipWebActivity null",
            "EquityActivity null", "WebContentActivity coupon", "WebContentActivity goodsDetail?source=1&id=1001&goodsFrom=0",
            "WebContentActivity goodsDetail?source=1&id=2002&goodsFrom=13", "WebContentActivity freeGoods", "MyEarningsActivity null",
            "NonVipWebActivity null", "NonVipWebActivity null"), taps.map { tap(it.first, it.second); next() })
        waitFor { BackendServer.clicks.any { "freeGoods" in it } }
        tap(R.id.rv_recommend, 0)
        main.mine().requireViewById<View>(R.id.rv_recommend).let { (it as RecyclerView).findViewHolderForAdapterPosition(1)!!.itemView.performClick() }
        assertEquals(1, listOfNotNull(next(), next()).size)
        val scroll = main.mine().requireViewById<View>(R.id.nest_scrollview)
        scroll.scrollTo(0, 10000)
        assertEquals(View.VISIBLE, main.mine().requireViewById<View>(R.id.iv_to_top).visibility)
        tap(R.id.iv_to_top)
        // Drawing on each round moves the smooth scroll toward the top; draw returns Unit, so only
        // scrollY decides the condition.
        waitFor { main.window.decorView.draw(Canvas()) == Unit && scroll.scrollY == 0 }
    }
}
