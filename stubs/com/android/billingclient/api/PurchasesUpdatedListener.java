// Stand-in for Play Billing (a billing service, not rebuilt here): the store's answer to the app.
package com.android.billingclient.api;

import java.util.List;

public interface PurchasesUpdatedListener {
    void onPurchasesUpdated(BillingResult billingResult, List<Purchase> purchases);
}
