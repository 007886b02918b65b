/*
 * Checks daily reminders end to end under Robolectric: adding and deleting them on the settings
 * screen reached from the main menu, the alarm that runs NotificationService and is set again,
 * rearming at boot, the 12-hour time text, and whether a reminder's next alarm falls today or
 * tomorrow. Every test reads alarms through the shared shadow of the app's AlarmManager, so
 * scheduled and cancelled alarms are checked without real waiting.
 */
package com.rallania.stresslesscards.reminder;

import android.app.AlarmManager;
import android.app.Notification;
import android.app.NotificationManager;
import android.app.TimePickerDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.ListView;
import android.widget.TextView;

import com.rallania.stresslesscards.AppCase;
import com.rallania.stresslesscards.DatabaseHelper;
import com.rallania.stresslesscards.MainActivity;
import com.rallania.stresslesscards.R;
import com.rallania.stresslesscards.gcm.Message;
import com.rallania.stresslesscards.notification.NotificationService;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlarmManager;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPausedAsyncTask;
import org.robolectric.shadows.ShadowToast;

import java.util.Calendar;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

public class ReminderTest extends AppCase {
    private final Context context = RuntimeEnvironment.getApplication();
    private final ShadowAlarmManager alarms = shadowOf((AlarmManager) context.getSystemService(Context.ALARM_SERVICE));

