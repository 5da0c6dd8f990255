/*
 * Plain data holders that Gson fills from JSON responses: goods entries, banner or link entries,
 * and the user profile with its account figures.
 */
package com.zendelia.funlife.bean

class GoodsDataBean {
    var itemId: String? = null
    var goodsSource = 0
    var goodsFrom = 0
    var title: String? = null
    var pic: String? = null
    var price: String? = null
}

class BannerDataBean {
    open class DataBean {
        var title: String? = null
        var coverPic: String? = null
        /**
         * 1 marks linkUrl as a native page key; any other value opens linkUrl as a web page, as
         * BaseActivity.redirectJump does.
         */
        var linkType = 0
        var linkUrl: String? = null
        var needLocation = 0
    }
}

class UserDataBean {
    var user: User? = null
    var account: Account? = null
    var reducePrice: String? = null

    class User {
        var nickName: String? = null
        /**
         * Stored by LoginActivity through ConfigUtils.login.
         */
        var token: String? = null
        var vipLevel = 0
    }

    class Account {
        var balance: String? = null
        var waitAmount: String? = null
        var receiveAmount: String? = null
    }
}
