/*
 * Started by push handling and by reminder alarms. It picks the Message to show, saves it as JSON
 * in the app's private preferences, and posts a notification that opens MainActivity. For reminder
 * starts (type 2) it also re-arms every reminder alarm. Each start ends by stopping its own
 * startId.
 */
package com.rallania.stresslesscards.notification;

import android.app.Notification;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.IBinder;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.NotificationCompat;

import com.google.gson.Gson;
import com.rallania.common.log.Logger;
import com.rallania.stresslesscards.MainActivity;
import com.rallania.stresslesscards.R;
import com.rallania.stresslesscards.gcm.Message;
import com.rallania.stresslesscards.reminder.ReminderHandler;

/**
 * Shows one notification per start. Its content is the intent's "Message" extra when it has one (a
 * push message or a reminder), else the JSON stored under "message" in StressLessPrefs.
 */
public class NotificationService extends Service {
    private final String TAG = this.getClass().getName();

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * The type is passed to MainActivity as the "type" extra. The message is saved before the
     * notification is built, so the stored entry matches the latest notification posted from here.
     */
    private void showNotification(String title, Message message, int type) {
        Intent resultIntent = new Intent(getApplicationContext(), MainActivity.class);
        resultIntent.setAction(Intent.ACTION_MAIN);
        resultIntent.addCategory(Intent.CATEGORY_HOME);
        // CLEAR_TOP together with SINGLE_TOP reuses a running MainActivity instead of stacking a
        // new copy.
        resultIntent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_SINGLE_TOP);

        resultIntent.putExtra("type", type);

        SharedPreferences prefs = getSharedPreferences("StressLessPrefs", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = prefs.edit();

        Gson gson = new Gson();
        editor.putString("message", gson.toJson(message));
        // commit writes synchronously, so the JSON is on disk before the notification can be
        // tapped.
        editor.commit();

        // Request code 0 with FLAG_UPDATE_CURRENT makes all notifications share one PendingIntent.
        // A tap on any of them delivers the type of the most recent one.
        PendingIntent resultPendingIntent = PendingIntent.getActivity(getApplicationContext(), 0, resultIntent, PendingIntent.FLAG_UPDATE_CURRENT);

        NotificationCompat.Builder builder = new NotificationCompat.Builder(getApplicationContext());
        builder.setContentIntent(resultPendingIntent)
                .setSmallIcon(R.drawable.ic_stat_notification_icon)
                .setAutoCancel(false)
                .setContentTitle(title)
                .setContentText(message.mTitle)
                .setColor(ContextCompat.getColor(this, R.color.my_green))
                .setPriority(NotificationCompat.PRIORITY_HIGH);

        final Notification notification = builder.build();
        notification.defaults |= Notification.DEFAULT_ALL;
        // This flag makes a tap dismiss the notification; it takes effect over the builder's
        // setAutoCancel(false).
        notification.flags |= Notification.FLAG_AUTO_CANCEL;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.JELLY_BEAN) {
            notification.priority = Notification.PRIORITY_DEFAULT;
        }

        NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
        // The notification id is the message id, so a later message with the same id replaces the
        // one shown. Every reminder uses id 2.
        manager.notify(message.mId, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        Logger.debug(TAG, "NotificationService.onStartCommand()");

        if (intent != null) {
            String title = intent.getStringExtra("Title");

            SharedPreferences prefs = getSharedPreferences("StressLessPrefs", Context.MODE_PRIVATE);
            String msg = prefs.getString("message", "");
            Gson gson = new Gson();
            Message message = (Message) intent.getSerializableExtra("Message");
            // Gson returns null for the empty default, so without an extra nothing is shown until
            // a message has been stored.
            if (message == null)
                message = gson.fromJson(msg, Message.class);
            int type = intent.getIntExtra("Type", 0);

            // A title, a message and a positive type are all required. Type defaults to 0, so an
            // intent without "Type" shows nothing.
            if (title != null && message != null && type > 0) {
                showNotification(title, message, type);
            }

            // Reminder alarms fire once only, so each firing re-arms every reminder for its next
            // occurrence.
            if (type == 2) {
                ReminderHandler.scheduleAlarms(getApplicationContext());
            }
        }

        // stopSelf(startId) stops the service only if no later start has arrived, so overlapping
        // starts are not cut short.
        stopSelf(startId);

        return START_NOT_STICKY;
    }
}
