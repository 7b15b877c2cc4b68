// Stand-in for Play Billing (a billing service, not rebuilt here): a product on sale, read from its JSON.
package com.android.billingclient.api;

import org.json.JSONObject;

public class SkuDetails {
    private final JSONObject json;

    SkuDetails(JSONObject json) {
        this.json = json;
    }

    /** The product id. */
    public String b() {
        return json.optString("productId");
    }
}
