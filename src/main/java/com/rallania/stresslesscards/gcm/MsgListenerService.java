/*
 * Turns an incoming GCM push bundle into a Message and hands it to NotificationService.
 * onMessageReceived reads and cleans the fields, then scheduleMessage decides the timing. During
 * quiet hours the message waits for an 08:00 alarm; otherwise it is shown at once.
 */
package com.rallania.stresslesscards.gcm;

import android.app.AlarmManager;
import android.app.PendingIntent;
import android.content.Intent;
import android.os.Bundle;

import com.google.android.gms.gcm.GcmListenerService;
import com.rallania.common.log.Logger;
import com.rallania.stresslesscards.R;
import com.rallania.stresslesscards.notification.NotificationService;

import java.util.Calendar;

public class MsgListenerService extends GcmListenerService {

	private void scheduleMessage(final Message message) {
		Intent intent = new Intent(this, NotificationService.class);
		intent.putExtra("Title", this.getString(R.string.app_name));
		intent.putExtra("Message", message);
		// Type 3 makes NotificationService show the message without re-arming reminders, which it
		// does only for type 2.
		intent.putExtra("Type", 3);

		// Quiet hours run from 22:00 to 07:59 local time. A push at 23:15 waits until 08:00 the
		// next day, and one at 06:30 waits until 08:00 the same day.
		int hourOfDay = Calendar.getInstance().get(Calendar.HOUR_OF_DAY);
		if (hourOfDay >= 22 || hourOfDay < 8) {

			// Set reminder to next morning...
			Calendar notificationCalendar = Calendar.getInstance();
			notificationCalendar.set(Calendar.HOUR_OF_DAY, 8);
			notificationCalendar.set(Calendar.MINUTE, 0);
			notificationCalendar.set(Calendar.SECOND, 0);
			notificationCalendar.set(Calendar.MILLISECOND, 0);
			// Only before midnight does 08:00 fall on the next date; after midnight today's 08:00
			// is still ahead.
			if (hourOfDay >= 22) {
				notificationCalendar.add(Calendar.DATE, 1);
			}

			// With a fixed request code 3 and FLAG_UPDATE_CURRENT, a second quiet-hours push
			// updates the same PendingIntent and replaces its alarm, so only the latest message
			// arrives in the morning.
			PendingIntent pendingIntent = PendingIntent.getService(this, 3, intent, PendingIntent.FLAG_UPDATE_CURRENT);
			AlarmManager alarmManager = (AlarmManager) this.getSystemService(ALARM_SERVICE);
			alarmManager.set(AlarmManager.RTC_WAKEUP, notificationCalendar.getTimeInMillis(), pendingIntent);
		} else {
			startService(intent);
		}
	}

	/**
	 * Called when message is received. This is the entry point for handling message.
	 *
	 * @param from SenderID of the sender.
	 * @param data Data bundle contain message data as key/value pairs.
	 *             For Set of keys use data.keySet().
	 */
	@Override
	public void onMessageReceived(String from, Bundle data) {
		Message message = new Message();
		message.mTitle = data.getString("title", "");
		message.mMessage = data.getString("message", "");
		String id = data.getString("id");
		// A missing id becomes 0. A non-numeric id or type makes parseInt throw before anything is
		// scheduled.
		if (id == null) id = "0";
		message.mId = Integer.parseInt(id);

		String type = data.getString("type");
		if (type == null) type = "1";
		message.mMessageType = Message.MessageType.fromInt(Integer.parseInt(type));

		// Backslashes are stripped, so the text "it\'s" becomes "it's".
		message.mTitle = message.mTitle.replace("\\", "");
		message.mMessage = message.mMessage.replace("\\", "");

		Logger.debug("MsgListenerService", "From: " + from);
		Logger.debug("MsgListenerService", "Title: " + message.mTitle);
		Logger.debug("MsgListenerService", "Message: " + message.mMessage);
		scheduleMessage(message);
	}
}
