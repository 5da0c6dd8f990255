/*
 * Caches objects as JSON in the "cache" SharedPreferences file and reads them back by class or as
 * lists. It also holds list paging and network-status helpers. handleSuccessResult replaces or
 * appends adapter data by page and ends the refresh and load-more states. switchStatus shows
 * either the content or a no-network view and runs the matching callback.
 */
package com.zendelia.funlife.utils

import android.content.Context
import android.view.View
import android.widget.TextView
import com.blankj.utilcode.util.SPUtils
import com.chad.library.adapter.base.BaseQuickAdapter
import com.google.gson.reflect.TypeToken
import com.hjq.gson.factory.GsonFactory
import com.scwang.smart.refresh.layout.SmartRefreshLayout

/**
 * Looked up on every access rather than held in a field.
 */
private val cache get() = SPUtils.getInstance("cache")

fun saveCacheData(key: String, data: Any?) = cache.put(key, GsonFactory.getSingletonGson().toJson(data))

fun <T> getCacheData(key: String, clazz: Class<T>): T? =
    GsonFactory.getSingletonGson().fromJson(cache.getString(key, null), clazz)

fun <T> getCacheListData(key: String, clazz: Class<T>): List<T>? = GsonFactory.getSingletonGson()
    .fromJson(cache.getString(key, null), TypeToken.getParameterized(List::class.java, clazz).type)

fun <T> handleSuccessResult(
    isFirstPage: Boolean,
    adapter: BaseQuickAdapter<T, *>?,
    refreshLayout: SmartRefreshLayout?,
    list: List<T>,
    emptyView: View?
) {
    if (isFirstPage) {
        adapter?.setNewData(list)
    } else {
        // Appends directly to the adapter's list, so a full notify is needed afterwards.
        adapter?.data?.addAll(list)
        adapter?.notifyDataSetChanged()
    }
    refreshLayout?.finishRefresh()
    // Load-more ends as exhausted only when a later page comes back empty: page 3 with zero items
    // shows no more data, while an empty first page can still load more.
    if (isFirstPage || list.isNotEmpty()) refreshLayout?.finishLoadMore() else refreshLayout?.finishLoadMoreWithNoMoreData()
}

fun Context.switchStatus(content: View, noNetView: View, onAvailable: () -> Unit, onUnavailable: () -> Unit) {
    val available = NetUtils.isNetworkAvailable(this)
    content.visibility = if (available) View.VISIBLE else View.GONE
    noNetView.visibility = if (available) View.GONE else View.VISIBLE
    if (available) onAvailable() else onUnavailable()
}

fun TextView.clearDrawable() = setCompoundDrawables(null, null, null, null)
