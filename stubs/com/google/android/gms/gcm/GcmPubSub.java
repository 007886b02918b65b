/*
 * Stand-in for the push service's topic subscriptions (play-services-gcm is not served): there is
 * no push server to tell, so it checks the token and the "/topics/<name>" form and logs the change.
 */
package com.google.android.gms.gcm;

import android.content.Context;
import android.os.Bundle;
import android.util.Log;

import java.io.IOException;

public class GcmPubSub {
    private static final String TOPIC_PATTERN = "/topics/[a-zA-Z0-9-_.~%]{1,900}";
    private static GcmPubSub instance;

    public static synchronized GcmPubSub getInstance(Context context) {
        if (instance == null)
            instance = new GcmPubSub();
        return instance;
    }

    public void subscribe(String registrationToken, String topic, Bundle extras) throws IOException {
        check(registrationToken, topic);
        Log.i("GcmPubSub", "subscribed " + topic);
    }

    public void unsubscribe(String registrationToken, String topic) throws IOException {
        check(registrationToken, topic);
        Log.i("GcmPubSub", "unsubscribed " + topic);
    }

    private static void check(String registrationToken, String topic) {
        if (registrationToken == null || registrationToken.isEmpty())
            throw new IllegalArgumentException("Invalid registration token");
        if (topic == null || !topic.matches(TOPIC_PATTERN))
            throw new IllegalArgumentException("Invalid topic name: " + topic);
    }
}
