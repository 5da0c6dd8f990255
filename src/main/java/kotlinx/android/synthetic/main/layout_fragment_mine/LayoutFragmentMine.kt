/*
 * Gives a Fragment typed shortcuts to the views of the mine-screen layout, with one extension
 * property per view id. Each getter calls findViewById on the fragment's current root view on
 * every read. Nothing is cached, so a view that has been replaced in the hierarchy is found
 * afresh. Every property is nullable. It yields null while the fragment has no view, either before
 * the view is created or after it is destroyed. It also yields null when the current layout has no
 * view with that id.
 */
package kotlinx.android.synthetic.main.layout_fragment_mine

import android.view.ViewStub
import android.widget.FrameLayout
import android.widget.ImageView
import android.widget.LinearLayout
import android.widget.TextView
import androidx.core.widget.NestedScrollView
import androidx.fragment.app.Fragment
import androidx.recyclerview.widget.RecyclerView
import com.zendelia.funlife.R
import com.zendelia.funlife.ui.widget.FunRefreshLayout

/**
 * The type argument fixes each property's type without a runtime check here, so a view of a
 * different class makes the read throw ClassCastException.
 */
val Fragment.refresh_layout get() = view?.findViewById<FunRefreshLayout>(R.id.refresh_layout)
val Fragment.nest_scrollview get() = view?.findViewById<NestedScrollView>(R.id.nest_scrollview)
val Fragment.iv_header get() = view?.findViewById<ImageView>(R.id.iv_header)
val Fragment.tv_user_name get() = view?.findViewById<TextView>(R.id.tv_user_name)
val Fragment.tv_user_level get() = view?.findViewById<TextView>(R.id.tv_user_level)
val Fragment.tv_save get() = view?.findViewById<TextView>(R.id.tv_save)
val Fragment.tv_upgrade_vip get() = view?.findViewById<TextView>(R.id.tv_upgrade_vip)
val Fragment.iv_vip_logo get() = view?.findViewById<ImageView>(R.id.iv_vip_logo)
val Fragment.ll_my_profit get() = view?.findViewById<LinearLayout>(R.id.ll_my_profit)
val Fragment.tv_amount_withdraw get() = view?.findViewById<TextView>(R.id.tv_amount_withdraw)
val Fragment.tv_amount_ready get() = view?.findViewById<TextView>(R.id.tv_amount_ready)
val Fragment.tv_amount_total get() = view?.findViewById<TextView>(R.id.tv_amount_total)
val Fragment.ll_mine_order get() = view?.findViewById<FrameLayout>(R.id.ll_mine_order)
val Fragment.rv_mine_top get() = view?.findViewById<RecyclerView>(R.id.rv_mine_top)
val Fragment.ll_banner get() = view?.findViewById<LinearLayout>(R.id.ll_banner)
val Fragment.iv_one get() = view?.findViewById<ImageView>(R.id.iv_one)
val Fragment.iv_two get() = view?.findViewById<ImageView>(R.id.iv_two)
val Fragment.layout_mine_center get() = view?.findViewById<FrameLayout>(R.id.layout_mine_center)
val Fragment.rv_mine_center get() = view?.findViewById<RecyclerView>(R.id.rv_mine_center)
val Fragment.layout_mine_privilege get() = view?.findViewById<FrameLayout>(R.id.layout_mine_privilege)
val Fragment.rv_mine_privilege get() = view?.findViewById<RecyclerView>(R.id.rv_mine_privilege)
val Fragment.layout_mine_welfare get() = view?.findViewById<FrameLayout>(R.id.layout_mine_welfare)
val Fragment.rv_mine_welfare get() = view?.findViewById<RecyclerView>(R.id.rv_mine_welfare)
/**
 * A ViewStub can only be found until it is inflated, because inflating removes the stub from the
 * hierarchy; after that this property yields null.
 */
val Fragment.stub_zero get() = view?.findViewById<ViewStub>(R.id.stub_zero)
val Fragment.rv_recommend get() = view?.findViewById<RecyclerView>(R.id.rv_recommend)
val Fragment.iv_to_top get() = view?.findViewById<TextView>(R.id.iv_to_top)
