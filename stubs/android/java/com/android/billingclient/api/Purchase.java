// Stand-in for Google Play Billing (com.android.billingclient:billing, not served): one purchase of the
// account, with the JSON Play would sign and send.
package com.android.billingclient.api;

import com.google.gson.JsonObject;

import java.util.Collections;
import java.util.List;
import java.util.UUID;

public class Purchase {
    final String productType;
    boolean acknowledged;
    private final String productId;
    private final String purchaseToken = UUID.randomUUID().toString();
    private final String originalJson;

    Purchase(ProductDetails details, String obfuscatedAccountId) {
        productId = details.getProductId();
        productType = details.productType;
        JsonObject json = new JsonObject();
        json.addProperty("orderId", "GPA." + UUID.randomUUID());
        json.addProperty("productId", productId);
        json.addProperty("purchaseTime", System.currentTimeMillis());
        json.addProperty("purchaseState", 0);
        json.addProperty("purchaseToken", purchaseToken);
        json.addProperty("obfuscatedAccountId", obfuscatedAccountId);
        originalJson = json.toString();
    }

    public int getPurchaseState() {
        return PurchaseState.PURCHASED;
    }

    public boolean isAcknowledged() {
        return acknowledged;
    }

    public List<String> getProducts() {
        return Collections.singletonList(productId);
    }

    /**
     * Play signs the JSON with the app's key, which nobody has here.
     */
    public String getSignature() {
        return "";
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getPurchaseToken() {
        return purchaseToken;
    }

    public interface PurchaseState {
        int PURCHASED = 1;
    }
}
