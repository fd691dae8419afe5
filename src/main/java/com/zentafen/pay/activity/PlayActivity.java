/*
 * Sells VIP subscriptions. Product ids and month counts come from two resource arrays that share
 * one index, and each product the store returned is shown with its first offer and that offer's
 * first price phase. A purchase goes to a subscription check. A confirmed one is acknowledged,
 * marks the cached user as VIP, records an analytics event and closes the screen.
 */
package com.zentafen.pay.activity;

import android.os.Bundle;

import com.alibaba.android.arouter.facade.annotation.Route;
import com.android.billingclient.api.AcknowledgePurchaseParams;
import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.ProductDetails;
import com.zentafen.library.entity.BaseUserInfo;
import com.zentafen.library.entity.Result;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.entity.UpgradeInfo;
import com.zentafen.pay.utils.Tools;

import java.util.Arrays;
import java.util.HashMap;

/**
 * The VIP upgrade: the privilege at the extra "index", and the subscription plans at the store's
 * prices. A subscription the server confirmed makes the user VIP and logs the extra "eventName";
 * the extras map's "targetId" goes with the check.
 */
@Route(path = "/pay/PlayActivity")
public class PlayActivity extends BasePayActivity {

    @Override
    protected int getTitleId() {
        return R.string.lab_upgrade_vip;
    }

    @Override
    protected String getProductType() {
        return BillingClient.ProductType.SUBS;
    }

    @Override
    protected void initViews() {
        super.initViews();
        String[] privileges = getResources().getStringArray(R.array.vip_privileges);
        // The index is capped at the last privilege: with five entries, an index of 7 shows entry
        // 4, and a missing extra shows entry 0.
        descTv.setText(privileges[Math.min(getIntent().getIntExtra("index", 0), privileges.length - 1)]);
    }

    @Override
    protected void loadProducts() {
        // The store is queried straight from resources, with no server request.
        queryProducts(Arrays.asList(getResources().getStringArray(R.array.vip_sub_skus)));
    }

    @Override
    protected void showProducts() {
        String[] productIds = getResources().getStringArray(R.array.vip_sub_skus);
        // months[i] belongs to productIds[i], so the two arrays must keep the same length and
        // order.
        int[] months = getResources().getIntArray(R.array.vip_sub_months);
        for (int i = 0; i < productIds.length; i++) {
            ProductDetails details = productMaps.get(productIds[i]);
            if (details != null) {
                // Takes the first offer, and below its first pricing phase; if an introductory
                // phase comes first, that introductory price is the one shown.
                ProductDetails.SubscriptionOfferDetails offer = details.getSubscriptionOfferDetails().get(0);
                // The plural form is chosen by the month count; for example, 1 gives the singular
                // form and 12 the plural, with the count filled in.
                UpgradeInfo plan = new UpgradeInfo(months[i], getResources().getQuantityString(R.plurals.lab_vip_months, months[i], months[i]),
                        productIds[i], offer.getOfferToken(), offer.getPricingPhases().getPricingPhaseList().get(0).getFormattedPrice());
                // The plan's tag is the product id and its offer is the token handed to the
                // purchase flow.
                addProductView(getString(R.string.lab_vip_plan, plan.getMonthTxt(), plan.getPrice()), plan.getTag(), plan.getOffer());
            }
        }
    }

    @Override
    @SuppressWarnings("unchecked")
    protected void checkOrder(PurchaseInfo purchaseInfo) {
        // The extras map may be absent; then no target id is set and the check is sent without
        // one.
        HashMap<String, String> extras = (HashMap<String, String>) getIntent().getSerializableExtra("extras");
        if (extras != null) {
            purchaseInfo.setTargetId(extras.get("targetId"));
        }
        mPresenter.subOrderCheck(purchaseInfo, true);
    }

    @Override
    public void findDataCallBack(Result result, Object obj) {
        // Every success is treated as a subscription check, since that is the only request this
        // screen sends.
        if (result.isSuccess() && result.getCode() == 200) {
            PurchaseInfo purchaseInfo = (PurchaseInfo) obj;
            // Acknowledged only after the server confirmed it; the billing result is only logged.
            billingClient.acknowledgePurchase(AcknowledgePurchaseParams.newBuilder().setPurchaseToken(purchaseInfo.getPurchaseToken()).build(),
                    this::logBillingResult);
            BaseUserInfo userInfo = AppUserManager.Instance().getBaseUserInfo();
            // The cached user is marked VIP locally and saved, without reloading from the server.
            userInfo.setVipFlag(true);
            AppUserManager.Instance().setUserInfo(userInfo);
            Bundle bundle = new Bundle();
            bundle.putString("goodsType", purchaseInfo.getProductId());
            // The event name comes from the caller's extra, with the bought product id sent as
            // goodsType.
            Tools.statisticsEvent(getIntent().getStringExtra("eventName"), bundle);
            UIHelper.showToast(R.string.lab_upgrade_success);
            // The screen closes after the first confirmed purchase.
            finish();
        } else {
            UIHelper.showToast(result, R.string.network_request_failed);
        }
    }
}
