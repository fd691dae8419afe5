// Stand-in for Google Play Billing (com.android.billingclient:billing, not served): the code a billing call answers.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    public int getResponseCode() {
        return responseCode;
    }
}
