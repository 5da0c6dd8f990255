package com.zendelia.funlife

import android.net.ConnectivityManager
import android.view.View
import android.view.ViewGroup
import android.widget.TextView
import androidx.recyclerview.widget.RecyclerView
import backend.BackendServer
import com.scwang.smart.refresh.layout.constant.RefreshState
import com.zendelia.funlife.bean.home.PopupNewVo
import com.zendelia.funlife.constant.MessageEvent
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.activity.MainActivity
import com.zendelia.funlife.ui.widget.FunRefreshLayout
import com.zendelia.funlife.utils.getCacheData
import org.greenrobot.eventbus.EventBus
import org.junit.Assert.assertEquals
import org.junit.Assert.assertFalse
import org.junit.Assert.assertNull
import org.junit.Test
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.shadows.ShadowDialog
import java.net.URL

class MineFragmentTest : AppTest() {
    private fun MainActivity.mine() = supportFragmentManager.fragments[1].requireView()

    private fun MainActivity.text(id: Int) = mine().requireViewById<TextView>(id).text.toString()

    private fun MainActivity.count(id: Int) = mine().findViewById<RecyclerView>(id)?.adapter?.itemCount

    private fun loaded(): MainActivity {
        val main = startMain().get()
        val sections = listOf(R.id.rv_recommend, R.id.rv_zero, R.id.rv_mine_top, R.id.rv_mine_center, R.id.rv_mine_privilege, R.id.rv_mine_welfare)
        waitFor { sections.map { main.count(it) } == listOf(4, 2, 2, 2, 1, 1) }
        return main
    }

    @Test
    fun loadsUserSectionsGoodsAndZeroPrice() {
        val main = loaded()
        assertEquals("游客", main.text(R.id.tv_user_name))
        assertEquals("立即升级", main.text(R.id.tv_upgrade_vip))
        assert(main.text(R.id.cv_zero).matches(Regex("\\d\\d:\\d\\d:\\d\\d")))
    }

    @Test
    fun failedFirstLoadShowsErrorViewAndRetryLoads() {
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
        shadowOf(RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)).setActiveNetworkInfo(null)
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
        waitFor { main.count(R.id.rv_recommend) == 5 && refresh.state == RefreshState.None }
        refresh.autoLoadMore()
        waitFor { refresh.state == RefreshState.None }
        assertFalse(refresh.autoLoadMore())
        assertEquals(5, main.count(R.id.rv_recommend))
        refresh.autoRefresh()
        waitFor { main.count(R.id.rv_recommend) == 4 }
    }

    @Test
    fun popupOnFirstShowingIsStoredAndNotShownAgainUntilNewer() {
        val main = loaded()
        waitFor { ShadowDialog.getLatestDialog()?.isShowing == true }
        ShadowDialog.getLatestDialog().dismiss()
        assertEquals("3", getCacheData("mine_dialog", PopupNewVo::class.java)?.version)
        assert(BackendServer.clicks.any { "userCenter" in it })
        ShadowDialog.reset()
        EventBus.getDefault().post(MessageEvent(10021))
        main.requireViewById<View>(R.id.tab_vip).performClick()
        main.requireViewById<View>(R.id.tab_mine).performClick()
        waitFor { main.count(R.id.rv_recommend) == 4 }
        assertNull(ShadowDialog.getLatestDialog())
    }

    @Test
    fun messagesReloadUserInfoFromServerOrCache() {
        val main = loaded()
        val name = main.mine().requireViewById<TextView>(R.id.tv_user_name)
        for (code in listOf(10015, 10018, 10021)) {
            name.text = ""
            EventBus.getDefault().post(MessageEvent(code))
            waitFor { name.text == "游客" }
        }
        BackendServer.stop()
        name.text = ""
        EventBus.getDefault().post(MessageEvent(10015))
        waitFor { name.text == "游客" }
    }
}
