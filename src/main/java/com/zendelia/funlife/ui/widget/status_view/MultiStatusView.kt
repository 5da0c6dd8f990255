/*
 * Frame layout that shows exactly one of its children: a centred loading spinner, a tap-to-retry
 * error text, or the content added third. A child is shown by hiding every other child.
 */
package com.zendelia.funlife.ui.widget.status_view

import android.content.Context
import android.view.Gravity
import android.view.View
import android.widget.FrameLayout
import android.widget.ProgressBar
import android.widget.TextView

class MultiStatusView(context: Context) : FrameLayout(context) {
    private val loadingView = ProgressBar(context)
    private val errorView = TextView(context).apply {
        text = "加载失败，点击重试"
        gravity = Gravity.CENTER
    }

    init {
        addView(loadingView, LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT, Gravity.CENTER))
        addView(errorView, LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT))
    }

    /**
     * Only the retry listener is taken from the builder, and it is null when error retry was
     * turned off.
     */
    fun config(builder: StatusViewBuilder) = errorView.setOnClickListener(builder.onErrorRetryClickListener)

    fun showLoadingView() = show(loadingView)

    fun showErrorView() = show(errorView)

    /**
     * The content is child index 2, after the spinner and the error view.
     */
    fun showContentView() = show(getChildAt(2))

    private fun show(view: View) {
        for (i in 0 until childCount) getChildAt(i).visibility = if (getChildAt(i) == view) VISIBLE else GONE
    }
}
