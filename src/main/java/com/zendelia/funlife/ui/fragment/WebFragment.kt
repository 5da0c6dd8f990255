/*
 * Hosts a WebView that shows the member center page and connects that page's scripts to the app.
 * initData checks the network, registers for EventBus events and calls addWebView, which builds
 * the page URL, picks the header style, attaches the WebView clients and exposes JsIntegration
 * under the name "android". The WebViewClient hands payment and non-http links to outside apps.
 * After a WeChat pay link it sets isOpenWeChat, stores later redirects in urlPayResult and loads
 * the stored one in onActivityResult for request 111. EventBus codes 10011, 10018 and 10023
 * re-check the network, reload the base URL or rebuild the page, and onDestroy tears down the
 * WebView, its cookies and its databases.
 */
package com.zendelia.funlife.ui.fragment

import android.content.Intent
import android.content.pm.PackageManager
import android.graphics.Color
import android.graphics.drawable.ColorDrawable
import android.net.Uri
import android.net.http.SslError
import android.os.Bundle
import android.text.TextUtils
import android.util.Log
import android.view.LayoutInflater
import android.view.View
import android.view.ViewGroup
import android.webkit.CookieManager
import android.webkit.CookieSyncManager
import android.webkit.GeolocationPermissions
import android.webkit.JavascriptInterface
import android.webkit.SslErrorHandler
import android.webkit.WebChromeClient
import android.webkit.WebView
import android.webkit.WebViewClient
import android.widget.FrameLayout
import com.blankj.utilcode.util.ThreadUtils
import com.blankj.utilcode.util.Utils
import com.hi.dhl.binding.viewbind.FragmentViewBinding
import com.hjq.gson.factory.GsonFactory
import com.zendelia.funlife.R
import com.zendelia.funlife.application.BaseApplication
import com.zendelia.funlife.base.BaseMvpFragment
import com.zendelia.funlife.bean.GoodsDataBean
import com.zendelia.funlife.bean.home.AppDialogBean
import com.zendelia.funlife.bean.home.PopupNewVo
import com.zendelia.funlife.constant.MessageEvent
import com.zendelia.funlife.databinding.ActivityWebContentBinding
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.activity.EquityActivity
import com.zendelia.funlife.ui.activity.MainActivity
import com.zendelia.funlife.ui.contract.WebFragmentContract
import com.zendelia.funlife.ui.presenter.WebFragmentPresenter
import com.zendelia.funlife.utils.ActivityUtil
import com.zendelia.funlife.utils.ConfigUtils
import com.zendelia.funlife.utils.DeviceUtils
import com.zendelia.funlife.utils.DoTaskUtils
import com.zendelia.funlife.utils.JumpUtils
import com.zendelia.funlife.utils.LogUtils
import com.zendelia.funlife.utils.NetUtils
import com.zendelia.funlife.utils.StatusBarUtil
import com.zendelia.funlife.utils.StringUtils
import com.zendelia.funlife.utils.ToastUtils
import com.zendelia.funlife.utils.WebUtils
import com.zendelia.funlife.utils.getCacheData
import com.zendelia.funlife.utils.switchStatus
import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

