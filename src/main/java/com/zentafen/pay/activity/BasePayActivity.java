/*
 * Runs the purchase flow shared by both store screens. initViews builds the billing client with
 * this activity as the purchase listener and connects it. On a good connection the subclass
 * supplies product ids, queryProducts stores the store's details for them in productMaps, and the
 * subclass then draws rows with addProductView. A tapped row launches the store's flow, whose
 * result arrives in onPurchasesUpdated; each purchase still to be finished goes to the subclass's
 * checkOrder. The owned purchases queried on connect arrive in that same handler, so a purchase
 * left unchecked earlier takes the same path as a new one.
 */
package com.zentafen.pay.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.android.billingclient.api.BillingClient;
import com.android.billingclient.api.BillingClientStateListener;
import com.android.billingclient.api.BillingFlowParams;
import com.android.billingclient.api.BillingResult;
import com.android.billingclient.api.ProductDetails;
import com.android.billingclient.api.Purchase;
import com.android.billingclient.api.PurchasesUpdatedListener;
import com.android.billingclient.api.QueryProductDetailsParams;
import com.android.billingclient.api.QueryPurchasesParams;
import com.zentafen.library.activity.BaseMvpActivity;
import com.zentafen.library.listener.NoDoubleClickListener;
import com.zentafen.library.manager.AppUserManager;
import com.zentafen.library.mvp.view.IBaseView;
import com.zentafen.library.utils.UIHelper;
import com.zentafen.pay.R;
import com.zentafen.pay.entity.PurchaseInfo;
import com.zentafen.pay.presenter.SystemPresenter;
import com.zentafen.pay.utils.Tools;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;

/**
 * A Play store screen: connects to Play Billing, lists the products of the subclass with the
 * store's prices, buys one and has the server check each purchase. Purchases not finished before
 * are checked again on connecting.
 */
