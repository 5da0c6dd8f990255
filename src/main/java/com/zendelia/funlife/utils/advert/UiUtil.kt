/*
 * Returns the display height in pixels, read from the context's resource display metrics.
 */
package com.zendelia.funlife.utils.advert

import android.content.Context

object UiUtil {
    fun getRealHeight(context: Context) = context.resources.displayMetrics.heightPixels
}
