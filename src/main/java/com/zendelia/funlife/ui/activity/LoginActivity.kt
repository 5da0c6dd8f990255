/*
 * Phone-number login screen. A tap sends the entered number to the login API, stores the returned
 * token and VIP level, announces the login over EventBus with code 10018 and closes the screen. An
 * empty number shows a prompt and sends nothing, and a failed request shows a toast.
 */
package com.zendelia.funlife.ui.activity

import android.os.Bundle
import android.view.View
import android.widget.EditText
import com.zendelia.funlife.R
import com.zendelia.funlife.base.BaseActivity
import com.zendelia.funlife.bean.UserDataBean
import com.zendelia.funlife.constant.MessageEvent
import com.zendelia.funlife.net.HttpUtils
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.utils.ConfigUtils
import com.zendelia.funlife.utils.ToastUtils
import org.greenrobot.eventbus.EventBus

class LoginActivity : BaseActivity() {
    override fun onCreate(savedInstanceState: Bundle?) {
        super.onCreate(savedInstanceState)
        setContentView(R.layout.activity_login)
        requireViewById<View>(R.id.btn_login).setOnClickListener {
            val phone = requireViewById<EditText>(R.id.et_phone).text.toString()
            if (phone.isEmpty()) return@setOnClickListener ToastUtils.showMessage(this, "请输入手机号")
            HttpUtils.get<UserDataBean>(UrlPath.API_LOGIN, mapOf("phone" to phone), {
                // A response without a user stores a null token and level 0.
                ConfigUtils.login(it?.user?.token, it?.user?.vipLevel ?: 0)
                EventBus.getDefault().post(MessageEvent(10018))
                finish()
            }, { ToastUtils.showMessage(this, "登录失败") })
        }
    }
}
