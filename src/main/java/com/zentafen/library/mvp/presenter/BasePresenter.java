package com.zentafen.library.mvp.presenter;

import com.zentafen.library.entity.Result;
import com.zentafen.library.mvp.model.ResultCallBack;
import com.zentafen.library.mvp.view.IBaseView;

import java.lang.ref.WeakReference;

/**
 * Answers reach the view while it is attached. The presenter also holds the view strongly, so a
 * view that only its pending request reaches lives until the answer.
 */
public class BasePresenter<V extends IBaseView> implements ResultCallBack {
    protected WeakReference<V> viewRef = new WeakReference<>(null);
    private V view;

    public void attach(V view) {
        this.view = view;
        viewRef = new WeakReference<>(view);
    }

    public void detach() {
        view = null;
        viewRef.clear();
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        V view = viewRef.get();
        if (view != null) {
            view.findDataCallBack(result, obj);
        }
    }
}
