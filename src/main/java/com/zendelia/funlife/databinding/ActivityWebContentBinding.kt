/*
 * Bindings that look up views in activity_web_content and its included layouts by id. Each lookup
 * runs in the constructor with requireViewById, so a missing id throws at construction. inflate
 * builds the layout without a parent and expects its root to be a FrameLayout.
 */
package com.zendelia.funlife.databinding

import android.view.LayoutInflater
import android.widget.FrameLayout
import android.widget.LinearLayout
import android.widget.RelativeLayout
import android.widget.TextView
import com.zendelia.funlife.R
import com.zendelia.funlife.ui.widget.ScrollWebView

class ActivityWebContentBinding(val root: FrameLayout) {
    val btnBack1: TextView = root.requireViewById(R.id.btn_back1)
    val btnBackWhite: TextView = root.requireViewById(R.id.btn_back_white)
    /**
     * The root of the included layout must be a LinearLayout for LayoutNoNetBinding to accept it.
     */
    val includeNoNet = LayoutNoNetBinding(root.requireViewById(R.id.include_no_net))
    val includeWeb = IncludeWebTitleBinding(root.requireViewById(R.id.include_web))
    val layoutWebTitle: RelativeLayout = root.requireViewById(R.id.layout_web_title)
    val tvTitle1: TextView = root.requireViewById(R.id.tv_title1)
    val webView: ScrollWebView = root.requireViewById(R.id.web_view)

    companion object {
        @JvmStatic
        fun inflate(inflater: LayoutInflater) =
            ActivityWebContentBinding(inflater.inflate(R.layout.activity_web_content, null, false) as FrameLayout)
    }
}

class LayoutNoNetBinding(val root: LinearLayout) {
    /**
     * Same object as root, kept under a second name.
     */
    val layoutNoNet = root
    val tvRetry: TextView = root.requireViewById(R.id.tv_retry)
}

class IncludeWebTitleBinding(val root: FrameLayout) {
    val titleLayout = root
    val btnBack: TextView = root.requireViewById(R.id.btn_back)
}
