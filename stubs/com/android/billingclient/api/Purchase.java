// Stand-in for Play Billing (a billing service, not rebuilt here): a purchase, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONObject;

import java.util.List;

public class Purchase {
    private final JSONObject json;

    Purchase(JSONObject json) {
        this.json = json;
    }

    /** The original JSON. */
    public String a() {
        return json.toString();
    }

    /** The purchase state, one of PurchaseState. */
    public int b() {
        return json.optInt("purchaseState");
    }

    /** The purchase time in milliseconds. */
    public long c() {
        return json.optLong("purchaseTime");
    }

    /** The purchase token. */
    public String d() {
        return json.optString("purchaseToken");
    }

    /** The product id. */
    public String f() {
        return json.optString("productId");
    }

    /** Whether the purchase is acknowledged. */
    public boolean g() {
        return json.optBoolean("acknowledged");
    }

    public interface PurchaseState {
        int PURCHASED = 0;
    }

    public static class PurchasesResult {
        private final List<Purchase> purchases;

        PurchasesResult(List<Purchase> purchases) {
            this.purchases = purchases;
        }

        /** The purchases, or null when the query gave none. */
        public List<Purchase> a() {
            return purchases;
        }
    }
}
