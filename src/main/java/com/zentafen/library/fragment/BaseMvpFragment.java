/*
 * Ties a presenter to a page's lifetime: it is created and given this page as its view in
 * onCreate, and detached in onDestroy. Data loading comes after the parent has set up the views.
 */
package com.zentafen.library.fragment;

import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * A page with a presenter; it loads its data once its views exist.
 */
public abstract class BaseMvpFragment<V extends IBaseView, P extends BasePresenter<V>> extends NormalBaseFragment {
    protected P mPresenter;

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // The unchecked cast relies on the subclass implementing V.
        mPresenter.attach((V) this);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The parent call first runs initViews on the created view, so loadData runs only after
        // the views are set up.
        loadData();
    }

    public abstract P createPresenter();

    public FragmentActivity getMyActivity() {
        return getActivity();
    }

    @Override
    public void onDestroy() {
        // Detaches before the parent unregisters from the event bus.
        mPresenter.detach();
        super.onDestroy();
    }
}
