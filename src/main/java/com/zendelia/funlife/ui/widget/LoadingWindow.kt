/*
 * Plain dialog whose only content is an indeterminate progress spinner.
 */
package com.zendelia.funlife.ui.widget

import android.app.Dialog
import android.content.Context
import android.widget.ProgressBar

class LoadingWindow(context: Context) : Dialog(context) {
    init {
        setContentView(ProgressBar(context))
    }
}
