/*
 * Sells coin packs as one-time products. The pack list comes from the server first and is sorted,
 * and only its ids are queried from the store, so the shop shows packs known to both, in the
 * sorted order. The server's check result consumes the pack and carries the new balance. That
 * balance is stored in the user manager, shown in the description text and posted on the event
 * bus.
 */
package com.zentafen.pay.activity;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ConsumeParams;
import com.android.billingclient.api.ProductDetails;
import com.google.gson.Gson;
import com.google.gson.reflect.TypeToken;
import com.zentafen.library.entity.Result;
import com.zentafen.library.event.RefreshCallEvent;
import com.zentafen.library.event.UserCoinsMinutes;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.manager.EventBusManager;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.entity.CoinsProductInfo;
import com.zentafen.pay.entity.PurchaseInfo;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

/**
 * The coin shop: the server's coin packs, highest sort first, at the store's prices. A pack the
 * server confirmed is consumed, so it can be bought again.
 */
@Route(path = "/pay/BuyCoinsActivity")
public class BuyCoinsActivity extends BasePayActivity {
    /**
     * Empty until the server answers; the order of this list is the order the rows are drawn in.
     */
    private List<CoinsProductInfo> coinsProducts = new ArrayList<>();

    @Override
    protected int getTitleId() {
        return R.string.lab_buy_coins;
    }

    @Override
    protected String getProductType() {
        return BillingClient.ProductType.INAPP;
    }

    @Override
    protected void initViews() {
        super.initViews();
        UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
        // Shows the cached balance, or 0 when no coin data is cached yet.
        descTv.setText(getString(R.string.lab_coins_balance, coinsMinutes != null ? coinsMinutes.getCoins() : 0));
    }

    @Override
    protected void loadProducts() {
        mPresenter.findCoinsProducts();
    }

    @Override
    protected void showProducts() {
        // Walks the server list, not the map, so rows follow the sorted order and a pack the store
        // did not return is left out.
        for (CoinsProductInfo info : coinsProducts) {
            ProductDetails details = productMaps.get(info.getProductId());
            if (details != null) {
                // One-time packs have no offer token, so null is passed.
                addProductView(getString(R.string.lab_coins_product, info.getCoins(), info.getAwardCoins(),
                        details.getOneTimePurchaseOfferDetails().getFormattedPrice()), info.getProductId(), null);
            }
        }
    }

    @Override
    protected void checkOrder(PurchaseInfo purchaseInfo) {
        // The true flag is the presenter's showLoading.
        mPresenter.inappOrderCheck(purchaseInfo, true);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Any failure shows the server's message or the generic network text and leaves the
        // purchase unconsumed, so it is checked again the next time owned purchases are queried.
        if (!result.isSuccess() || result.getCode() != 200) {
            UIHelper.showToast(result, R.string.network_request_failed);
        } else if ("findCoinsProducts".equals(result.getTag())) {
            coinsProducts = new Gson().fromJson(result.getData(), new TypeToken<List<CoinsProductInfo>>() {
            }.getType());
            // Sorted by the info class's own ordering.
            Collections.sort(coinsProducts);
            List<String> productIds = new ArrayList<>();
            for (CoinsProductInfo info : coinsProducts) {
                productIds.add(info.getProductId());
            }
            queryProducts(productIds);
        } else if ("inappOrderCheck".equals(result.getTag())) {
            // obj is the PurchaseInfo the check was sent with; the pack is consumed only after the
            // server confirmed it, and the consume result is only logged.
            billingClient.consumeAsync(ConsumeParams.newBuilder().setPurchaseToken(((PurchaseInfo) obj).getPurchaseToken()).build(),
                    (billingResult, purchaseToken) -> logBillingResult(billingResult));
            // The check's data is read as the refresh event, and its balance becomes the new coin
            // count.
            RefreshCallEvent refreshCallEvent = new Gson().fromJson(result.getData(), RefreshCallEvent.class);
            UserCoinsMinutes coinsMinutes = AppUserManager.Instance().getMyCoinsMinutes();
            // Creates a new record when none is cached, so the new balance is still saved.
            coinsMinutes = coinsMinutes != null ? coinsMinutes : new UserCoinsMinutes();
            coinsMinutes.setCoins(refreshCallEvent.getBalance());
            AppUserManager.Instance().refreshMyCoinsMinutes(coinsMinutes);
            descTv.setText(getString(R.string.lab_coins_balance, refreshCallEvent.getBalance()));
            // Posts the same event object that was just read, balance included.
            EventBusManager.Instance().post(refreshCallEvent);
        }
    }
}
