/*
 * Web page activity fixed to the my-earnings H5 URL.
 */
package com.zendelia.funlife.ui.activity.user

import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.activity.WebContentActivity

class MyEarningsActivity : WebContentActivity(UrlPath.URL_MY_EARNINGS)
