/*
 * Response shapes for the popup dialog and the zero listing. A popup wraps one banner-like entry
 * with extra display fields, and the zero payload carries a countdown with its goods.
 */
package com.zendelia.funlife.bean.home

import com.zendelia.funlife.bean.BannerDataBean
import com.zendelia.funlife.bean.GoodsDataBean

class AppDialogBean {
    var popupNewVo: PopupNewVo? = null
}

class PopupNewVo : BannerDataBean.DataBean() {
    var positionSort = 0
    var version: String? = null
    var popupTime: String? = null
    var popupUserLevel = 0
}

class ZeroInBean {
    var countdown = 0L
    var goodsList: List<GoodsDataBean>? = null
}
