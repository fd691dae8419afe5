/*
 * Ties a presenter to a dialog for its lifetime: the host activity is kept at attach time, the
 * presenter is created and given this dialog as its view in onCreate, and it is detached in
 * onDestroy. Subclasses supply the presenter and must implement the view type V.
 */
package com.zentafen.library.fragment;

import android.content.Context;
import android.os.Bundle;

import androidx.fragment.app.FragmentActivity;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * A dialog with a presenter, attached when the dialog is created.
 */
public abstract class BaseMvpDialog<V extends IBaseView, P extends BasePresenter<V>> extends NormalBaseDialog {
    protected P mPresenter;
    protected FragmentActivity mActivity;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        mActivity = getActivity();
    }

    @Override
    @SuppressWarnings("unchecked")
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mPresenter = createPresenter();
        // The unchecked cast relies on the subclass implementing V; it is not checked at this
        // point.
        mPresenter.attach((V) this);
    }

    public abstract P createPresenter();

    public FragmentActivity getMyActivity() {
        return mActivity;
    }

    @Override
    public void onDestroy() {
        // Detaches before the parent's teardown, so the presenter stops addressing this view
        // before the dialog is gone.
        mPresenter.detach();
        super.onDestroy();
    }
}
