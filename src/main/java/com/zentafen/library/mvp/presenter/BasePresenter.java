package com.zentafen.library.mvp.presenter;

import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.mvp.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * Holds its view weakly; answers reach the view while it is attached.
 */
public class BasePresenter<V extends IBaseView> implements ResultCallBack {
    protected WeakReference<V> wef = new WeakReference<>(null);

    public void attach(V view) {
        wef = new WeakReference<>(view);
    }

    public void detach() {
        wef.clear();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        V view = wef.get();
        if (view != null) {
            view.findDataCallBack(result, obj);
        }
    }
}
