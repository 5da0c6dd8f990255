/*
 * Web page activity fixed to the upgrade-VIP H5 URL.
 */
package com.zendelia.funlife.ui.activity.web

import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.activity.WebContentActivity

class NonVipWebActivity : WebContentActivity(UrlPath.URL_NON_VIP)
