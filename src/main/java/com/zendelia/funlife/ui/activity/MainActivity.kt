/*
 * Main screen with two tabs that switch by showing one fragment and hiding the other in the
 * fl_content container. pages reuses fragments already restored by the fragment manager or creates
 * a WebFragment and a MineFragment, and tabs match pages by index. While the activity lives,
 * connectivity broadcasts are forwarded as EventBus code 10011. A JumpPage extra of 4 selects the
 * first tab.
 */
package com.zendelia.funlife.ui.activity

import android.content.BroadcastReceiver
import android.content.Context
import android.content.Intent
import android.content.IntentFilter
import android.net.ConnectivityManager
import android.os.Bundle
import android.view.View
import com.zendelia.funlife.R
import com.zendelia.funlife.base.BaseActivity
import com.zendelia.funlife.constant.MessageEvent
import com.zendelia.funlife.ui.fragment.WebFragment
import com.zendelia.funlife.ui.fragment.mine.MineFragment
import org.greenrobot.eventbus.EventBus

class MainActivity : BaseActivity() {
    /**
     * The first two restored fragments are used as they are, so their order must match tabs; this
     * keeps duplicates from being added after recreation.
     */
    private val pages by lazy { supportFragmentManager.fragments.take(2).ifEmpty { listOf(WebFragment(this), MineFragment(this)) } }
    private val tabs by lazy { listOf<View>(requireViewById(R.id.tab_vip), requireViewById(R.id.tab_mine)) }
    private val networkReceiver = object : BroadcastReceiver() {
        override fun onReceive(context: Context, intent: Intent) = sendMessage(10011)
    }

    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_main)
        tabs.forEachIndexed { index, tab -> tab.setOnClickListener { select(index) } }
        // Starts on the second tab unless JumpPage is 4.
        select(if (intent.getIntExtra("JumpPage", 0) == 4) 0 else 1)
        registerReceiver(networkReceiver, IntentFilter(ConnectivityManager.CONNECTIVITY_ACTION))
    }

    override fun onNewIntent(intent: Intent) {
        super.onNewIntent(intent)
        if (intent.getIntExtra("JumpPage", 0) == 4) select(0)
    }

    override fun onDestroy() {
        unregisterReceiver(networkReceiver)
        super.onDestroy()
    }

    private fun select(index: Int) {
        val transaction = supportFragmentManager.beginTransaction()
        pages.forEachIndexed { i, page ->
            if (!page.isAdded) transaction.add(R.id.fl_content, page)
            if (i == index) transaction.show(page) else transaction.hide(page)
            // The selected tab is drawn at full opacity and the others at half.
            tabs[i].alpha = if (i == index) 1f else 0.5f
        }
        // Commits at once and tolerates saved state, so selection also works after
        // onSaveInstanceState.
        transaction.commitNowAllowingStateLoss()
    }

    fun sendMessage(code: Int) = EventBus.getDefault().post(MessageEvent(code))
}
