package com.brivorix.util;

import static org.robolectric.util.reflector.Reflector.reflector;

import android.app.Activity;
import android.app.Application;

import java.util.List;

import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.util.reflector.Direct;
import org.robolectric.util.reflector.ForType;

/**
 * Test code only: billing that answers paid. A purchase flow succeeds with the payload the app
 * gives, and the stand-in's inventory then holds that purchase. Used by the tests that need PRO.
 */
@Implements(IabHelper.class)
public class ShadowPaidIabHelper {
    // The purchase lasts for the test that made it: each test runs in a new Application.
    static Purchase owned;
    static Application ownedIn;

    @RealObject
    IabHelper helper;

    @Implementation
    protected void launchPurchaseFlow(Activity act, String sku, int requestCode, IabHelper.OnIabPurchaseFinishedListener listener, String extraData) {
        owned = new Purchase(sku, extraData);
        ownedIn = RuntimeEnvironment.getApplication();
        listener.onIabPurchaseFinished(new IabResult(IabHelper.BILLING_RESPONSE_RESULT_OK, "Success"), owned);
    }

    @Implementation
    protected void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, IabHelper.QueryInventoryFinishedListener listener) {
        reflector(Unpaid.class, helper).queryInventoryAsync(querySkuDetails, moreSkus, (result, inventory) -> {
            if (ownedIn == RuntimeEnvironment.getApplication()) inventory.addPurchase(owned);
            listener.onQueryInventoryFinished(result, inventory);
        });
    }

    @ForType(IabHelper.class)
    interface Unpaid {
        @Direct
        void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, IabHelper.QueryInventoryFinishedListener listener);
    }
}
