/*
 * Each method sends its request only while the view is still held, passing the view's activity and
 * this presenter as the callback. The tag string given to the model is what the views later
 * compare in findDataCallBack.
 */
package com.zentafen.pay.presenter;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.model.SystemModel;

/**
 * The pay requests: the coin products and the checks of Play orders, each tagged with its name.
 */
public class SystemPresenter extends BasePresenter<IBaseView> {

    /**
     * One model per presenter, shared by all three requests.
     */
    private final SystemModel model = new SystemModel();

    public void inappOrderCheck(PurchaseInfo purchaseInfo, boolean showLoading) {
        // When the view reference has been cleared, the request is dropped and no callback
        // follows.
        if (viewRef.get() != null) {
            model.inappOrderCheck("inappOrderCheck", purchaseInfo, viewRef.get().getMyActivity(), showLoading, this);
        }
    }

    public void subOrderCheck(PurchaseInfo purchaseInfo, boolean showLoading) {
        if (viewRef.get() != null) {
            model.subOrderCheck("subOrderCheck", purchaseInfo, viewRef.get().getMyActivity(), showLoading, this);
        }
    }

    public void findCoinsProducts() {
        if (viewRef.get() != null) {
            model.findCoinsProducts("findCoinsProducts", viewRef.get().getMyActivity(), this);
        }
    }
}
