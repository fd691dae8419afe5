/*
 * Forwards the main screen's two requests to MainModel with fixed tags, passing itself as the
 * callback.
 */
package com.zentafen.main.presenter;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.main.model.MainModel;

/**
 * The main screen's requests, each answered under its tag.
 */
public class MainPresenter extends BasePresenter<IBaseView> {
    private final MainModel model = new MainModel();

    public void updatePushToken(String pushToken) {
        // The request needs the view's activity, so nothing is sent once the view has been
        // released.
        if (viewRef.get() != null) {
            model.updatePushToken("updatePushToken", pushToken, viewRef.get().getMyActivity(), this);
        }
    }

    public void findCoinsMinutes() {
        if (viewRef.get() != null) {
            model.findCoinsMinutes("findCoinsMinutes", viewRef.get().getMyActivity(), this);
        }
    }
}