public abstract class BasePayActivity extends BaseMvpActivity<IBaseView, SystemPresenter> implements IBaseView,
        PurchasesUpdatedListener {
    /**
     * Keyed by product id, filled on the UI thread by queryProducts, and read by showProducts and
     * by the buy rows; a row can only buy a product that is present here.
     */
    protected final HashMap<String, ProductDetails> productMaps = new HashMap<>();
    /**
     * Built in initViews and closed in onDestroy; subclasses use it to consume or acknowledge a
     * purchase after the server answers.
     */
    protected BillingClient billingClient;
    protected TextView descTv;
    private LinearLayout productsLayout;

    /**
     * A string resource id for the header title.
     */
    protected abstract int getTitleId();

    /**
     * One of the billing library's product types; it decides which products are queried, which
     * owned purchases are checked again, and how onPurchasesUpdated tells a finished purchase from
     * an open one.
     */
    protected abstract String getProductType();

    /**
     * Asks for the products to list, which then go to queryProducts.
     */
    protected abstract void loadProducts();

    /**
     * Lists the products of productMaps with addProductView.
     */
    protected abstract void showProducts();

    /**
     * Receives each paid purchase that is not yet finished; the subclass sends it to the server.
     */
    protected abstract void checkOrder(PurchaseInfo purchaseInfo);

    @Override
    protected boolean onMyCreate(Bundle savedInstanceState) {
        setContentView(R.layout.activity_pay);
        return true;
    }

    @Override
    protected void initViews() {
        ((TextView) findViewById(R.id.header_layout_content_tv)).setText(getTitleId());
        findViewById(R.id.header_layout_right_operate_view).setVisibility(View.GONE);
        descTv = findViewById(R.id.activity_pay_desc_tv);
        productsLayout = findViewById(R.id.activity_pay_products_layout);
        // Pending purchases are enabled, so a purchase can first arrive in a pending state;
        // onPurchasesUpdated skips it until it reports purchased.
        billingClient = BillingClient.newBuilder(this).setListener(this).enablePendingPurchases().build();
        billingClient.startConnection(new BillingClientStateListener() {
            @Override
            public void onBillingSetupFinished(BillingResult billingResult) {
                // Products load, and owned purchases are checked again, only after a successful
                // setup; any other code shows the not-available message and lists nothing.
                if (billingResult.getResponseCode() == BillingClient.BillingResponseCode.OK) {
                    loadProducts();
                    checkOwnedPurchases();
                } else {
                    UIHelper.showToast(R.string.lab_not_pay_info);
                }
            }

            @Override
            public void onBillingServiceDisconnected() {
                // A lost connection shows the same message as a failed setup.
                UIHelper.showToast(R.string.lab_not_pay_info);
            }
        });
    }

    @Override
    protected void initListener() {
    }

    @Override
    public SystemPresenter createPresenter() {
        return new SystemPresenter();
    }

    protected void queryProducts(List<String> productIds) {
        // One query entry per id, each with this screen's product type.
        List<QueryProductDetailsParams.Product> products = new ArrayList<>();
        for (String productId : productIds) {
            products.add(QueryProductDetailsParams.Product.newBuilder().setProductId(productId).setProductType(getProductType()).build());
        }
        billingClient.queryProductDetailsAsync(QueryProductDetailsParams.newBuilder().setProductList(products).build(),
                (billingResult, productDetails) -> runOnUiThread(() -> {
                    for (ProductDetails details : productDetails) {
                        productMaps.put(details.getProductId(), details);
                    }
                    showProducts();
                }));
    }

    /**
     * A row that buys the product, with the offer for a subscription.
     */
    protected void addProductView(CharSequence text, String productId, String offerToken) {
        // Inflated against the products layout for its layout params, but attached only by the
        // addView at the end.
        TextView view = (TextView) getLayoutInflater().inflate(R.layout.other_text_item, productsLayout, false);
        view.setText(text);
        view.setOnClickListener(new NoDoubleClickListener() {
            @Override
            public void onNoDoubleClick(View v) {
                // The details are looked up when the row is tapped; the offer token is null for
                // one-time products and a subscription offer's token otherwise.
                BillingFlowParams.ProductDetailsParams params = BillingFlowParams.ProductDetailsParams.newBuilder()
                        .setProductDetails(productMaps.get(productId)).setOfferToken(offerToken).build();
                // The signed-in user's id is attached to the purchase as its account id.
                billingClient.launchBillingFlow(BasePayActivity.this, BillingFlowParams.newBuilder()
                        .setObfuscatedAccountId(AppUserManager.Instance().getBaseUserInfo().getUserId())
                        .setProductDetailsParamsList(Collections.singletonList(params)).build());
            }
        });
        productsLayout.addView(view);
    }

    @Override
    public void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases) {
        int code = billingResult.getResponseCode();
        if (code == BillingClient.BillingResponseCode.OK) {
            // For OK the list holds either new or queried purchases, and each one is judged on its
            // own.
            for (Purchase purchase : purchases) {
                // A subscription is done once acknowledged; a coin pack only once consumed.
                boolean open = getProductType().equals(BillingClient.ProductType.INAPP) || !purchase.isAcknowledged();
                // Pending purchases fail the state test and wait for a later update. For example,
                // an acknowledged subscription is skipped, while a coin pack goes to checkOrder
                // whenever it shows as purchased.
                if (purchase.getPurchaseState() == Purchase.PurchaseState.PURCHASED && open) {
                    // Only the first product of the purchase is passed on, because each flow here
                    // buys a single product.
                    checkOrder(new PurchaseInfo(purchase.getProducts().get(0), purchase.getSignature(),
                            purchase.getOriginalJson(), purchase.getPurchaseToken()));
                }
            }
        } else if (code == BillingClient.BillingResponseCode.ITEM_ALREADY_OWNED) {
            // Querying owned purchases feeds the earlier, unfinished purchase back into this
            // method with OK.
            checkOwnedPurchases();
        } else if (code == BillingClient.BillingResponseCode.USER_CANCELED) {
            UIHelper.showToast(R.string.lab_play_cancel);
        } else {
            UIHelper.showToast(R.string.lab_play_failed);
            // Other codes are logged as text through the pay Tools helper.
            UIHelper.log(Tools.playServiceConnMsg(code));
        }
    }

    private void checkOwnedPurchases() {
        // Passes this method as the callback, so owned purchases take the same path as new ones;
        // it runs both on connecting and after an already-owned answer.
        billingClient.queryPurchasesAsync(QueryPurchasesParams.newBuilder().setProductType(getProductType()).build(), this::onPurchasesUpdated);
    }

    /**
     * Logs how a Play call ended.
     */
    protected void logBillingResult(BillingResult billingResult) {
        UIHelper.log(Tools.playServiceConnMsg(billingResult.getResponseCode()));
    }

    @Override
    protected void onDestroy() {
        // The connection is closed together with the activity.
        billingClient.endConnection();
        super.onDestroy();
    }
}
