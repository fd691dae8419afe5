// Stand-in for Google Play Billing (com.android.billingclient:billing, not served): the Play account's
// purchases, kept in memory, with only the members the app calls. Nobody can pay here, so every purchase
// flow ends unpaid (USER_CANCELED) unless test code sets paid. Products are the ids the app asks for.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class BillingClient {
    /**
     * Set by test code only: purchase flows then end paid.
     */
    public static boolean paid;
    /**
     * The account's purchases not consumed yet, shared by every client as Play shares them.
     */
    private static final List<Purchase> owned = new ArrayList<>();
    private static final Handler main = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    /**
     * Setup always succeeds here and onBillingServiceDisconnected is never called.
     */
    public void startConnection(BillingClientStateListener stateListener) {
        main.post(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    /**
     * Empty here; the client stays usable after it, unlike Play.
     */
    public void endConnection() {
    }

    /**
     * Any product id gets details here, whereas Play answers only for products set up for the app.
     */
    public void queryProductDetailsAsync(QueryProductDetailsParams params, ProductDetailsResponseListener responseListener) {
        List<ProductDetails> details = new ArrayList<>();
        for (QueryProductDetailsParams.Product product : params.products) {
            details.add(new ProductDetails(product.productId, product.productType));
        }
        main.post(() -> responseListener.onProductDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    /**
     * Starts the flow; its end reaches the PurchasesUpdatedListener.
     */
    public BillingResult launchBillingFlow(Activity activity, BillingFlowParams params) {
        ProductDetails details = params.productDetailsParamsList.get(0).productDetails;
        boolean owns = false;
        for (Purchase purchase : owned) {
            owns |= purchase.getProducts().contains(details.getProductId());
        }
        int code = !paid ? BillingResponseCode.USER_CANCELED : owns ? BillingResponseCode.ITEM_ALREADY_OWNED : BillingResponseCode.OK;
        List<Purchase> purchases = null;
        if (code == BillingResponseCode.OK) {
            purchases = Collections.singletonList(new Purchase(details, params.obfuscatedAccountId));
            owned.addAll(purchases);
        }
        List<Purchase> answer = purchases;
        main.post(() -> listener.onPurchasesUpdated(new BillingResult(code), answer));
        return new BillingResult(BillingResponseCode.OK);
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        if (purchase != null) {
            purchase.acknowledged = true;
        }
        main.post(() -> responseListener.onAcknowledgePurchaseResponse(result(purchase)));
    }

    public void consumeAsync(ConsumeParams params, ConsumeResponseListener responseListener) {
        Purchase purchase = find(params.purchaseToken);
        owned.remove(purchase);
        main.post(() -> responseListener.onConsumeResponse(result(purchase), params.purchaseToken));
    }

    public void queryPurchasesAsync(QueryPurchasesParams params, PurchasesResponseListener responseListener) {
        List<Purchase> purchases = new ArrayList<>();
        for (Purchase purchase : owned) {
            if (purchase.productType.equals(params.productType)) {
                purchases.add(purchase);
            }
        }
        main.post(() -> responseListener.onQueryPurchasesResponse(new BillingResult(BillingResponseCode.OK), purchases));
    }

    private static Purchase find(String purchaseToken) {
        for (Purchase purchase : owned) {
            if (purchase.getPurchaseToken().equals(purchaseToken)) {
                return purchase;
            }
        }
        return null;
    }

    private static BillingResult result(Purchase purchase) {
        return new BillingResult(purchase != null ? BillingResponseCode.OK : BillingResponseCode.ITEM_NOT_OWNED);
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public Builder setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder enablePendingPurchases() {
            return this;
        }

        /**
         * No check here; Play's builder throws when no purchases-updated listener was set.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
        int ITEM_NOT_OWNED = 8;
    }

    public interface ProductType {
        String INAPP = "inapp";
        String SUBS = "subs";
    }
}
