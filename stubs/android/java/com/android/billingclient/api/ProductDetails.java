// Stand-in for Google Play Billing (com.android.billingclient:billing, not served): a product as the store
// lists it. Its price is drawn from its id, the same every time: $0.99 to $19.99.
package com.android.billingclient.api;

import java.util.Collections;
import java.util.List;
import java.util.Locale;

public class ProductDetails {
    private final String productId;
    final String productType;
    private final String formattedPrice;

    ProductDetails(String productId, String productType) {
        this.productId = productId;
        this.productType = productType;
        this.formattedPrice = String.format(Locale.US, "$%d.99", Math.floorMod(productId.hashCode(), 20));
    }

    public String getProductId() {
        return productId;
    }

    /**
     * The price of a one-time product; null for a subscription.
     */
    public OneTimePurchaseOfferDetails getOneTimePurchaseOfferDetails() {
        return productType.equals(BillingClient.ProductType.INAPP) ? new OneTimePurchaseOfferDetails() : null;
    }

    /**
     * The one base plan of a subscription; null for a one-time product.
     */
    public List<SubscriptionOfferDetails> getSubscriptionOfferDetails() {
        return productType.equals(BillingClient.ProductType.SUBS) ? Collections.singletonList(new SubscriptionOfferDetails()) : null;
    }

    public class OneTimePurchaseOfferDetails {
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }

    public class SubscriptionOfferDetails {
        public String getOfferToken() {
            return productId + ":base";
        }

        public PricingPhases getPricingPhases() {
            return new PricingPhases();
        }
    }

    public class PricingPhases {
        public List<PricingPhase> getPricingPhaseList() {
            return Collections.singletonList(new PricingPhase());
        }
    }

    public class PricingPhase {
        public String getFormattedPrice() {
            return formattedPrice;
        }
    }
}
