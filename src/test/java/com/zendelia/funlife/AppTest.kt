/*
 * Base class for the app's Robolectric tests. Before each test it starts the local backend and
 * clears the backend's recorded calls and two preference stores. After each test it tears down
 * every activity started through startMain and stops the backend. Subclasses drive activities with
 * startMain and poll for asynchronous results with waitFor.
 */
package com.zendelia.funlife

import android.content.Intent
import android.net.ConnectivityManager
import android.net.NetworkInfo
import android.os.Looper
import android.widget.TextView
import backend.BackendServer
import com.blankj.utilcode.util.SPUtils
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.activity.MainActivity
import org.junit.After
import org.junit.Before
import org.junit.runner.RunWith
import org.robolectric.Robolectric
import org.robolectric.RobolectricTestRunner
import org.robolectric.RuntimeEnvironment
import org.robolectric.Shadows.shadowOf
import org.robolectric.android.controller.ActivityController
import org.robolectric.shadows.ShadowDialog
import java.net.URL
import java.time.Duration

@RunWith(RobolectricTestRunner::class)
abstract class AppTest {
    private val controllers = ArrayList<ActivityController<*>>()
    /**
     * Holds the network info saved by setOnline(false), which setOnline(true) puts back; it is
     * null until the first offline call.
     */
    private var connected: NetworkInfo? = null

    @Before
    fun startBackend() {
        BackendServer.start(URL(UrlPath.HOST).port)
        BackendServer.clicks.clear()
        BackendServer.tasks.clear()
        // Clearing these stores keeps values saved by an earlier test from leaking into this one.
        SPUtils.getInstance("config").clear()
        SPUtils.getInstance("cache").clear()
    }

    @After
    fun stopAll() {
        controllers.forEach { it.pause().stop().destroy() }
        BackendServer.stop()
    }

    fun setOnline(online: Boolean) {
        val manager = RuntimeEnvironment.getApplication().getSystemService(ConnectivityManager::class.java)!!
        if (!online) connected = manager.activeNetworkInfo
        shadowOf(manager).setActiveNetworkInfo(if (online) connected else null)
    }

    fun launcherIntent(): Intent {
        val context = RuntimeEnvironment.getApplication()
        return context.packageManager.getLaunchIntentForPackage(context.packageName)!!
    }

    fun startMain(intent: Intent = launcherIntent(), recreate: Boolean = false): ActivityController<MainActivity> =
        Robolectric.buildActivity(MainActivity::class.java, intent).setup().also { controllers.add(it); if (recreate) it.recreate() }

    fun dialogTitled(title: String) =
        ShadowDialog.getShownDialogs().lastOrNull { it.findViewById<TextView>(androidx.appcompat.R.id.alertTitle)?.text == title }

    fun waitFor(condition: () -> Boolean) {
        repeat(500) {
            // Each round advances the main looper clock by 100 ms, running posted tasks, then
            // sleeps 10 ms of real time for work on other threads. Over 500 rounds that allows 50
            // s of looper time before the test fails.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(100))
            if (condition()) return
            Thread.sleep(10)
        }
        throw AssertionError("condition not met")
    }
}
