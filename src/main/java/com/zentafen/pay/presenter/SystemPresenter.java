package com.zentafen.pay.presenter;

import com.zentafen.library.mvp.presenter.BasePresenter;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.model.SystemModel;

/**
 * The pay requests: the coin products and the checks of Play orders, each tagged with its name.
 */
public class SystemPresenter extends BasePresenter<IBaseView> {

    private final SystemModel model = new SystemModel();

    public void inappOrderCheck(PurchaseInfo purchaseInfo, boolean showLoading) {
        if (wef.get() != null) {
            model.inappOrderCheck("inappOrderCheck", purchaseInfo, wef.get().getMyActivity(), showLoading, this);
        }
    }

    public void subOrderCheck(PurchaseInfo purchaseInfo, boolean showLoading) {
        if (wef.get() != null) {
            model.subOrderCheck("subOrderCheck", purchaseInfo, wef.get().getMyActivity(), showLoading, this);
        }
    }

    public void findCoinsProducts() {
        if (wef.get() != null) {
            model.findCoinsProducts("findCoinsProducts", wef.get().getMyActivity(), this);
        }
    }
}
