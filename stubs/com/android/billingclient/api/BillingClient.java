// Stand-in for Play Billing's BillingClient (a billing service, not rebuilt here): a store that holds no purchase
// until a test gives it one with addPurchase; main code never does, so every answer is unpaid. Like a real service,
// it answers a while later, on the main looper.
package com.android.billingclient.api;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import org.json.JSONObject;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class BillingClient {
    private static final String TYPE = "inapp";
    private static final long ANSWER_DELAY_MS = 100;
    private static final List<Map<String, Object>> held = new ArrayList<>();
    private final Handler handler = new Handler(Looper.getMainLooper());
    private final PurchasesUpdatedListener listener;

    private BillingClient(PurchasesUpdatedListener listener) {
        this.listener = listener;
    }

    /** Test hook: the store holds a purchase of the SKU from now on. */
    public static void addPurchase(String sku, boolean acknowledged) {
        Map<String, Object> purchase = new HashMap<>();
        purchase.put("productId", sku);
        purchase.put("purchaseToken", "token" + held.size());
        purchase.put("purchaseTime", System.currentTimeMillis());
        purchase.put("purchaseState", Purchase.PurchaseState.PURCHASED);
        purchase.put("acknowledged", acknowledged);
        held.add(purchase);
    }

    /** Test hook: the store holds nothing. */
    public static void clearPurchases() {
        held.clear();
    }

    public static Builder newBuilder(Context context) {
        return new Builder();
    }

    public void startConnection(BillingClientStateListener stateListener) {
        answer(() -> stateListener.onBillingSetupFinished(new BillingResult(BillingResponseCode.OK)));
    }

    public Purchase.PurchasesResult queryPurchases(String type) {
        if (!TYPE.equals(type)) return new Purchase.PurchasesResult(null);
        List<Purchase> purchases = new ArrayList<>();
        for (Map<String, Object> purchase : held) purchases.add(new Purchase(new JSONObject(purchase)));
        return new Purchase.PurchasesResult(purchases);
    }

    public void queryPurchaseHistoryAsync(String type, PurchaseHistoryResponseListener historyListener) {
        List<PurchaseHistoryRecord> records = TYPE.equals(type) ? new ArrayList<>() : null;
        if (records != null) {
            for (Map<String, Object> purchase : held) records.add(new PurchaseHistoryRecord(new JSONObject(purchase)));
        }
        answer(() -> historyListener.onPurchaseHistoryResponse(new BillingResult(BillingResponseCode.OK), records));
    }

    public void querySkuDetailsAsync(SkuDetailsParams params, SkuDetailsResponseListener detailsListener) {
        List<SkuDetails> details = new ArrayList<>();
        for (String sku : params.skus) {
            Map<String, Object> product = new HashMap<>();
            product.put("productId", sku);
            product.put("type", TYPE);
            details.add(new SkuDetails(new JSONObject(product)));
        }
        answer(() -> detailsListener.onSkuDetailsResponse(new BillingResult(BillingResponseCode.OK), details));
    }

    public void launchBillingFlow(Activity activity, BillingFlowParams params) {
        // With no held purchase of the product, the flow answers USER_CANCELED at once without
        // showing anything, whereas Play Billing shows its purchase screen and lets the user
        // decide.
        int code = BillingResponseCode.USER_CANCELED;
        List<Purchase> purchases = new ArrayList<>();
        for (Map<String, Object> purchase : held) {
            if (!purchase.get("productId").equals(params.skuDetails.b())) continue;
            if (Boolean.TRUE.equals(purchase.get("acknowledged"))) {
                code = BillingResponseCode.ITEM_ALREADY_OWNED;
            } else {
                code = BillingResponseCode.OK;
                purchases.add(new Purchase(new JSONObject(purchase)));
            }
        }
        BillingResult result = new BillingResult(code);
        answer(() -> listener.onPurchasesUpdated(result, purchases.isEmpty() ? null : purchases));
    }

    public void acknowledgePurchase(AcknowledgePurchaseParams params, AcknowledgePurchaseResponseListener ackListener) {
        for (Map<String, Object> purchase : held) {
            if (purchase.get("purchaseToken").equals(params.purchaseToken)) purchase.put("acknowledged", true);
        }
        answer(() -> ackListener.onAcknowledgePurchaseResponse(new BillingResult(BillingResponseCode.OK)));
    }

    private void answer(Runnable answer) {
        handler.postDelayed(answer, ANSWER_DELAY_MS);
    }

    public interface BillingResponseCode {
        int OK = 0;
        int USER_CANCELED = 1;
        int ITEM_ALREADY_OWNED = 7;
    }

    public static class Builder {
        private PurchasesUpdatedListener listener;

        public void setListener(PurchasesUpdatedListener listener) {
            this.listener = listener;
        }

        /** The store holds no pending purchases; nothing to enable. */
        public void enablePendingPurchases() {
        }

        /**
         * Builds whether or not a listener was set or enablePendingPurchases was called, unlike
         * Play Billing, whose build throws when either is missing.
         */
        public BillingClient build() {
            return new BillingClient(listener);
        }
    }
}
