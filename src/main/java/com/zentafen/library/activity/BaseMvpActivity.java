/*
 * Creates and attaches the presenter before the base onCreate runs the build hooks, so those hooks
 * can use mPresenter. It detaches the presenter before the base teardown runs.
 */
package com.zentafen.library.activity;

import android.os.Bundle;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * A screen with a presenter, attached before the screen builds its views.
 */
public abstract class BaseMvpActivity<V extends IBaseView, P extends BasePresenter<V>> extends BaseActivity {
    protected P mPresenter;

    @Override
    @SuppressWarnings("unchecked")
    protected void onCreate(Bundle savedInstanceState) {
        mPresenter = createPresenter();
        // This cast is unchecked, so the subclass must itself implement V.
        mPresenter.attach((V) this);
        super.onCreate(savedInstanceState);
    }

    public abstract P createPresenter();

    @Override
    protected void onDestroy() {
        mPresenter.detach();
        super.onDestroy();
    }
}
