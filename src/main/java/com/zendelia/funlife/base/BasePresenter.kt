/*
 * Pairs a presenter with its view and fetches operate-dialog data. The presenter's dialog key and
 * the caller's sort, version, time and level are sent to the popup API. The result is handed to
 * the view together with the same key.
 */
package com.zendelia.funlife.base

import com.zendelia.funlife.bean.home.AppDialogBean
import com.zendelia.funlife.net.HttpUtils
import com.zendelia.funlife.net.UrlPath

interface BaseView {
    fun showOperateDialog(key: String, popup: AppDialogBean?)
}

open class BasePresenter<V : BaseView>(val activity: BaseActivity, private val dialogKey: String) {
    /**
     * Null until the owner sets it; responses that arrive while it is null are dropped.
     */
    var view: V? = null

    fun requestOperateDialog(positionSort: Int, version: String, popupTime: String, popupUserLevel: Int) =
        HttpUtils.get<AppDialogBean>(
            UrlPath.API_POPUP,
            mapOf(
                "position" to dialogKey,
                "sort" to positionSort,
                "version" to version,
                "time" to popupTime,
                "level" to popupUserLevel
            ),
            { view?.showOperateDialog(dialogKey, it) }
        )
}