    /**
     * Clicks the add-reminder entry, takes the dialog it opens as the time picker, sets and
     * confirms the time, then idles the main looper so the posted work ends before the caller
     * checks.
     */
    private static void pickTime(ListView list, int hour, int minute) {
        click(list, list.getContext().getString(R.string.add_reminder));
        TimePickerDialog dialog = (TimePickerDialog) ShadowDialog.getLatestDialog();
        dialog.updateTime(hour, minute);
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void settingsFromTheMainScreenAddAReminderWithItsAlarmRefuseADuplicateAndDelete() {
        // AsyncTasks run at once on the calling thread, so database writes are done when each
        // assert runs.
        ShadowPausedAsyncTask.overrideExecutor(Runnable::run);
        MainActivity main = startMain();
        shadowOf(main).clickMenuItem(R.id.action_reminders);
        // The menu item only starts an activity; its intent is replayed here to build the settings
        // screen.
        Intent opened = shadowOf(main).getNextStartedActivity();
        ReminderSettingsActivity activity = Robolectric.buildActivity(ReminderSettingsActivity.class, opened).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        ListView list = (ListView) activity.findViewById(R.id.list_reminders);

        pickTime(list, 7, 30);
        assertEquals(1, DatabaseHelper.getInstance(context).getNotifications().size());
        // The row text must match Reminder's own formatting under the device's 12/24-hour setting.
        assertEquals(new Reminder(0, 7, 30).formatTime(android.text.format.DateFormat.is24HourFormat(context)),
                ((TextView) list.getChildAt(0).findViewById(R.id.notification_item_time)).getText().toString());
        assertEquals(1, alarms.getScheduledAlarms().size());

        // Picking the same time again is refused with a toast and adds no row.
        pickTime(list, 7, 30);
        assertEquals(activity.getString(R.string.notification_settings_add_already_exists), ShadowToast.getTextOfLatestToast());
        assertEquals(1, DatabaseHelper.getInstance(context).getNotifications().size());

        list.getChildAt(0).findViewById(R.id.notification_item_delete).performClick();
        assertEquals(0, DatabaseHelper.getInstance(context).getNotifications().size());
        // After the delete the adapter still holds one entry although no reminder is stored, and
        // the alarm is cancelled.
        assertEquals(1, list.getAdapter().getCount());
        assertEquals(0, alarms.getScheduledAlarms().size());
    }

    @Test
    public void alarmStartsNotificationServiceThatPostsTheReminderAndRearms() {
        DatabaseHelper.getInstance(context).addNotification(new Reminder(-1, 9, 0));
        ReminderHandler.scheduleAlarms(context);
        // The alarm set here is cancelled at once, so the one counted at the end must be the one
        // set again when it fires.
        ShadowAlarmManager.ScheduledAlarm alarm = alarms.getNextScheduledAlarm();
        ((AlarmManager) context.getSystemService(Context.ALARM_SERVICE)).cancel(alarm.operation);

        // A push notification posted first under id 5 must still be there after the reminder,
        // which posts under id 2.
        Message push = new Message();
        push.mId = 5;
        push.mTitle = "News";
        Robolectric.buildService(NotificationService.class, new Intent(context, NotificationService.class)
                .putExtra("Title", "Push").putExtra("Message", push).putExtra("Type", 3)).create().startCommand(0, 1);

        // Running the alarm's saved intent plays the alarm firing.
        Intent intent = shadowOf(alarm.operation).getSavedIntent();
        Robolectric.buildService(NotificationService.class, intent).create().startCommand(0, 1);

        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        assertEquals("News", shadowOf(shadowOf(manager).getNotification(5)).getContentText());
        Notification notification = shadowOf(manager).getNotification(2);
        assertEquals(context.getString(R.string.app_name), shadowOf(notification).getContentTitle());
        assertEquals(context.getString(R.string.notification_time_for_exercise), shadowOf(notification).getContentText());
        assertEquals(R.drawable.ic_stat_notification_icon, notification.getSmallIcon().getResId());
        // A tap on the reminder opens MainActivity.
        assertEquals(MainActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());
        assertEquals(1, alarms.getScheduledAlarms().size());
    }

    @Test
    public void bootRearmsTheStoredReminders() {
        DatabaseHelper.getInstance(context).addNotification(new Reminder(-1, 9, 0));
        DatabaseHelper.getInstance(context).addNotification(new Reminder(-1, 21, 15));
        // The boot broadcast reaches the app's receiver once the main looper idles, and each
        // stored reminder gets its own alarm.
        context.sendBroadcast(new Intent(Intent.ACTION_BOOT_COMPLETED));
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(2, alarms.getScheduledAlarms().size());
    }

    @Test
    public void twelveHourFormHasMidnightAndNoonAsTwelve() {
        // Hour 0 reads 12 AM and hour 12 reads 12 PM; hours are zero-padded, so 13:05 gives 01:05
        // PM.
        assertEquals("12:05 AM", new Reminder(1, 0, 5).formatTime(false));
        assertEquals("11:59 AM", new Reminder(1, 11, 59).formatTime(false));
        assertEquals("12:00 PM", new Reminder(1, 12, 0).formatTime(false));
        assertEquals("01:05 PM", new Reminder(1, 13, 5).formatTime(false));
        assertEquals("00:05", new Reminder(1, 0, 5).formatTime(true));
    }

    @Test
    public void alarmIsTodayWhileTheTimeIsAheadAndTomorrowOnceItPassed() {
        // As a reminder sits at second 0 of its minute, the one two minutes ahead fires within 2
        // minutes today, and the one two minutes past fires tomorrow, a day less a little over 2
        // minutes away.
        Calendar ahead = Calendar.getInstance();
        ahead.add(Calendar.MINUTE, 2);
        Calendar passed = Calendar.getInstance();
        passed.add(Calendar.MINUTE, -2);
        DatabaseHelper.getInstance(context).addNotification(new Reminder(-1, ahead.get(Calendar.HOUR_OF_DAY), ahead.get(Calendar.MINUTE)));
        DatabaseHelper.getInstance(context).addNotification(new Reminder(-1, passed.get(Calendar.HOUR_OF_DAY), passed.get(Calendar.MINUTE)));
        long now = System.currentTimeMillis();
        ReminderHandler.scheduleAlarms(context);

        List<ShadowAlarmManager.ScheduledAlarm> scheduled = alarms.getScheduledAlarms();
        assertEquals(2, scheduled.size());
        // The checks take the alarms in the order the reminders were added.
        long first = scheduled.get(0).triggerAtTime - now, second = scheduled.get(1).triggerAtTime - now;
        assertTrue(first > 0 && first <= 2 * 60_000);
        assertTrue(second > 23 * 3600_000L && second < 24 * 3600_000L);
    }
}
