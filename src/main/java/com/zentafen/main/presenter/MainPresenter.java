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
        if (wef.get() != null) {
            model.updatePushToken("updatePushToken", pushToken, wef.get().getMyActivity(), this);
        }
    }

    public void findCoinsMinutes() {
        if (wef.get() != null) {
            model.findCoinsMinutes("findCoinsMinutes", wef.get().getMyActivity(), this);
        }
    }
}
