/*
 * Reuses DetailRecomAdapter's goods row binding unchanged under its own type.
 */
package com.zendelia.funlife.adapter.home

import com.zendelia.funlife.adapter.goods.DetailRecomAdapter

class ZeroGoodsAdapter : DetailRecomAdapter()
