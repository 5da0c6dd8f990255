/*
 * Builder for MultiStatusView settings that keeps only the error retry listener, which is dropped
 * when showErrorRetry is false; showEmptyRetry returns the builder unchanged.
 */
package com.zendelia.funlife.ui.widget.status_view

import android.view.View

class StatusViewBuilder private constructor(val onErrorRetryClickListener: View.OnClickListener?) {
    class Builder {
        private var showErrorRetry = true
        private var onErrorRetryClickListener: View.OnClickListener? = null

        fun showEmptyRetry(show: Boolean) = this

        fun showErrorRetry(show: Boolean) = apply { showErrorRetry = show }

        fun setOnErrorRetryClickListener(listener: View.OnClickListener) = apply { onErrorRetryClickListener = listener }

        fun build() = StatusViewBuilder(onErrorRetryClickListener.takeIf { showErrorRetry })
    }
}
