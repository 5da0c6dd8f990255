/*
 * Holds the server address, full H5 page URLs built on HOST, and API path names that HttpUtils
 * places after HOST/api/.
 */
package com.zendelia.funlife.net

object UrlPath {
    const val HOST = "http://127.0.0.1:18123"
    const val URL_MEMBER_CENTER = "$HOST/h5/fullscreen/memberCenter"
    /**
     * Relative; ConfigUtils.checkUrl prefixes HOST because the path starts with a slash.
     */
    const val URL_ORDER_PAY = "/h5/orderPay"
    const val URL_FREE_GOODS = "$HOST/h5/freeGoods"
    const val URL_EQUITY = "$HOST/h5/equity"
    const val URL_NON_VIP = "$HOST/h5/upgradeVip"
    const val URL_MY_EARNINGS = "$HOST/h5/myEarnings"
    const val URL_GOODS_DETAIL = "$HOST/h5/goodsDetail"
    const val URL_KEFU = "$HOST/h5/kefu"
    const val API_LOGIN = "login"
    const val API_USER_INFO = "user/info"
    const val API_BANNER = "banner"
    const val API_GOODS = "goods"
    const val API_ZERO = "zero"
    const val API_POPUP = "popup"
    const val API_TASK_CHECK = "task/check"
    const val API_CLICK = "click"
}
