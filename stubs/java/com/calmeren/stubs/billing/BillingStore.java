// Stand-in for the app store's in-app billing (no store here): it owns no product and refuses
// every purchase, so the app stays unpaid.
package com.calmeren.stubs.billing;

import android.app.Activity;
import android.content.Context;

public class BillingStore {

    public interface OnPurchaseListener {
        void onPurchased(String productId);

        void onRefused(String productId);
    }

    public BillingStore(Context context) {
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    public void purchase(Activity activity, String productId, OnPurchaseListener listener) {
        listener.onRefused(productId);
    }
}
