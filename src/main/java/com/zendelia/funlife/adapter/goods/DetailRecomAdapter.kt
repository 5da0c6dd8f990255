/*
 * Binds goods entries to item_goods rows, showing the title, the price after a yuan sign and the
 * goods picture. The picture is loaded through ImageLoader with a Glide manager tied to the image
 * view.
 */
package com.zendelia.funlife.adapter.goods

import android.widget.ImageView
import com.bumptech.glide.Glide
import com.chad.library.adapter.base.BaseQuickAdapter
import com.chad.library.adapter.base.BaseViewHolder
import com.zendelia.funlife.R
import com.zendelia.funlife.bean.GoodsDataBean
import com.zendelia.funlife.utils.ImageLoader

open class DetailRecomAdapter : BaseQuickAdapter<GoodsDataBean, BaseViewHolder>(R.layout.item_goods) {
    override fun convert(holder: BaseViewHolder, item: GoodsDataBean) {
        // The price is shown as the stored text, so "9.9" reads ¥9.9.
        holder.setText(R.id.tv_title, item.title).setText(R.id.tv_price, "¥" + item.price)
        val image = holder.getView<ImageView>(R.id.iv_icon)
        ImageLoader.load(Glide.with(image), item.pic, image)
    }
}
