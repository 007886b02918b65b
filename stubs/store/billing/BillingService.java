/*
 * Stand-in for the app store's in-app billing service: there is no store here, so nothing is ever
 * bought; every query and every purchase answers unpaid.
 */
package store.billing;

import android.app.Activity;
import android.content.Context;

public class BillingService {

    public interface PurchaseListener {
        void onPurchaseFinished(boolean paid);
    }

    public BillingService(Context context, String licenseKey) {
    }

    public boolean isPurchased(String productId) {
        return false;
    }

    public void purchase(Activity activity, String productId, PurchaseListener listener) {
        listener.onPurchaseFinished(false);
    }
}
