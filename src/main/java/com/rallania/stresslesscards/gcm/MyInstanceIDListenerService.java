package com.rallania.stresslesscards.gcm;

import android.content.Intent;

import com.google.android.gms.iid.InstanceIDListenerService;

public class MyInstanceIDListenerService extends InstanceIDListenerService {

    /**
     * Called if InstanceID token is updated.
     */
    @Override
    public void onTokenRefresh() {
        // Fetch updated Instance ID token.
        Intent intent = new Intent(this, RegistrationIntentService.class);
        // No version flags are passed, so RegistrationIntentService treats full, test and dev as
        // false on this path.
        intent.putExtra("TokenRefresh", true);
        startService(intent);
    }
}
