// Stand-in for Play Billing (a billing service, not rebuilt here): a past purchase, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONObject;

public class PurchaseHistoryRecord {
    private final JSONObject json;

    PurchaseHistoryRecord(JSONObject json) {
        this.json = json;
    }

    /** The original JSON. */
    public String a() {
        return json.toString();
    }

    /** The purchase time in milliseconds. */
    public long b() {
        return json.optLong("purchaseTime");
    }

    /** The purchase token. */
    public String c() {
        return json.optString("purchaseToken");
    }

    /** The product id. */
    public String e() {
        return json.optString("productId");
    }
}
