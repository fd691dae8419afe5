/*
 * Holds the purchase's fields, fixed at construction, plus targetId, which is set afterwards only
 * when the caller supplies one.
 */
package com.zentafen.pay.entity;

/**
 * A Play purchase to have the server check; targetId is the user a subscription is for.
 */
public class PurchaseInfo {
    private final String productId;
    private final String signature;
    private final String originalJson;
    private final String purchaseToken;
    /**
     * Null unless set; only the subscription check sets it.
     */
    private String targetId;

    public PurchaseInfo(String productId, String signature, String originalJson, String purchaseToken) {
        this.productId = productId;
        this.signature = signature;
        this.originalJson = originalJson;
        this.purchaseToken = purchaseToken;
    }

    public String getProductId() {
        return productId;
    }

    public String getOriginalJson() {
        return originalJson;
    }

    public String getTargetId() {
        return targetId;
    }

    public void setTargetId(String targetId) {
        this.targetId = targetId;
    }

    /**
     * The same token serves the server check and the later consume or acknowledge call.
     */
    public String getPurchaseToken() {
        return purchaseToken;
    }
}
