/*
 * View interfaces for the web fragment and the mine screen. The mine view gets one reset callback
 * for each data block (user info, menu, privilege, welfare, order, goods list and banner) plus
 * failure callbacks for several of them.
 */
package com.zendelia.funlife.ui.contract

import com.zendelia.funlife.base.BaseView
import com.zendelia.funlife.bean.BannerDataBean
import com.zendelia.funlife.bean.GoodsDataBean
import com.zendelia.funlife.bean.UserDataBean

interface WebFragmentContract {
    interface WebFragmentView : BaseView
}

interface MineContract {
    interface MineView : BaseView {
        fun resetUserInfo(userData: UserDataBean?)
        fun userInfoFailed()
        fun resetNavigate(navigateBean: List<BannerDataBean.DataBean>?)
        fun navigateFailed()
        fun resetPrivilege(navigateBean: List<BannerDataBean.DataBean>?)
        fun resetWelfare(navigateBean: List<BannerDataBean.DataBean>?)
        fun resetOrder(orderBean: List<BannerDataBean.DataBean>?)
        fun orderBannerFailed()
        fun resetListData(goodsList: List<GoodsDataBean>?)
        fun goodsListFailed()
        fun resetBanner(bannerList: List<BannerDataBean.DataBean>?)
        fun bannerFailed()
    }
}
