/*
 * Refresh layout that exposes SmartRefreshLayout's protected refresh-enabled flag through a public
 * getter.
 */
package com.zendelia.funlife.ui.widget;

import android.content.Context;
import android.util.AttributeSet;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;

public class FunRefreshLayout extends SmartRefreshLayout {
    public FunRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public boolean isEnableRefresh() {
        return mEnableRefresh;
    }
}
