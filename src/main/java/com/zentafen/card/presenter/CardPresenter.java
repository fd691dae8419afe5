/*
 * Forwards each request to CardModel under a fixed tag that names it. The presenter passes itself
 * as the ResultCallBack, so every answer comes back here.
 */
package com.zentafen.card.presenter;

import com.zentafen.card.model.CardModel;
import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;

/**
 * Sends the card tab's and the say-hi screen's requests through CardModel.
 */
public class CardPresenter extends BasePresenter<IBaseView> {
    private final CardModel model = new CardModel();

    public void recommendCards(boolean show) {
        // A request goes out only while the view is still held; once viewRef is cleared, the call
        // is dropped without notice.
        if (viewRef.get() != null) {
            model.recommendCards("recommendCards", viewRef.get().getMyActivity(), show, this);
        }
    }

    public void findUserDetail(String userId, boolean show) {
        if (viewRef.get() != null) {
            model.findUserDetail("findUserDetail", userId, viewRef.get().getMyActivity(), show, this);
        }
    }

    public void sayHi(String userId, boolean show) {
        if (viewRef.get() != null) {
            model.sayHi("sayHi", userId, viewRef.get().getMyActivity(), show, this);
        }
    }
}
