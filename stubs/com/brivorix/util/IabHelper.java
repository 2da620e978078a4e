// Stand-in for the in-app billing helper: billing is not rebuilt here. It answers unpaid: setup
// succeeds, the inventory holds no purchase and a price for each SKU asked about, and a purchase
// flow ends in a failure result. Only test code calls setPaidForTests, which makes a purchase flow
// succeed with the payload the caller gave and the inventory hold that purchase afterwards.
package com.brivorix.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.ArrayList;
import java.util.List;

public class IabHelper {
    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE = 3;
    static final String PRICE = "US$2.99";

    static boolean paidForTests = false;
    static Purchase ownedPurchase;

    /** For test code only: makes billing answer paid (or unpaid again, with no purchase owned). */
    public static void setPaidForTests(boolean paid) {
        paidForTests = paid;
        ownedPurchase = null;
    }

    boolean setupDone = false;

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context ctx, String base64PublicKey) {
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = true;
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public boolean isSetupDone() {
        return setupDone;
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(true, new ArrayList<String>(), listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        if (querySkuDetails) {
            for (String sku : moreSkus) inventory.addSkuDetails(new SkuDetails(sku, PRICE));
        }
        if (paidForTests && ownedPurchase != null) inventory.addPurchase(ownedPurchase);
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity act, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        if (!paidForTests) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_BILLING_UNAVAILABLE, "Billing unavailable"), null);
            return;
        }
        ownedPurchase = new Purchase(sku, extraData);
        listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), ownedPurchase);
    }

    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void dispose() {
        setupDone = false;
    }
}
