/*
 * Builds the personal center screen inside the main activity: a user card, an order shortcut row,
 * menu, privilege and welfare grids, a two-slot banner, a zero-price goods block and a paged
 * recommended goods list. Loading starts in lazyLoadV2: online, the view model first fetches user,
 * order and banner data, and only on success does the presenter request the other sections and the
 * view model fetch zero-price goods. The presenter and view model call back into the reset and
 * Failed methods, which fill the adapters. Most reset methods save their data under a fixed cache
 * key, and the matching Failed method binds that cached copy, so the screen shows the last good
 * data when offline. The page counter decides caching and paging, and isFirst limits the
 * operate-dialog request to one per reload cycle; EventBus is registered in initStatusView and
 * unregistered in onDestroy.
 */
package com.zendelia.funlife.ui.fragment.mine

import android.content.Intent
import android.view.View

import androidx.core.widget.NestedScrollView
import androidx.fragment.app.viewModels
import androidx.recyclerview.widget.RecyclerView

import com.blankj.utilcode.util.CollectionUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.zendelia.funlife.R
import com.zendelia.funlife.adapter.MineWelfareAdapter
import com.zendelia.funlife.adapter.NavigateAdapter
import com.zendelia.funlife.adapter.goods.DetailRecomAdapter
import com.zendelia.funlife.adapter.home.ZeroGoodsAdapter
import com.zendelia.funlife.application.BaseApplication
import com.zendelia.funlife.base.BaseMvpFragment
import com.zendelia.funlife.bean.BannerDataBean
import com.zendelia.funlife.bean.GoodsDataBean
import com.zendelia.funlife.bean.UserDataBean
import com.zendelia.funlife.bean.home.AppDialogBean
import com.zendelia.funlife.bean.home.PopupNewVo
import com.zendelia.funlife.bean.home.ZeroInBean
import com.zendelia.funlife.constant.MessageEvent
import com.zendelia.funlife.net.ClickRecordUtil
import com.zendelia.funlife.net.UrlPath
import com.zendelia.funlife.ui.activity.MainActivity
import com.zendelia.funlife.ui.activity.user.MyEarningsActivity
import com.zendelia.funlife.ui.activity.web.NonVipWebActivity
import com.zendelia.funlife.ui.contract.MineContract
import com.zendelia.funlife.ui.fragment.AppDialogUtils
import com.zendelia.funlife.ui.fragment.viewmodel.MineViewModel
import com.zendelia.funlife.ui.presenter.MinePresenter
import com.zendelia.funlife.ui.widget.countdown.CountdownView
import com.zendelia.funlife.ui.widget.status_view.StatusViewBuilder
import com.zendelia.funlife.utils.AntiShakeUtils
import com.zendelia.funlife.utils.ConfigUtils
import com.zendelia.funlife.utils.ImageLoader
import com.zendelia.funlife.utils.JumpUtils
import com.zendelia.funlife.utils.LogUtils
import com.zendelia.funlife.utils.NetUtils
import com.zendelia.funlife.utils.StatusBarUtil
import com.zendelia.funlife.utils.advert.UiUtil
import com.zendelia.funlife.utils.clearDrawable
import com.zendelia.funlife.utils.getCacheData
import com.zendelia.funlife.utils.getCacheListData
import com.zendelia.funlife.utils.handleSuccessResult
import com.zendelia.funlife.utils.saveCacheData

import kotlinx.android.synthetic.main.layout_fragment_mine.*

import org.greenrobot.eventbus.EventBus
import org.greenrobot.eventbus.Subscribe

/**
 * 文件描述：个人中心页
 */
