/*
 * Loads the mine screen in one chain: user info first, then the order banners, then the person
 * banners, each request starting only after the previous one succeeds. The three results are
 * delivered together as a Triple. Any failure calls onError once and stops the chain. getZeroData
 * fetches the zero payload, and its failures are not reported.
 */
package com.zendelia.funlife.ui.fragment.viewmodel

import androidx.lifecycle.ViewModel
import com.zendelia.funlife.bean.BannerDataBean
import com.zendelia.funlife.bean.UserDataBean
import com.zendelia.funlife.bean.home.ZeroInBean
import com.zendelia.funlife.net.HttpUtils
import com.zendelia.funlife.net.UrlPath

class MineViewModel : ViewModel() {
    fun getMineData(
        onSuccess: (Triple<UserDataBean?, List<BannerDataBean.DataBean>?, List<BannerDataBean.DataBean>?>) -> Unit,
        onError: () -> Unit
    ) = HttpUtils.get<UserDataBean>(UrlPath.API_USER_INFO, onSuccess = { user ->
        HttpUtils.get<List<BannerDataBean.DataBean>>(UrlPath.API_BANNER, mapOf("position" to "order"), { order ->
            HttpUtils.get<List<BannerDataBean.DataBean>>(UrlPath.API_BANNER, mapOf("position" to "person"), { banners ->
                onSuccess(Triple(user, order, banners))
            }, onError)
        }, onError)
    }, onError = onError)

    fun getZeroData(callback: (ZeroInBean?) -> Unit) = HttpUtils.get(UrlPath.API_ZERO, onSuccess = callback)
}
