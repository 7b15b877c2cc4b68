// Stand-in for Play Billing (a billing service, not rebuilt here): a response code.
package com.android.billingclient.api;

public class BillingResult {
    private final int responseCode;

    BillingResult(int responseCode) {
        this.responseCode = responseCode;
    }

    /** The response code, one of BillingClient.BillingResponseCode. */
    public int a() {
        return responseCode;
    }
}
