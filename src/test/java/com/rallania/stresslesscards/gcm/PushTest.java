/*
 * Drives push messages end to end under Robolectric: an intent started at MsgListenerService plays
 * the incoming message, whose extras other than "from" become its data, and the service it starts
 * is then run by hand to post the notification. The notification's tap intent is fed to
 * MainActivity to check the popup and its buttons. Quiet-hour tests shift the default time zone so
 * the local hour is fixed, and restoreTimeZone puts it back after each test. The registration
 * tests run RegistrationIntentService directly and read the stored subscription rows, comparing
 * their token with the one InstanceID gives now.
 */
package com.rallania.stresslesscards.gcm;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;

import com.google.android.gms.iid.InstanceID;
import com.rallania.stresslesscards.AppCase;
import com.rallania.stresslesscards.DatabaseHelper;
import com.rallania.stresslesscards.MainActivity;
import com.rallania.stresslesscards.R;
import com.rallania.stresslesscards.notification.NotificationService;

import org.junit.After;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowAlarmManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.TimeZone;

import store.billing.BillingService;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class PushTest extends AppCase {
    private final Context context = RuntimeEnvironment.getApplication();
    /**
     * Default zone as found when the test instance was made; atLocalHour changes the JVM-wide
     * default, so without restoring it later tests would run in a shifted zone.
     */
    private final TimeZone zone = TimeZone.getDefault();

    @After
    public void restoreTimeZone() {
        TimeZone.setDefault(zone);
    }

    /** Makes the local time fall in the given hour, by the default time zone. */
    private static void atLocalHour(int hour) {
        int utcHour = Calendar.getInstance(TimeZone.getTimeZone("UTC")).get(Calendar.HOUR_OF_DAY);
        // The offset stays within -12..+11 hours so a valid GMT zone name results. Example: for
        // hour 12 at 20 UTC, floorMod(12 - 20 + 12, 24) - 12 = -8 gives GMT-8, where it is 12
        // local. Only the hour is set; the minutes stay those of the real clock.
        TimeZone.setDefault(TimeZone.getTimeZone(String.format("GMT%+d", Math.floorMod(hour - utcHour + 12, 24) - 12)));
    }

    /**
     * Plays one incoming topic message; its id is the notification id it is posted under, and its
     * text has a backslash before the apostrophe, which the popup test expects to be gone.
     */
    private void receive(String type) {
        Intent push = new Intent(context, MsgListenerService.class);
        push.putExtra("from", "/topics/global");
        push.putExtra("id", "5");
        push.putExtra("type", type);
        push.putExtra("title", "News");
        push.putExtra("message", "It\\'s new");
        Robolectric.buildService(MsgListenerService.class, push).create().startCommand(0, 1);
    }

    /** A push message by day, through the notification it posts, to the intent of its tap. */
    private Intent receiveAndTap(String type) {
        atLocalHour(12);
        // Clears earlier starts so the next started service is the one this message leads to.
        shadowOf(RuntimeEnvironment.getApplication()).clearStartedServices();
        receive(type);
        Intent started = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService();
        // The listener only starts NotificationService; running it here posts the notification,
        // under the id 5 sent in the push.
        Robolectric.buildService(NotificationService.class, started).create().startCommand(0, 1);
        Notification notification = shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(5);
        assertEquals("News", shadowOf(notification).getContentText());
        // The message title is what the notification shows as content text; the returned intent is
        // what a tap would deliver.
        return shadowOf(notification.contentIntent).getSavedIntent();
    }

    /**
     * Visibility of the unlock, rate and cancel buttons, in that order.
     */
    private static List<Integer> buttonVisibility(View popup) {
        List<Integer> visibility = new ArrayList<>();
        for (int id : new int[]{R.id.unlock_full_version, R.id.rate_button, R.id.cancel_button})
            visibility.add(popup.findViewById(id).getVisibility());
        return visibility;
    }

    @Test
    public void messageByDayIsPostedAndItsTapShowsTheAdWithUnlockAndCancel() {
        Intent tap = receiveAndTap("0");
        MainActivity activity = Robolectric.buildActivity(MainActivity.class, tap).setup().get();
        View popup = latestPopup().getContentView();
        assertEquals("It's new", ((android.widget.TextView) popup.findViewById(R.id.message_text)).getText().toString());
        // Type "0" shows unlock and cancel and hides rate.
        assertEquals(Arrays.asList(View.VISIBLE, View.GONE, View.VISIBLE), buttonVisibility(popup));

        // BillingService answers every purchase unpaid, so the popup closes and no FullVersion row
        // is written.
        popup.findViewById(R.id.unlock_full_version).performClick();
        assertFalse(latestPopup().isShowing());
        assertEquals(0, android.database.DatabaseUtils.queryNumEntries(
                DatabaseHelper.getInstance(activity).getReadableDatabase(), "FullVersion"));
    }

    @Test
    public void tapOnTheRunningAppShowsRateForRateAndOnlyCloseForOtherTypes() {
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class).setup();
        // With the activity already running, the tap arrives through newIntent; idling the main
        // looper runs the work it posts before the popup is read.
        controller.newIntent(receiveAndTap("2"));
        shadowOf(Looper.getMainLooper()).idle();
        View popup = latestPopup().getContentView();
        assertEquals(Arrays.asList(View.GONE, View.VISIBLE, View.VISIBLE), buttonVisibility(popup));
        popup.findViewById(R.id.rate_button).performClick();
        // Rate opens the store page of this package.
        assertEquals("market://details?id=com.rallania.stresslesscards", shadowOf(controller.get()).getNextStartedActivity().getDataString());

        controller.newIntent(receiveAndTap("7"));
        shadowOf(Looper.getMainLooper()).idle();
        // Type "7" hides all three buttons, yet the popup stays open.
        assertEquals(Arrays.asList(View.GONE, View.GONE, View.GONE), buttonVisibility(latestPopup().getContentView()));
        assertTrue(latestPopup().isShowing());
    }

    @Test
    public void messageWithoutTitleOrTextIsStillPosted() {
        atLocalHour(12);
        Intent push = new Intent(context, MsgListenerService.class);
        // No "from", title or text: only an id, to show such a message still gets a notification.
        push.putExtra("id", "6");
        Robolectric.buildService(MsgListenerService.class, push).create().startCommand(0, 1);
        Robolectric.buildService(NotificationService.class, shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()).create().startCommand(0, 1);
        assertNotNull(shadowOf((NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE)).getNotification(6));
    }

    @Test
    public void quietHoursHoldTheMessageUntilEight() {
        AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
        atLocalHour(23);
        // At 23 local the message is held: no service starts and an alarm is set. As the minutes
        // stay those of the real clock, 23:mm to 08:00 is 9 h less mm minutes, hence the (8 h, 9
        // h] range; from 3:mm it is (4 h, 5 h].
        receive("1");
        assertNull(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService());
        long untilAlarm = shadowOf(alarmManager).getScheduledAlarms().get(0).triggerAtTime - System.currentTimeMillis();
        assertTrue(untilAlarm > 8 * 3600_000L && untilAlarm <= 9 * 3600_000L);

        atLocalHour(3);
        receive("1");
        List<ShadowAlarmManager.ScheduledAlarm> alarms = shadowOf(alarmManager).getScheduledAlarms();
        // The second hold leaves one alarm, not two, so it takes the place of the first.
        assertEquals(1, alarms.size());
        untilAlarm = alarms.get(0).triggerAtTime - System.currentTimeMillis();
        assertTrue(untilAlarm > 4 * 3600_000L && untilAlarm <= 5 * 3600_000L);
    }

    /**
     * Runs the registration intent synchronously, then lists each stored subscription as its
     * topic, with "@" and its token added when that token differs from the current one, e.g.
     * "global@old-token".
     */
    private List<String> register(Intent registration) throws Exception {
        assertEquals(RegistrationIntentService.class.getName(), registration.getComponent().getClassName());
        Robolectric.buildIntentService(RegistrationIntentService.class, registration).create().handleIntent();
        // InstanceID keeps one token per sender and scope in preferences, so repeated calls give
        // the same token.
        String token = InstanceID.getInstance(context).getToken(context.getString(R.string.gcm_defaultSenderId), "GCM", null);
        List<String> rows = new ArrayList<>();
        for (DatabaseHelper.Subscription subscription : DatabaseHelper.getInstance(context).getSubscriptions())
            rows.add(subscription.topic + (subscription.token.equals(token) ? "" : "@" + subscription.token));
        return rows;
    }

    @Test
    public void mainActivityRegistersTheFreeVersionTopics() throws Exception {
        Intent registration = shadowOf(startMain()).getNextStartedService();
        // Defaulting to true makes a missing extra fail the check too.
        assertFalse(registration.getBooleanExtra("IsFullVersion", true));
        assertEquals(Arrays.asList("global", "free_version"), register(registration));
    }

    /** The store answers paid: set by the tests alone. */
    @Implements(BillingService.class)
    public static class PaidBilling {
        @Implementation
        protected boolean isPurchased(String productId) {
            return true;
        }
    }

    @Test
    @Config(shadows = PaidBilling.class)
    public void tokenRefreshOfTheFullVersionReplacesTheRowsOfAnOlderToken() throws Exception {
        DatabaseHelper.getInstance(context).addSubscription("global", "old-token");
        DatabaseHelper.getInstance(context).addSubscription("free_version", "old-token");
        // Starting the listener calls onTokenRefresh, which leads to the registration service read
        // next.
        Robolectric.buildService(MyInstanceIDListenerService.class).create().startCommand(0, 1);
        // With the paid answer the rows end as global and full_version under the current token
        // only: the old-token rows are gone and free_version is not kept.
        assertEquals(Arrays.asList("global", "full_version"),
                register(shadowOf(RuntimeEnvironment.getApplication()).getNextStartedService()));
    }
}
