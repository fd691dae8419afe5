// Stand-in for Google Play Billing (com.android.billingclient:billing, not served): the products looked up.
package com.android.billingclient.api;

import java.util.List;

public interface ProductDetailsResponseListener {
    void onProductDetailsResponse(BillingResult billingResult, List<ProductDetails> productDetails);
}
