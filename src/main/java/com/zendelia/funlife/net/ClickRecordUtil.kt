/*
 * Reports click events to the click API as fire-and-forget GET requests; the results and failures
 * are ignored.
 */
package com.zendelia.funlife.net

import android.content.Context

object ClickRecordUtil {
    fun bottomGuideRecord(context: Context?, name: String) =
        HttpUtils.get<Any>(UrlPath.API_CLICK, mapOf("type" to "bottomGuide", "name" to name))

    fun freeGoodsClickRecord(goodsId: Int, clickType: Int) =
        HttpUtils.get<Any>(UrlPath.API_CLICK, mapOf("type" to "freeGoods", "goodsId" to goodsId, "clickType" to clickType))
}
