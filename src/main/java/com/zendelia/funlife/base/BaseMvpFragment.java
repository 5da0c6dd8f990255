/*
 * Base fragment for a view-presenter pair that wraps each layout in a MultiStatusView and loads
 * data lazily. onAttach takes the host as a BaseActivity, creates the presenter and hands it this
 * fragment as its view. onCreateView nests the subclass layout inside the status view. Whenever
 * the fragment becomes visible, by resuming or by being unhidden, show runs lazyLoadV2 once per
 * instance and onVisible every time.
 */
package com.zendelia.funlife.base;

import android.content.Context;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import androidx.fragment.app.Fragment;
import com.zendelia.funlife.ui.widget.LoadingWindow;
import com.zendelia.funlife.ui.widget.status_view.MultiStatusView;

public abstract class BaseMvpFragment<V extends BaseView, P extends BasePresenter<V>> extends Fragment {
    protected BaseActivity mActivity;
    protected P mPresenter;
    protected MultiStatusView multiView;
    private LoadingWindow loadingWindow;
    private boolean loaded;

    @Override
    @SuppressWarnings("unchecked")
    public void onAttach(Context context) {
        super.onAttach(context);
        // The cast throws unless the host activity extends BaseActivity.
        mActivity = (BaseActivity) context;
        loadingWindow = new LoadingWindow(context);
        mPresenter = createPresenter();
        // The subclass must itself implement V; the cast is unchecked, so a mismatch surfaces only
        // when the presenter calls the view.
        mPresenter.setView((V) this);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        multiView = new MultiStatusView(inflater.getContext());
        // The content is added after MultiStatusView's loading and error children, which makes it
        // child index 2, the index showContentView reads.
        multiView.addView(inflater.inflate(getLayoutResId(), multiView, false));
        return multiView;
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        initStatusView();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Hidden fragments in a show/hide set also resume, so they wait until unhidden.
        if (!isHidden()) show();
    }

    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        if (!hidden) show();
    }

    private void show() {
        // The flag lasts as long as the fragment instance, so lazyLoadV2 runs on the first
        // visibility only.
        if (!loaded) {
            loaded = true;
            lazyLoadV2();
        }
        onVisible();
    }

    public LoadingWindow getLoadingWindow() {
        return loadingWindow;
    }

    protected abstract int getLayoutResId();

    protected abstract P createPresenter();

    protected void initStatusView() {}

    protected void lazyLoadV2() {}

    protected void onVisible() {}

    protected void initData() {}

    protected void initListener() {}
}
