package com.rallania.stresslesscards.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;
import com.rallania.stresslesscards.MainActivity;
import com.rallania.stresslesscards.license.LicenseKeys;

import store.billing.BillingService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // The full version is asked of the store, as MainActivity does; no test or dev flag is
        // passed, as from MainActivity.
        intent.putExtra("IsFullVersion", new BillingService(this, LicenseKeys.getKey()).isPurchased(MainActivity.FULL_VERSION_PRODUCT));
        intent.putExtra("TokenRefresh", true);
        startService(intent);
    }
}
