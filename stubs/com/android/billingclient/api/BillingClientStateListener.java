// Stand-in for Play Billing (a billing service, not rebuilt here): the store's answer to a connection.
package com.android.billingclient.api;

public interface BillingClientStateListener {
    void onBillingServiceDisconnected();

    void onBillingSetupFinished(BillingResult billingResult);
}
