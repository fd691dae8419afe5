/*
 * Keeps the host activity from onAttach and creates and attaches a presenter in onCreate. Both
 * happen before onViewCreated builds the views. The presenter is detached in onDestroy.
 */
package com.zentafen.library.dialog;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * A self-building dialog with a presenter, attached before its views are built.
 */
public abstract class DialogBaseMvpFragment<V extends IBaseView, P extends BasePresenter<V>> extends DialogBaseFragment {
    protected P mPresenter;
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The field is never cleared, so getMyActivity keeps returning this host even after the
        // fragment detaches.
        mActivity = getActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // This cast is unchecked, so the subclass must itself implement V.
        mPresenter.attach((V) this);
    }

    public abstract P createPresenter();

    public FragmentActivity getMyActivity() {
        return mActivity;
    }

    @Override
    public void onDestroy() {
        mPresenter.detach();
        super.onDestroy();
    }
}
