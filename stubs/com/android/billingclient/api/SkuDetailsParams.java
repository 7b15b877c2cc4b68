// Stand-in for Play Billing (a billing service, not rebuilt here): which products to describe.
package com.android.billingclient.api;

import java.util.List;

public class SkuDetailsParams {
    final List<String> skus;

    private SkuDetailsParams(List<String> skus) {
        this.skus = skus;
    }

    public static Builder newBuilder() {
        return new Builder();
    }

    public static class Builder {
        private List<String> skus;

        public void setSkusList(List<String> skus) {
            this.skus = skus;
        }

        /** The product type; this store sells one type only. */
        public void setType(String type) {
        }

        public SkuDetailsParams build() {
            return new SkuDetailsParams(skus);
        }
    }
}
