/*
 * Binds each banner entry to an item_navigate row by showing its title and loading its cover
 * picture into an icon. The icon's width is set in dp from a value that can be changed. The list
 * passed to the constructor becomes the adapter's data.
 */
package com.zendelia.funlife.adapter

import android.content.Context
import android.widget.ImageView
import com.blankj.utilcode.util.ConvertUtils
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendelia.funlife.R
import com.zendelia.funlife.bean.BannerDataBean
import com.zendelia.funlife.utils.ImageLoader

open class NavigateAdapter(context: Context?, list: List<BannerDataBean.DataBean>, isNeedCount: Boolean) :
    BaseQuickAdapter<BannerDataBean.DataBean, BaseViewHolder>(R.layout.item_navigate) {
    /**
     * Icon width in dp, 40 unless changed, converted to pixels each time a row is bound.
     */
    private var imageWidth = 40

    init {
        setNewData(list)
    }

    /**
     * Takes effect for rows bound afterwards; rows already on screen keep their old width until
     * they are rebound.
     */
    fun setImageWidth(width: Int) {
        imageWidth = width
    }

    override fun convert(holder: BaseViewHolder, item: BannerDataBean.DataBean) {
        holder.setText(R.id.tv_title, item.title)
        val icon = holder.getView<ImageView>(R.id.iv_icon)
        // The width is written straight into the existing layout params before the image loads, so
        // the default 40 gives dp2px(40) pixels, e.g. 120 px at a density of 3.
        icon.layoutParams.width = ConvertUtils.dp2px(imageWidth.toFloat())
        ImageLoader.load(Glide.with(icon), item.coverPic, icon)
    }
}
