/*
 * Presenters for the web fragment and the mine screen, each with its own operate-dialog key.
 * MinePresenter starts the menu, privilege and welfare banner requests and the first goods page
 * independently, so their results reach the view in any order. Privilege and welfare failures are
 * not reported to the view.
 */
package com.zendelia.funlife.ui.presenter

import com.zendelia.funlife.base.BaseActivity
import com.zendelia.funlife.base.BasePresenter
import com.zendelia.funlife.bean.BannerDataBean
import com.zendelia.funlife.bean.GoodsDataBean
import com.zendelia.funlife.bean.UserDataBean
import com.zendelia.funlife.net.HttpUtils
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.contract.MineContract
import com.zendelia.funlife.ui.contract.WebFragmentContract

class WebFragmentPresenter(activity: BaseActivity) :
    BasePresenter<WebFragmentContract.WebFragmentView>(activity, "vip_dialog")

class MinePresenter(activity: BaseActivity) : BasePresenter<MineContract.MineView>(activity, "mine_dialog") {
    fun getOtherData() {
        HttpUtils.get<List<BannerDataBean.DataBean>>(
            UrlPath.API_BANNER, mapOf("position" to "menu"), { view?.resetNavigate(it) }, { view?.navigateFailed() }
        )
        HttpUtils.get<List<BannerDataBean.DataBean>>(
            UrlPath.API_BANNER, mapOf("position" to "privilege"), { view?.resetPrivilege(it) }
        )
        HttpUtils.get<List<BannerDataBean.DataBean>>(
            UrlPath.API_BANNER, mapOf("position" to "welfare"), { view?.resetWelfare(it) }
        )
        requestGoodsExtension(1)
    }

    /**
     * Each page's result goes to resetListData; getOtherData requests page 1.
     */
    fun requestGoodsExtension(page: Int) = HttpUtils.get<List<GoodsDataBean>>(
        UrlPath.API_GOODS, mapOf("page" to page), { view?.resetListData(it) }, { view?.goodsListFailed() }
    )

    /**
     * HttpUtils sends the stored token with the request, so the result reflects the logged-in
     * user.
     */
    fun requestUserInfo() = HttpUtils.get<UserDataBean>(
        UrlPath.API_USER_INFO, onSuccess = { view?.resetUserInfo(it) }, onError = { view?.userInfoFailed() }
    )
}
