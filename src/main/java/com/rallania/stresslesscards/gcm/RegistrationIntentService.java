/*
 * Gets the GCM registration token and brings the topic subscriptions in line with the set this
 * install wants. That set is "global", plus "full_version" or "free_version", plus test and dev
 * topics when the intent asks for them. Subscriptions are stored in the database as topic and
 * token pairs. onHandleIntent compares the wanted topics with the stored pairs, unsubscribes stale
 * pairs and subscribes missing topics. The sentTokenToServer preference records whether the whole
 * pass succeeded.
 */
package com.rallania.stresslesscards.gcm;

import android.app.IntentService;
import android.content.Intent;
import android.content.SharedPreferences;
import android.preference.PreferenceManager;

import com.google.android.gms.gcm.GcmPubSub;
import com.google.android.gms.iid.InstanceID;
import com.rallania.common.log.Logger;
import com.rallania.stresslesscards.DatabaseHelper;
import com.rallania.stresslesscards.R;

import java.io.IOException;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class RegistrationIntentService extends IntentService {

    private static final String TAG = "RegIntentService";
    /**
     * Topics every install joins, whatever the version flags say.
     */
    private static final String[] DEFAULT_TOPICS = {"global"};

    public RegistrationIntentService() {
        super(TAG);
    }

    /**
     * Stores the token; currently does nothing.
     *
     * @param token Current token of the app instance
     */
    private void storeToken(String token) {
    }

    /**
     * Subscribes the token to the given topics and records each subscription.
     *
     * @param token The current token.
     */
    private void subscribeTopics(String token, List<String> topics) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);

        // Subscribe to topic channels
        for (String topic : topics) {
            // The server subscription comes before the row is stored. If subscribe throws, the
            // loop ends and no row exists for that topic.
            pubSub.subscribe(token, "/topics/" + topic, null);

            DatabaseHelper.getInstance(getApplicationContext()).addSubscription(topic, token);
            Logger.debug(TAG, "Subscribed topic: " + topic);
        }
    }

    private void unsubscribeTopics(List<DatabaseHelper.Subscription> subscriptions) throws IOException {
        GcmPubSub pubSub = GcmPubSub.getInstance(this);

        // Unsubscribe from topic channels
        for (DatabaseHelper.Subscription subscription : subscriptions) {
            // The row is deleted only after the server unsubscribe succeeds. A failure keeps the
            // stored pair, so the next run sees it as stale again.
            pubSub.unsubscribe(subscription.token, "/topics/" + subscription.topic);

            DatabaseHelper.getInstance(getApplicationContext()).deleteSubscription(subscription.topic, subscription.token);
            Logger.debug(TAG, "UnSubscribed topic: " + subscription.topic);
        }
    }

    /**
     * Fetches the registration token and brings the topic subscriptions in line with
     * the version flags passed in the intent.
     */
    @Override
    protected void onHandleIntent(Intent intent) {
        SharedPreferences sharedPreferences =
                PreferenceManager.getDefaultSharedPreferences(this);
        try {
            InstanceID instanceID = InstanceID.getInstance(this);

            // getToken blocks on the network, which is allowed here because IntentService runs
            // onHandleIntent on a worker thread.
            String token = instanceID.getToken(getString(R.string.gcm_defaultSenderId),
                    "GCM", null);
            Logger.info(TAG, "GCM Registration Token received");
            storeToken(token);

            // Absent flags default to false, so an intent with no extras yields just "global" and
            // "free_version".
            boolean isFullVersion = intent.getBooleanExtra("IsFullVersion", false);
            boolean isTestVersion = intent.getBooleanExtra("IsTestVersion", false);
            boolean isDevVersion = intent.getBooleanExtra("IsDevVersion", false);

            List<String> topics = new ArrayList<String>();
            topics.addAll(Arrays.asList(DEFAULT_TOPICS));

            if (isFullVersion) {
                topics.add("full_version");
            } else {
                topics.add("free_version");
            }

            if (isTestVersion) {
                topics.add("test_version");
            }

            if (isDevVersion) {
                topics.add("dev_version");
            }

            List<DatabaseHelper.Subscription> subscriptions = DatabaseHelper.getInstance(getApplicationContext()).getSubscriptions();

            List<DatabaseHelper.Subscription> oldSubscriptions = new ArrayList<>();
            List<String> newSubscriptions = new ArrayList<>();
            // Topics not yet subscribed with the current token
            for (String topic : topics) {
                boolean exists = false;
                for (DatabaseHelper.Subscription subscription : subscriptions) {
                    if (subscription.token.equals(token) && subscription.topic.equals(topic)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists)
                    newSubscriptions.add(topic);
            }

            // Stored subscriptions that are no longer wanted or belong to another token
            for (DatabaseHelper.Subscription subscription : subscriptions) {
                boolean exists = false;
                for (String topic : topics) {
                    if (subscription.token.equals(token) && subscription.topic.equals(topic)) {
                        exists = true;
                        break;
                    }
                }

                if (!exists)
                    oldSubscriptions.add(subscription);
            }

            // Stale pairs are removed before missing topics are added. Both lists come from the
            // single database snapshot read above.
            if (!oldSubscriptions.isEmpty()) {
                unsubscribeTopics(oldSubscriptions);
            }

            if (!newSubscriptions.isEmpty()) {
                subscribeTopics(token, newSubscriptions);
            }

            sharedPreferences.edit().putBoolean("sentTokenToServer", true).apply();
        } catch (Exception e) {
            Logger.debug(TAG, "Failed to complete token refresh", e);
            Logger.debug(TAG, "Msg:" + e.getMessage());
            sharedPreferences.edit().putBoolean("sentTokenToServer", false).apply();
        }
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, startId, startId);
        // START_NOT_STICKY means the system does not restart the service after its process is
        // killed while work is pending.
        return START_NOT_STICKY;
    }
}
