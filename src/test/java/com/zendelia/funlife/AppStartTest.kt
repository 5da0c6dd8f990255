/*
 * Starts the main screen under Robolectric and checks which of the first two tabs is visible at
 * launch and after a tab tap, saving a PNG of each state. It also checks that JumpPage 4 selects
 * the member centre both on a fresh start and through a new intent.
 */
package com.zendelia.funlife

import android.app.Activity
import android.graphics.Bitmap
import android.graphics.Canvas
import android.view.View
import android.widget.TextView
import com.zendelia.funlife.ui.activity.MainActivity
import org.junit.Assert.assertEquals
import org.junit.Test
import org.robolectric.annotation.GraphicsMode
import java.io.File

/**
 * Native graphics mode makes drawing produce real pixels for the saved screenshots.
 */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
class AppStartTest : AppTest() {
    private fun tabsShown(activity: MainActivity) = activity.supportFragmentManager.fragments.take(2).map { !it.isHidden }

    private fun saveScreen(activity: Activity, name: String) {
        val view = activity.window.decorView
        val bitmap = Bitmap.createBitmap(view.width, view.height, Bitmap.Config.ARGB_8888)
        view.draw(Canvas(bitmap))
        File("target/$name.png").outputStream().use { bitmap.compress(Bitmap.CompressFormat.PNG, 100, it) }
    }

    @Test
    fun startsWithBothTabsAndSavesEachScreen() {
        val main = startMain().get()
        val mine = main.supportFragmentManager.fragments[1]
        assertEquals(listOf(false, true), tabsShown(main))
        // "游客" is the nickname the backend returns when the token belongs to no logged-in phone.
        waitFor { mine.view?.findViewById<TextView>(R.id.tv_user_name)?.text == "游客" }
        saveScreen(main, "tab_mine")
        main.requireViewById<View>(R.id.tab_vip).performClick()
        assertEquals(listOf(true, false), tabsShown(main))
        saveScreen(main, "tab_vip")
    }

    @Test
    fun jumpPage4SelectsMemberCentreWhetherNewOrOpen() {
        assertEquals(listOf(true, false), tabsShown(startMain(launcherIntent().putExtra("JumpPage", 4)).get()))
        val controller = startMain()
        controller.newIntent(launcherIntent().putExtra("JumpPage", 4))
        assertEquals(listOf(true, false), tabsShown(controller.get()))
    }
}