class WebFragment : BaseMvpFragment<WebFragmentContract.WebFragmentView, WebFragmentPresenter>,
    WebFragmentContract.WebFragmentView {
    /**
     * The binding is created by the delegate, so onCreateView only returns its root and never uses
     * the inflater.
     */
    private val binding: ActivityWebContentBinding by FragmentViewBinding(ActivityWebContentBinding::class.java, this)

    /**
     * Base page URL, set only in addWebView. back() and event 10018 reload it, and onReceivedTitle
     * checks this field rather than the URL of the page on screen.
     */
    private var url = ""
    /**
     * Set by loadNewUrl and cleared by the next doUpdateVisitedHistory call, so history is wiped
     * exactly once per new link.
     */
    private var isNeedClear = false
    /**
     * The getter falls back to the attached activity when the second constructor was not used. It
     * yields null when detached or hosted by another activity type.
     */
    private var mContext: MainActivity? = null
        get() = field ?: activity as? MainActivity


    constructor()

    constructor(context: MainActivity) {
        this.mContext = context
    }

    override fun onCreateView(
        inflater: LayoutInflater,
        container: ViewGroup?,
        savedInstanceState: Bundle?
    ): FrameLayout {
        return binding.root
    }

    /**
     * Runs initData before initListener, once the base status view is set up.
     */
    override fun initStatusView() {
        super.initStatusView()
        this.initData()
        this.initListener()
    }

    override fun createPresenter(): WebFragmentPresenter {
        return WebFragmentPresenter(mActivity)
    }

    override fun getLayoutResId(): Int {
        return R.layout.activity_web_content
    }

    override fun initData() {
        if (NetUtils.isNetworkAvailable(mContext)) {
            binding.includeNoNet.layoutNoNet.visibility = View.GONE
        } else {
            binding.includeNoNet.layoutNoNet.visibility = View.VISIBLE
        }
        if (!EventBus.getDefault().isRegistered(this)) {
            EventBus.getDefault().register(this)
        }
        binding.btnBack1.visibility = View.GONE
        binding.btnBackWhite.visibility = View.GONE
        // This loading window is dismissed when progress reaches 100 or by the second
        // switchNetWork callback.
        this.loadingWindow?.show()
        addWebView()
        switchNetWork()
        // Retry shows the loading window again and repeats the network switch, which may reload
        // the page.
        binding.includeNoNet.tvRetry.setOnClickListener(View.OnClickListener {
            getLoadingWindow()?.show()
            switchNetWork()
        })
        binding.includeWeb.btnBack.setOnClickListener(View.OnClickListener {
            back()
        })
        binding.btnBack1.setOnClickListener(View.OnClickListener {
            back()
        })
        binding.btnBackWhite.setOnClickListener(View.OnClickListener {
            back()
        })

    }

    /**
     * Returns to the base URL by reloading it, not by going back through WebView history.
     */
    private fun back() {
        binding.webView.loadUrl(ConfigUtils.checkUrl(mContext, this.url))
    }

    /**
     * Both lambdas go to switchStatus. The first fetches the operate dialog and reloads the page,
     * and the second shows a timed loading window and dismisses the current one.
     */
    private fun switchNetWork() {
        mActivity.switchStatus(binding.webView, binding.includeNoNet.layoutNoNet, {
            getDialog()
            binding.webView.reload()
        }, {
            mActivity.showLoadingWindowForSecond()
            getLoadingWindow()?.dismiss()
        })
    }

    override fun initListener() {

    }

    /**
     * Last URL seen while the WeChat app is open for payment; loaded again when that activity
     * returns.
     */
    private var urlPayResult = ""

    private fun setScrollChangeListener() {
        // The header's measured height is passed in, so it reads 0 if the header has not been laid
        // out yet.
        binding.webView.setHeaderHeight(binding.layoutWebTitle.measuredHeight)
        binding.webView.setOnScrollChangedColorListener { percentage ->
            setHeaderColor(percentage)
        }
    }

    /**
     * Alpha is percentage times 255, forced to full once percentage exceeds 0.9. For example, 0.5
     * gives 127 and 0.95 gives 255, while 0 leaves a transparent white header and transparent
     * title text.
     */
    private fun setHeaderColor(percentage: Float) {
        val color = Color.argb(((if (percentage > 0.9f) 1.0f else percentage) * 255).toInt(), 255, 255, 255)
        binding.layoutWebTitle.background = ColorDrawable(color)
        val textColor = Color.argb(((if (percentage > 0.9f) 1.0f else percentage) * 255).toInt(), 51, 51, 51)
        binding.tvTitle1.setTextColor(textColor)
    }

    /**
     * Rebuilds the page from scratch. Event 10023 calls it again, which re-attaches the clients
     * and the "android" interface on the same WebView.
     */
    private fun addWebView() {
        //判断是不是在当前页面
        if (!ActivityUtil.isDestroy(mContext)) {
            // The loading window is shown only while the host activity is alive and the window is
            // not already showing.
            if (loadingWindow != null && !loadingWindow!!.isShowing()) {
                loadingWindow?.show()
            }
        }
        // Query flags are added to the member center URL before checkUrl adjusts it at load time.
        url = "${UrlPath.URL_MEMBER_CENTER}?isPopup=disabled&isHome=1"
        setHeaderStyle(url)
        // Starts with a fully transparent header, which scrolling then fades in on fullscreen
        // pages.
        setHeaderColor(0f)
        WebUtils.setDefaultWebSettings(binding.webView)
        binding.webView.loadUrl(ConfigUtils.checkUrl(mContext, url))
        setWebViewClient()
        setWebChromeClient()
        binding.webView.addJavascriptInterface(JsIntegration(), "android")
    }

    private fun setWebChromeClient() {
        binding.webView.setWebChromeClient(object : WebChromeClient() {
            override fun onProgressChanged(view: WebView, newProgress: Int) {
                super.onProgressChanged(view, newProgress)
                if (newProgress == 100) {
                    // Clears blockNetworkImage once the page is complete, so images are loaded
                    // after the rest.
                    binding.webView.settings.blockNetworkImage = false
                    //判断是否是当前页面
                    if (mContext != null && !mContext!!.isFinishing) {
                        getLoadingWindow()?.cancel()
                    }
                }
            }

            override fun onReceivedTitle(view: WebView, title: String) {
                super.onReceivedTitle(view, title)
                // The fragment's base URL decides this, not the current page. Titles starting with
                // "http", such as a URL reported as the title, leave the header text unchanged.
                if (!TextUtils.isEmpty(title) && !TextUtils.isEmpty(url)) {
                    if (!url.contains(UrlPath.URL_ORDER_PAY) && !title.startsWith("http")) {
                        binding.tvTitle1.text = title
                    }
                }
            }

            override fun onGeolocationPermissionsShowPrompt(
                origin: String,
                callback: GeolocationPermissions.Callback
            ) {
                // Location is always denied, and retain is false, so the page is asked again on
                // the next request.
                callback.invoke(origin, false, false)
                super.onGeolocationPermissionsShowPrompt(origin, callback)
            }

        })
    }

    private fun setWebViewClient() {
        binding.webView.setWebViewClient(object : WebViewClient() {
            // Checks run in a fixed order: the WeChat-open flag, the WeChat pay scheme, Alipay
            // schemes, any other non-http scheme, then default loading. A null url fails each
            // startsWith test and reaches super.
            override fun shouldOverrideUrlLoading(view: WebView?, url: String?): Boolean {
                LogUtils.e(tag, "shouldOverrideUrlLoading：$url")
                // While the flag is set, every navigation is blocked and only the newest URL is
                // kept, overwriting earlier ones.
                if (isOpenWeChat) {//已跳转微信支付，记录返回的链接
                    urlPayResult = url ?: ""
                    LogUtils.e("urlPayResult--->$urlPayResult")
                    return true
                }
                //拦截直接打开微信进行支付
                if (url?.startsWith("weixin://wap/pay?") == true) {
                    try {
                        val intent = Intent()
                        intent.action = Intent.ACTION_VIEW
                        intent.data = Uri.parse(url)
                        // Request code 111 is what onActivityResult matches before loading
                        // urlPayResult.
                        startActivityForResult(intent, 111)

                        isOpenWeChat = true
                        return true

                    } catch (e: Exception) {
                        // On failure there is no return, so the weixin URL falls through to the
                        // non-http branch below, which checks for a handler and consumes it.
                        ToastUtils.showMessage(mContext, "调起微信支付失败")
                    }
                }
                // Prefix "alipay" also matches "alipays:". Alipay links are always consumed, even
                // when no app opened.
                if (url?.startsWith("alipays:") == true || url?.startsWith("alipay") == true) {
                    try {
                        startActivity(Intent(Intent.ACTION_VIEW, Uri.parse(url)))
                    } catch (e: Exception) {
                        ToastUtils.showMessage(mContext, "未检测到支付宝客户端，请安装后重试")
                    }
                    return true
                }
                //拦截非http开头的链接
                if (url?.startsWith("http") == false) {
                    try {
                        Log.e("test", "非http开头..url:" + url)
                        val schemeIntent = Intent(Intent.ACTION_VIEW, Uri.parse(url))
                        // Counts activities able to handle the scheme. A null mContext counts as
                        // 0, so the link is dropped without opening anything.
                        val activities = mContext?.let {
                            it.packageManager?.queryIntentActivities(
                                schemeIntent, PackageManager.MATCH_DEFAULT_ONLY
                            )?.size
                        }

                        val isInstall = (activities ?: 0) > 0
                        Log.e("test", "是否安装要跳转的app:$isInstall")

                        if (isInstall) {
                            startActivity(schemeIntent)
                        }
                    } catch (_: Exception) {
                    }
                    // Non-http links are always consumed, so the WebView never tries to load them
                    // itself.
                    return true
                }
                return super.shouldOverrideUrlLoading(view, url)
            }

            override fun onReceivedSslError(
                webView: WebView?,
                sslErrorHandler: SslErrorHandler?,
                sslError: SslError?
            ) {
                // Any certificate error cancels the load rather than proceeding.
                sslErrorHandler?.cancel()
            }

            override fun onPageFinished(view: WebView?, url: String?) {
                // The header style is re-evaluated on every finished page, so moving to or from a
                // "/fullscreen/" URL switches headers.
                setHeaderStyle(url ?: "")
                super.onPageFinished(view, url)
                LogUtils.e(tag, "onPageFinished:url--->:" + url + "title--->" + view?.title)
            }

            override fun doUpdateVisitedHistory(view: WebView?, url: String?, isReload: Boolean) {
                super.doUpdateVisitedHistory(view, url, isReload)
                //加载新链接后清除历史记录
                if (isNeedClear) {
                    // Clearing here, after the new entry is recorded, keeps the new page as the
                    // only history entry.
                    view?.clearHistory()
                    isNeedClear = false
                }

            }
        })
    }

    private fun setHeaderStyle(url: String) {
        // Fullscreen pages swap the standard title bar for the overlay header whose color follows
        // scrolling.
        if (url.contains("/fullscreen/")) {
            binding.includeWeb.titleLayout.visibility = View.GONE
            binding.layoutWebTitle.visibility = View.VISIBLE
            setScrollChangeListener()
        } else {
            binding.includeWeb.titleLayout.visibility = View.VISIBLE
            binding.layoutWebTitle.visibility = View.GONE
        }

    }

    /**
     * EventBus接受消息方法
     *
     * @param event
     */
    @Subscribe
    fun getCode(event: MessageEvent) {
        // Codes other than these three are ignored.
        when (event.mCode) {
            10011 -> {
                switchNetWork()
            }
            //获取会员成功
            10018 -> {
                // 10018 is also the code upgradeSucceed passes to sendMessage, and it reloads the
                // base page.
                binding.webView.loadUrl(ConfigUtils.checkUrl(mContext, url))
            }
            10023 -> {
                addWebView()
            }
        }
    }

    override fun onDestroy() {
        EventBus.getDefault().unregister(this)
        // A CookieSyncManager instance is created before the legacy removeAllCookie call.
        // CookieManager is shared by the process, so every WebView's cookies are cleared.
        CookieSyncManager.createInstance(BaseApplication.getInstance().applicationContext)
        CookieManager.getInstance().removeAllCookie()
        binding.webView.stopLoading()
        binding.webView.settings.javaScriptEnabled = false
        binding.webView.removeAllViews()
        binding.webView.clearDisappearingChildren()
        binding.webView.clearFormData()
        binding.webView.clearHistory()
        // The blank page is loaded after disabling JavaScript and before destroy, so nothing of
        // the page runs past teardown.
        binding.webView.loadUrl("about:blank")
        binding.webView.destroy()
        // Deletes the WebView database files from the application context, not the activity.
        BaseApplication.getInstance().applicationContext.deleteDatabase("webview.db")
        BaseApplication.getInstance().applicationContext.deleteDatabase("webviewCache.db")
        super.onDestroy()
    }

    /**
     * 跳转到权益中心
     */
    private fun jumpToEquityFragment() {
        // JavascriptInterface calls arrive off the UI thread, so the activity start is posted to
        // it. VIP level 2 opens MainActivity with JumpPage 4, and any other level opens
        // EquityActivity.
        ThreadUtils.runOnUiThread {
            if (2 == ConfigUtils.getVipLevel(Utils.getApp())) {
                if (null != mContext) {
                    val bundle = Bundle()
                    bundle.putInt("JumpPage", 4)
                    val intent = Intent(mContext, MainActivity::class.java)
                    intent.putExtras(bundle)
                    // A negative request code makes startActivityForResult behave like
                    // startActivity, so no result comes back.
                    mContext!!.startActivityForResult(intent, -1)
                }

            } else {
                if (null != mContext) {
                    val intent = Intent(mContext, EquityActivity::class.java)
                    mContext!!.startActivityForResult(intent, -1)
                }
            }
        }
    }

    /**
     * 跳转到商品详情
     * @param goodsBean GoodsDataBean?
     */
    fun jumpToGoodsDetailActivity(goodsBean: GoodsDataBean?) {
        JumpUtils.start(mActivity, goodsBean)
    }

    /**
     * 内链跳转
     * @param linkType Int 跳转类型
     * @param linkUrl String 跳转地址
     * @param needLocation Int 是否需要获取定位
     */
    private fun internalJump(linkType: Int, linkUrl: String, needLocation: Int) {
        // Stops if the activity reports that login is needed first. With a null mContext the check
        // is skipped and redirectJump below does nothing.
        if (mContext != null && mContext!!.shouldLoginFirst()) {
            return
        }
        // Only linkType 1 with "privatePower" opens EquityActivity directly. Every other pair goes
        // to redirectJump with an empty second argument and 0 last.
        if (linkType == 1 && "privatePower" == linkUrl) {
            if (null != mContext) {
                val intent = Intent(mContext, EquityActivity::class.java)
                mContext!!.startActivityForResult(intent, -1)
            }
        } else {
            mContext?.redirectJump(linkType, "", linkUrl, needLocation, 0)
        }

    }

    /**
     * 成功升级为VIP
     */
    private fun upgradeSucceed() {
        if (null != mContext) {
            // The task check, the VIP level of 2 and message 10018 run together on the UI thread
            // in that order.
            mContext!!.runOnUiThread {
                DoTaskUtils.requestCheckTask(mContext, 106, null, 0)
                // 设置 VIP 等级
                ConfigUtils.setVipLevel(mContext, 2)
                mContext?.sendMessage(10018)
            }
        }

    }

    override fun onVisible() {
        super.onVisible()
        // Sets a light status bar each time the fragment becomes visible, since its header is
        // white.
        StatusBarUtil.setLightMode(mContext)
    }

    private var isOpenWeChat = false//是否是通过微信支付进行的web跳转

    override fun onActivityResult(requestCode: Int, resultCode: Int, data: Intent?) {
        // Other request codes, or a return without the flag set, only reach super. The flag is
        // reset even when no URL was stored.
        if (requestCode == 111 && isOpenWeChat) {
            if (urlPayResult.isNotEmpty()) {
                binding.webView.loadUrl(urlPayResult)
            }
            isOpenWeChat = false
        }
        super.onActivityResult(requestCode, resultCode, data)
    }

    /**
     * Exposed to page JavaScript as "android". Calls come on a background thread, so methods that
     * touch views or start activities post to the UI thread first.
     */
    inner class JsIntegration {

        //跳转url
        @JavascriptInterface
        fun jumpUrl(url: String) {
            LogUtils.e(tag, "跳转url:$url")
            if (mActivity == null)
                return
            if (StringUtils.isEmpty(url))
                return
            // Blank URLs are ignored, and others open in a separate web content activity with an
            // empty first argument.
            mActivity.jumpToWebContentActivity("", url)

        }

        //退出登录
        @JavascriptInterface
        fun logOut() {
            val activity = mContext
            if (null != activity) {
                // Logout state is cleared on the calling thread, and only the login screen is
                // posted to the UI thread.
                ConfigUtils.logout(activity)
                activity.runOnUiThread { activity.showLoginActivity() }
            }
        }

        //弹出升级弹窗
        @JavascriptInterface
        fun showUpgradeDialog() {
            mActivity.showUpgradeVipLevelDialog(true)
        }

        /**
         * 展示产品详情
         * @param source Int 商品来源
         * @param goodsId String 商品ID
         */
        @JavascriptInterface
        fun showGoodsDetail(source: Int, goodsId: String) {

            LogUtils.e(
                "showGoodsDetail",
                "source>>>>>$source>>>>>sourceId>>>>>$goodsId"
            )
            // Builds a bean from just the source and item id, leaving the other fields at their
            // defaults.
            val bean = GoodsDataBean().apply {
                goodsSource = source
                itemId = goodsId
            }
            jumpToGoodsDetailActivity(bean)
        }

        @JavascriptInterface
        fun showGoodsDetail(goodsDataBean: String?) {
            LogUtils.e(
                "showGoodsDetail",
                "source>>>>>$goodsDataBean"
            )

            // The JSON string is parsed with the shared Gson instance. Null is ignored, and a
            // malformed string makes fromJson throw.
            if (goodsDataBean != null) {
                jumpToGoodsDetailActivity(
                    GsonFactory.getSingletonGson().fromJson(
                        goodsDataBean,
                        GoodsDataBean::class.java
                    )
                )
            }
        }

        /**
         * H5页面购卡成功返回 app 会员中心
         */
        @JavascriptInterface
        fun showVipEquity() {
            LogUtils.e("购卡成功返回会员中心")
            upgradeSucceed()
        }

        /**
         * 运营内链跳转
         * @param linkType Int 跳转类型
         * @param linkUrl String 跳转地址
         * @param needLocation Int 是否需要获取定位
         */
        @JavascriptInterface
        fun internalLinkJump(linkType: Int, linkUrl: String, needLocation: Int) {
            LogUtils.e("内链跳转：$linkType>>>$linkUrl")
            internalJump(linkType, linkUrl, needLocation)
        }

        /**
         * 此方法供H5调用，返回值是app的导航栏高度
         *
         * @return int 导航栏高度(dp)
         */
        @JavascriptInterface
        fun getNavHeight(): Int {
            // Converts the header's measured pixel height to dp, giving 0 before layout.
            return DeviceUtils.pxToDp(context, binding.layoutWebTitle.measuredHeight)
        }

        /**
         * 跳转权益页
         */
        @JavascriptInterface
        fun showEquityPage() {
            Log.e("webFragment", "跳转权益页")
            jumpToEquityFragment()
        }

        /**
         * 加载新链接
         * @param url String
         */
        @JavascriptInterface
        fun loadNewUrl(url: String) {
            LogUtils.e(tag, "loadNewUrl:$url")
            ThreadUtils.runOnUiThread {
                // The flag is set before loading, so the history update for this load clears
                // earlier entries.
                isNeedClear = true
                binding.webView.loadUrl(ConfigUtils.checkUrl(mContext, url))
            }
        }

        /**
         * 联系客服
         */
        @JavascriptInterface
        fun contactUs() {
            mActivity?.contactKefu()
        }
    }

    override fun showOperateDialog(key: String, popup: AppDialogBean?) {
        // Passes the operate dialog data to AppDialogUtils under the given key.
        AppDialogUtils.setDialogBean(mActivity, key, popup)
    }

    private fun getDialog() {
        // Reads the cached "vip_dialog" popup. With no cache, the request goes out with 0 for the
        // numbers and "" for the strings.
        val dialogCache = getCacheData("vip_dialog", PopupNewVo::class.java)
        mPresenter?.requestOperateDialog(
            dialogCache?.positionSort ?: 0,
            dialogCache?.version ?: "",
            dialogCache?.popupTime ?: "",
            dialogCache?.popupUserLevel ?: 0
        )
    }

}
