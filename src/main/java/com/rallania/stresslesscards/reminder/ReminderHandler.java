/*
 * Keeps the reminder table, the list adapter and the system alarms in step. Every change runs
 * scheduleAlarms, which cancels each stored reminder's alarm and then sets a fresh one-shot alarm
 * for its next occurrence. NotificationService calls it again when a reminder fires, and as a
 * BroadcastReceiver it does the same on any broadcast it receives. The instance methods need the
 * Context constructor, which loads the adapter.
 */
package com.rallania.stresslesscards.reminder;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.util.Log;

import com.google.gson.Gson;
import com.rallania.stresslesscards.DatabaseHelper;
import com.rallania.stresslesscards.R;
import com.rallania.stresslesscards.gcm.Message;
import com.rallania.stresslesscards.notification.NotificationService;

import java.util.Calendar;
import java.util.List;

public class ReminderHandler extends BroadcastReceiver {
	private Context context;
	private ReminderAdapter adapter;

	/**
	 * Extra keys for the reminder's id and time, put on each alarm intent.
	 */
	public static String EXTRA_ID = "Id";
	public static String EXTRA_HOUR = "Hour";
	public static String EXTRA_MINUTE = "Minute";

	public ReminderHandler() {
	}

	public ReminderHandler(Context context) {
		this.context = context;
		this.adapter = new ReminderAdapter(context, DatabaseHelper.getInstance(context).getNotifications());
	}

	/**
	 * Alarms are matched by request code (the reminder id cast to int) and by intent identity, not
	 * by extras. This lets the same call build the PendingIntent both to set an alarm and to
	 * cancel it.
	 */
	private static PendingIntent createPendingIntent(Context context, Reminder reminder) {
		Intent intent = new Intent(context, NotificationService.class);
		intent.putExtra(EXTRA_ID, reminder.getId());
		intent.putExtra(EXTRA_HOUR, reminder.getHour());
		intent.putExtra(EXTRA_MINUTE, reminder.getMinute());

		Message message = new Message();
		// Fixed id 2 is the notification id, so a new reminder notification replaces an earlier
		// one still shown.
		message.mId = 2;
		message.mMessage = context.getString(R.string.notification_time_for_exercise);
		message.mTitle = context.getString(R.string.notification_time_for_exercise);

		intent.putExtra("Title", context.getString(R.string.app_name));
		intent.putExtra("Type", 2);
		intent.putExtra("Message", message);

		// Every call, including those from cancelAlarms, overwrites the shared "message" entry
		// with the exercise reminder text.
		SharedPreferences prefs = context.getSharedPreferences("StressLessPrefs", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = prefs.edit();

		Gson gson = new Gson();
		editor.putString("message", gson.toJson(message));
		editor.commit();

		return PendingIntent.getService(context, (int) reminder.getId(), intent, PendingIntent.FLAG_UPDATE_CURRENT);
	}

	public static void scheduleAlarms(Context context) {
		// Cancelling every stored reminder first means none is set twice once the loop sets each
		// one again.
		ReminderHandler.cancelAlarms(context);

		List<Reminder> reminders = DatabaseHelper.getInstance(context).getNotifications();

		Calendar currentCalendar = Calendar.getInstance();
		for (Reminder reminder : reminders) {
			Calendar notificationCalendar = Calendar.getInstance();
			notificationCalendar.set(Calendar.HOUR_OF_DAY, reminder.getHour());
			notificationCalendar.set(Calendar.MINUTE, reminder.getMinute());
			notificationCalendar.set(Calendar.SECOND, 0);
			notificationCalendar.set(Calendar.MILLISECOND, 0);

			// A time already past moves to tomorrow. At 14:30, a 09:00 reminder is set for
			// tomorrow and an 18:00 one for today. A time equal to the current millisecond stays
			// today.
			if (currentCalendar.compareTo(notificationCalendar) > 0) {
				notificationCalendar.add(Calendar.DATE, 1);
			}

			PendingIntent pendingIntent = createPendingIntent(context, reminder);
			setAlarm(context, notificationCalendar, pendingIntent);
		}
	}

	private static void setAlarm(Context context, Calendar calendar, PendingIntent pendingIntent) {
		AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
		// RTC_WAKEUP fires at wall-clock time and wakes the device.
		alarmManager.set(AlarmManager.RTC_WAKEUP, calendar.getTimeInMillis(), pendingIntent);
	}

	public static void cancelAlarms(Context context) {
		List<Reminder> reminders = DatabaseHelper.getInstance(context).getNotifications();
		for (Reminder reminder : reminders) {
			PendingIntent pendingIntent = createPendingIntent(context, reminder);

			AlarmManager alarmManager = (AlarmManager) context.getSystemService(Context.ALARM_SERVICE);
			alarmManager.cancel(pendingIntent);
			Log.i("ReminderHandler", "cancelAlarms() - Alarm canceled:" + reminder.formatTime(true));
		}
	}

	public long addReminder(int hour, int minute) {
		Reminder reminder = new Reminder(-1, hour, minute);
		// The row is inserted first, so the adapter and the alarm intent get the database id
		// instead of -1.
		reminder.setId(DatabaseHelper.getInstance(context).addNotification(reminder));
		this.adapter.addReminder(reminder);

		scheduleAlarms(context);

		return reminder.getId();
	}

	public ReminderAdapter getAdapter() {
		return this.adapter;
	}

	public void deleteReminder(long id) {
		// Cancel while the row still exists: cancelAlarms builds its PendingIntents from the
		// database, so after the delete this reminder's alarm could not be matched.
		ReminderHandler.cancelAlarms(context);

		DatabaseHelper.getInstance(context).deleteNotification(id);
		this.adapter.removeReminder(id);

		// The table no longer holds the deleted row, so its alarm is not set again.
		scheduleAlarms(context);
	}

	@Override
	public void onReceive(Context context, Intent intent) {
		// Any broadcast re-arms all reminders using the context passed in, since the field is
		// unset in this instance.
		scheduleAlarms(context);
	}
}