class MineFragment(context: MainActivity?=null) :
    BaseMvpFragment<MineContract.MineView, MinePresenter>(), MineContract.MineView {

    /**
     * When the constructor argument is null, as with the default argument, the getter returns the
     * attached activity if it is a MainActivity, otherwise null.
     */
    private var mContext: MainActivity? = context
        get() = field ?: activity as? MainActivity

    override fun createPresenter(): MinePresenter {
        return MinePresenter(mActivity)
    }

    override fun getLayoutResId(): Int {
        return R.layout.layout_fragment_mine
    }

    // 推荐商品
    private var recommendAdapter: DetailRecomAdapter? = null

    // 顶部订单
    private var advAdapterTop: NavigateAdapter? = null

    // 中间
    private var advAdapterCenter: NavigateAdapter? = null

    // 我的特权
    private var privilegeAdapter: NavigateAdapter? = null

    // 我的三产
    private var mineWelfareAdapter: MineWelfareAdapter? = null

    //零元购
    private val zeroAdapter by lazy { ZeroGoodsAdapter() }
    /**
     * Stays null until the first non-empty zero-price data arrives; it is kept afterwards because
     * a ViewStub can be inflated only once.
     */
    private var zeroView: View? = null

    override fun initStatusView() {
        // The registration check is needed because EventBus throws when the same subscriber
        // registers twice.
        EventBus.getDefault().apply { if (!isRegistered(this@MineFragment)) register(this@MineFragment) }
        initRecyclerView()
        initMyListener()
        multiView?.config(
            StatusViewBuilder.Builder()
                .showEmptyRetry(false)
                .showErrorRetry(true)
                .setOnErrorRetryClickListener {
                    // Retry reruns the whole load, including the loading view and the onVisible
                    // side effects.
                    lazyLoadV2()
                }
                .build()
        )

        if (refresh_layout != null) {//开启刷新
            refresh_layout!!.isEnableRefresh = true
        }
    }

    /**
     * Shows the loading view, starts the network-dependent load, then runs onVisible so the visit
     * is recorded and the dialog check runs.
     */
    override fun lazyLoadV2() {
        super.lazyLoadV2()
        multiView?.showLoadingView()
        switchNetWork()
        onVisible()
    }

    // 判断是否有网络
    private fun switchNetWork() {
        // Online, the content view appears only after the first view-model request succeeds; if it
        // fails, the error view is shown and no further requests are made. Offline, each Failed
        // method is called directly so every cached section is rebound; privilege and welfare have
        // no offline fallback here.
        if (NetUtils.isNetworkAvailable(mActivity)) {
            viewModel.getMineData({
                multiView?.showContentView()
                it.apply {
                    // The triple is unpacked in order: user data, order shortcut list, banner
                    // list.
                    resetUserInfo(first)
                    resetOrder(second)
                    resetBanner(third)
                }
                mPresenter.getOtherData()
                viewModel.getZeroData { zeroInBean -> setZeroInData(zeroInBean) }
            }, onError = {
                multiView?.showErrorView()
            })
        } else {
            multiView?.showContentView()
            userInfoFailed()
            bannerFailed()
            orderBannerFailed()
            navigateFailed()
            goodsListFailed()
        }
    }

    /**
     * 设置用户等级信息
     */
    private fun setUserInfo(userData: UserDataBean?) {
        try {
            // Any level other than 2 falls to the normal-user branch. A null reducePrice leaves
            // the amount blank, e.g. "已为您节省¥". Only the normal branch clears the compound
            // drawables of tv_user_level and tv_save.
            val vipLevel = ConfigUtils.getVipLevel(mContext)
            //2：趣省会员
            if (2 == vipLevel) {
                tv_user_level?.text = "趣省会员"
                iv_header?.setImageResource(R.mipmap.ic_head_normal)
                tv_save?.text = String.format("已为您节省¥%s", userData?.reducePrice ?: "")
                tv_upgrade_vip?.text = "我的特权"
                iv_vip_logo?.setImageResource(R.mipmap.ic_vip_btn)

            } else {
                tv_user_level?.text = "普通用户"
                tv_user_level?.clearDrawable()
                iv_header?.setImageResource(R.mipmap.ic_head_normal)
                tv_save?.text = String.format("升级趣省会员·预计年省¥%s", userData?.reducePrice ?: "")
                tv_save?.clearDrawable()
                tv_upgrade_vip?.text = "立即升级"
                iv_vip_logo?.setImageResource(R.mipmap.ic_normal_btn)
            }
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Fragment-scoped view model, created on first access in switchNetWork.
     */
    private val viewModel by viewModels<MineViewModel>()

    /**
     * Must run before initMyListener, which attaches click listeners through safe calls; if the
     * adapters were still null then, those listeners would be skipped without any error. Each
     * adapter starts empty and is filled later by the reset and bind methods.
     */
    private fun initRecyclerView() {
        //我的顶部快捷入口
        advAdapterTop = NavigateAdapter(
            context, ArrayList(),
            isNeedCount = true
        ).apply {
            setImageWidth(25)
        }
        rv_mine_top?.adapter = advAdapterTop
        //我的导航
        advAdapterCenter = NavigateAdapter(
            context, ArrayList(),
            isNeedCount = true
        )
        rv_mine_center?.adapter = advAdapterCenter
        //我的特权
        privilegeAdapter = NavigateAdapter(
            context, ArrayList(),
            isNeedCount = true
        )
        rv_mine_privilege?.adapter = privilegeAdapter
        //我的三产
        mineWelfareAdapter = MineWelfareAdapter()
        rv_mine_welfare?.adapter = mineWelfareAdapter
        //推荐商品
        recommendAdapter = DetailRecomAdapter()
        rv_recommend?.adapter = recommendAdapter
    }

    /**
     * Starts at 1 for the first page. Refresh resets it to 1 and load-more increments it before
     * requesting, so after two load-mores it is 3. The value 1 marks the only page that gets
     * cached and the first-page case in handleSuccessResult.
     */
    private var page = 1
    private fun initMyListener() {
        refresh_layout?.setOnRefreshListener {
            page = 1
            switchNetWork()
            // finishRefresh runs right after the requests start, not after they finish, so the
            // refresh header closes at once.
            refresh_layout?.finishRefresh()
        }
        refresh_layout?.setOnLoadMoreListener {
            // If this page fails, the counter is not rolled back.
            page++
            mPresenter?.requestGoodsExtension(page)
        }

        // 顶部快捷入口监听
        advAdapterTop?.setOnItemClickListener { adapter, view, position ->
            advClick(adapter, view, position)
        }
        // 中间的菜单导航
        advAdapterCenter?.setOnItemClickListener { adapter, view, position ->
            advClick(adapter, view, position)
        }
        // 我的特权
        privilegeAdapter?.setOnItemClickListener { adapter, view, position ->
            advClick(adapter, view, position)
        }
        // Welfare items go through advClick as well, so this adapter must also hold
        // BannerDataBean.DataBean items or the cast there fails.
        mineWelfareAdapter?.setOnItemClickListener { adapter, view, position ->
            advClick(adapter, view, position)
        }

        // 推荐商品列表点击
        recommendAdapter?.setOnItemClickListener { adapter, view, position ->
            if (AntiShakeUtils.isInvalidClick(view)) return@setOnItemClickListener
            // Item data is cast to GoodsDataBean before navigation.
            JumpUtils.start(mContext, adapter.data[position] as GoodsDataBean)
        }
        // scrollview滑动监听
        nest_scrollview?.setOnScrollChangeListener { _: NestedScrollView?, _: Int, scrollY: Int, _: Int, _: Int ->
            iv_to_top?.setVisibility(if (scrollY > UiUtil.getRealHeight(BaseApplication.getInstance().baseContext)) View.VISIBLE else View.GONE)
        }
        //返回顶部
        iv_to_top?.setOnClickListener { nest_scrollview?.fullScroll(View.FOCUS_UP) }
        // 我的收益
        ll_my_profit?.setOnClickListener {
            // The request code -1 is negative, so no result is delivered back; the call behaves
            // like a plain start.
            mActivity?.startActivityForResult(
                Intent(
                    mActivity,
                    MyEarningsActivity::class.java
                ), -1, null
            )
        }
        // 升级会员
        tv_upgrade_vip?.setOnClickListener {
            // tv_upgrade_vip and iv_vip_logo open the same page.
            mActivity?.startActivityForResult(
                Intent(
                    mActivity,
                    NonVipWebActivity::class.java
                ), -1, null
            )
        }

        // 升级会员
        iv_vip_logo?.setOnClickListener {
            mActivity?.startActivityForResult(
                Intent(
                    mActivity,
                    NonVipWebActivity::class.java
                ), -1, null
            )
        }

        // goodsFrom is set on the bean returned by the adapter, so the stored item itself is
        // changed before the jump.
        zeroAdapter.setOnItemClickListener { adapter, view, position ->
            val data = adapter.getItem(position) as GoodsDataBean?
            data?.goodsFrom = 13
            JumpUtils.start(mActivity, data)
        }
    }

    /**
     * 顶部菜单，中间菜单点击
     */
    private fun advClick(adapter: BaseQuickAdapter<*, *>, view: View, position: Int) {
        // Order matters: the debounce check comes first, then the login check, and only then the
        // cast. A rejected tap never reaches bannerJump.
        if (AntiShakeUtils.isInvalidClick(view)) return
        if (mActivity.shouldLoginFirst()) return
        val navigateBean = adapter.data[position] as BannerDataBean.DataBean
        mActivity.bannerJump(navigateBean)
    }

    /**
     * 用户信息数据加载
     */
    override fun resetUserInfo(userData: UserDataBean?) {
        // Caching happens before binding, so an exception inside bindUserInfoData does not stop
        // the data being saved for the offline path.
        saveCacheData("mine_user_info", userData)
        bindUserInfoData(userData)
    }

    /**
     * Level-dependent text is set first. If userData or its nested objects are null, the name and
     * amount fields receive null, which shows as empty text.
     */
    private fun bindUserInfoData(userData: UserDataBean?) {
        setUserInfo(userData)
        try {
            tv_user_name?.text = userData?.user?.nickName
            tv_amount_withdraw?.text = userData?.account?.balance
            tv_amount_ready?.text = userData?.account?.waitAmount
            tv_amount_total?.text = userData?.account?.receiveAmount
        } catch (e: Exception) {
            LogUtils.e("用户信息展示异常")
        }
    }

    /**
     * 用户信息数据加载失败
     */
    override fun userInfoFailed() {
        // Rebinds the last user data saved by resetUserInfo.
        bindUserInfoData(getCacheData("mine_user_info", UserDataBean::class.java))
    }

    /**
     * 中间菜单数据加载
     */
    override fun resetNavigate(navigateBean: List<BannerDataBean.DataBean>?) {
        // Stored under "mine_navigate_me", which navigateFailed reads back.
        saveCacheData("mine_navigate_me", navigateBean)
        bindNavigateData(navigateBean)
    }

    /**
     * Not cached, so no fallback exists for this section. A null or empty list hides the whole
     * privilege block.
     */
    override fun resetPrivilege(navigateBean: List<BannerDataBean.DataBean>?) {
        try {
            privilegeAdapter?.setNewData(navigateBean)
            layout_mine_privilege?.visibility =
                if (CollectionUtils.isNotEmpty(navigateBean)) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Same pattern as privilege: no cache, and the block is hidden when the list is null or empty.
     */
    override fun resetWelfare(navigateBean: List<BannerDataBean.DataBean>?) {
        try {
            mineWelfareAdapter?.setNewData(navigateBean)
            layout_mine_welfare?.visibility =
                if (CollectionUtils.isNotEmpty(navigateBean)) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * Shared by the online and cached paths. The center block is visible only when the list has at
     * least one item.
     */
    private fun bindNavigateData(navigateBean: List<BannerDataBean.DataBean>?) {
        try {
            advAdapterCenter?.setNewData(navigateBean)
            layout_mine_center?.visibility =
                if (CollectionUtils.isNotEmpty(navigateBean)) View.VISIBLE else View.GONE
        } catch (e: Exception) {
            e.printStackTrace()
        }
    }

    /**
     * 中间菜单数据加载失败
     */
    override fun navigateFailed() {
        bindNavigateData(
            getCacheListData("mine_navigate_me", BannerDataBean.DataBean::class.java)
        )
    }

    /**
     * 顶部订单订单数据加载
     */
    override fun resetOrder(orderBean: List<BannerDataBean.DataBean>?) {
        saveCacheData("mine_mine_order", orderBean)
        bindOrderBanner(orderBean)
    }

    /**
     * Unlike the other bind methods, this one has no try/catch.
     */
    private fun bindOrderBanner(orderBean: List<BannerDataBean.DataBean>?) {
        advAdapterTop?.setNewData(orderBean)
        ll_mine_order?.visibility =
            if (CollectionUtils.isNotEmpty(orderBean)) View.VISIBLE else View.GONE
    }

    /**
     * 顶部订单订单数据加载失败
     */
    override fun orderBannerFailed() {
        // Reads the list saved under "mine_mine_order" by resetOrder.
        bindOrderBanner(
            getCacheListData("mine_mine_order", BannerDataBean.DataBean::class.java)
        )
    }

    /**
     * 运营弹窗
     *
     * @param key 位置
     * @param popup 数据
     */
    override fun showOperateDialog(key: String, popup: AppDialogBean?) {
        // Display is handed to AppDialogUtils; any exception is only logged, so a bad popup cannot
        // break the fragment.
        try {
            AppDialogUtils.setDialogBean(mActivity, key, popup)
        } catch (e: Exception) {
            LogUtils.e(e.toString())
        }
    }

    /**
     * 为你推荐数据加载
     */
    override fun resetListData(goodsList: List<GoodsDataBean>?) {
        // Only page 1 is cached, so the offline fallback shows just the first page. A null list is
        // replaced by an empty one before caching and binding.
        if (page == 1)
            saveCacheData("mine_guest_goods", goodsList ?: ArrayList<GoodsDataBean>())
        bindGoodsListData(goodsList ?: ArrayList())
    }

    private fun bindGoodsListData(goodsBeans: List<GoodsDataBean>?) {
        try {
            // Passes whether this is the first page, together with the adapter and refresh layout,
            // to the shared result handler.
            handleSuccessResult(page == 1, recommendAdapter, refresh_layout, goodsBeans ?: arrayListOf(), null)
        } catch (e: Exception) {
            LogUtils.e("为你推荐商品列表数据展示异常")
        }
    }

    /**
     * 为你推荐数据加载失败
     */
    override fun goodsListFailed() {
        // On page 1 the cached first page is shown. On any later page, load-more is closed with
        // its no-more-data state, and page keeps its incremented value.
        if (page == 1)
            bindGoodsListData(
                getCacheListData("mine_guest_goods", GoodsDataBean::class.java)
            )
        else
            refresh_layout?.finishLoadMoreWithNoMoreData()
    }

    /**
     * 广告banner数据加载
     */
    override fun resetBanner(bannerList: List<BannerDataBean.DataBean>?) {
        saveCacheData("mine_person_banner", bannerList)
        bindBannerData(bannerList)
    }

    /**
     * Only the first two items are used. With one item, iv_one shows it and iv_two is hidden; with
     * three, the third is ignored; with null or an empty list, the whole banner row is hidden.
     * Each click listener captures the list passed in, so it follows the most recent bind.
     */
    private fun bindBannerData(bannerBeans: List<BannerDataBean.DataBean>?) {
        try {
            if (CollectionUtils.isNotEmpty(bannerBeans)) {
                ll_banner?.visibility = View.VISIBLE
                // iv_one has no visibility call here, so it keeps its layout visibility.
                ImageLoader.load(Glide.with(mActivity), bannerBeans?.get(0)?.coverPic, iv_one)
                iv_one?.setOnClickListener {
                    if (mActivity.shouldLoginFirst()) return@setOnClickListener
                    mActivity.bannerJump(bannerBeans?.get(0))
                }
                if ((bannerBeans?.size ?: 0) > 1) {
                    iv_two?.visibility = View.VISIBLE
                    ImageLoader.load(Glide.with(mActivity), bannerBeans?.get(1)?.coverPic, iv_two)
                    iv_two?.setOnClickListener {
                        if (mActivity.shouldLoginFirst()) return@setOnClickListener
                        mActivity.bannerJump(bannerBeans?.get(1))
                    }
                } else iv_two?.visibility = View.GONE
            } else {
                ll_banner?.visibility = View.GONE
            }
        } catch (e: Exception) {
            LogUtils.e(e.toString())
        }
    }

    /**
     * 广告banner数据加载失败
     */
    override fun bannerFailed() {
        // Rebinds the list saved under "mine_person_banner" by resetBanner.
        bindBannerData(
            getCacheListData("mine_person_banner", BannerDataBean.DataBean::class.java)
        )
    }

    /**
     * EventBus消息
     *
     * @param event 消息
     */
    @Subscribe
    fun getCode(event: MessageEvent) {
        // lazyLoadV2 runs onVisible before isFirst is set back to true, so the dialog request
        // happens on the next onVisible, not during this reload. Event 10015 refreshes only the
        // user info through the presenter.
        when (event.mCode) {
            10018, 10021 -> {
                lazyLoadV2()
                isFirst = true
            }
            10015 -> {
                mPresenter?.requestUserInfo()
            }
        }
    }

    override fun onDestroy() {
        // Unregistering here pairs with the guarded register in initStatusView.
        EventBus.getDefault().apply { if (isRegistered(this@MineFragment)) unregister(this@MineFragment) }
        super.onDestroy()
    }

    private var isFirst = true
    /**
     * Runs on each visibility: it sets the light status bar, records the "userCenter" tab visit
     * and logs. The dialog request runs only while isFirst is true.
     */
    override fun onVisible() {
        super.onVisible()
        StatusBarUtil.setLightMode(mContext)
        ClickRecordUtil.bottomGuideRecord(mContext, "userCenter")
        LogUtils.e("MineFragmentOnVisible")
        if (isFirst) {
            isFirst = false
            getDialog()
        }
    }

    /**
     * 获取弹窗位置数据
     */
    private fun getDialog() {
        // The cached popup record supplies the request arguments. When nothing is cached, 0 and
        // empty-string defaults are sent instead.
        val dialogCache =
            getCacheData("mine_dialog", PopupNewVo::class.java)
        mPresenter?.requestOperateDialog(
            dialogCache?.positionSort ?: 0,
            dialogCache?.version ?: "",
            dialogCache?.popupTime ?: "",
            dialogCache?.popupUserLevel ?: 0
        )
    }

    /**
     * A null bean or an empty goodsList hides the section. Before the first inflate, zeroView is
     * null and the hide does nothing.
     */
    fun setZeroInData(zeroInBean: ZeroInBean?) {
        if (zeroInBean?.goodsList.isNullOrEmpty()) {
            zeroView?.visibility = View.GONE
            return
        }
        if (zeroView == null) {
            zeroView = stub_zero?.inflate()
        }
        zeroView?.visibility = View.VISIBLE
        zeroView?.apply {
            // The adapter is reattached and refilled on every call; the more link and countdown
            // are also rebound, overwriting the previous listener.
            findViewById<RecyclerView>(R.id.rv_zero)?.setAdapter(zeroAdapter)
            zeroAdapter.setNewData(zeroInBean?.goodsList)
            findViewById<View>(
                R.id.tv_more
            )?.setOnClickListener {
                ClickRecordUtil.freeGoodsClickRecord(0, 2)
                mActivity.jumpToWebContentActivity("新人0元购", UrlPath.URL_FREE_GOODS)
            }
            val zeroCountdown = findViewById<CountdownView>(
                R.id.cv_zero
            )
            // countdown is in seconds and is turned into milliseconds, e.g. 90 becomes 90000. A
            // null countdown starts the timer at 0.
            mActivity.runOnUiThread {
                zeroCountdown?.start((zeroInBean?.countdown ?: 0) * 1000)
            }
        }
    }
}
