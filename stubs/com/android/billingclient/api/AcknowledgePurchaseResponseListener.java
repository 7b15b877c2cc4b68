// Stand-in for Play Billing (a billing service, not rebuilt here): the store's answer to the app.
package com.android.billingclient.api;

public interface AcknowledgePurchaseResponseListener {
    void onAcknowledgePurchaseResponse(BillingResult billingResult);
}
