/*
 * Shows an operate popup from server data. It caches the entry under its key, then opens a dialog
 * with the cover image and a close button. Tapping the image closes the dialog and follows the
 * entry's link through bannerJump. A response without popupNewVo does nothing.
 */
package com.zendelia.funlife.ui.fragment

import android.widget.ImageView
import androidx.appcompat.app.AlertDialog
import com.bumptech.glide.Glide
import com.zendelia.funlife.base.BaseActivity
import com.zendelia.funlife.bean.home.AppDialogBean
import com.zendelia.funlife.utils.ImageLoader
import com.zendelia.funlife.utils.saveCacheData

object AppDialogUtils {
    fun setDialogBean(activity: BaseActivity, key: String, popup: AppDialogBean?) {
        val popupNewVo = popup?.popupNewVo ?: return
        saveCacheData(key, popupNewVo)
        // A minimum height of 600 px keeps the dialog area visible while the picture loads.
        val image = ImageView(activity).apply { minimumHeight = 600 }
        ImageLoader.load(Glide.with(activity), popupNewVo.coverPic, image)
        val dialog = AlertDialog.Builder(activity).setTitle(popupNewVo.title).setView(image)
            .setNegativeButton("关闭", null).show()
        image.setOnClickListener {
            dialog.dismiss()
            activity.bannerJump(popupNewVo)
        }
    }
}
