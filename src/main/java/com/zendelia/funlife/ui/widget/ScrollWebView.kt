/*
 * WebView that reports how far it has scrolled through a header as a fraction from 0 to 1.
 */
package com.zendelia.funlife.ui.widget

import android.content.Context
import android.util.AttributeSet
import android.webkit.WebView

class ScrollWebView(context: Context, attrs: AttributeSet?) : WebView(context, attrs) {
    private var headerHeight = 0
    private var onScrollChangedColorListener: ((Float) -> Unit)? = null

    fun setHeaderHeight(height: Int) {
        headerHeight = height
    }

    fun setOnScrollChangedColorListener(listener: (Float) -> Unit) {
        onScrollChangedColorListener = listener
    }

    override fun onScrollChanged(l: Int, t: Int, oldl: Int, oldt: Int) {
        super.onScrollChanged(l, t, oldl, oldt)
        // The header height is floored at 1 to avoid dividing by zero; with a 200 px header,
        // scrolling to 50 gives 0.25 and anything past 200 gives 1.
        onScrollChangedColorListener?.invoke((t.toFloat() / headerHeight.coerceAtLeast(1)).coerceIn(0f, 1f))
    }
}
