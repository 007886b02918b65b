/*
 * Lets the user list, add and delete reminder times. onCreate starts LoadRemindersTask, which
 * builds the ReminderHandler and its adapter in the background and then attaches the adapter, with
 * a footer, to the list. The add button opens a time picker, and onTimeSet adds the chosen time
 * unless one with the same hour and minute exists. Delete buttons pass their tagged id to
 * ReminderHandler.
 */
package com.rallania.stresslesscards.reminder;

import android.app.TimePickerDialog;
import android.content.Context;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.v7.app.AppCompatActivity;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.ListView;
import android.widget.TimePicker;
import android.widget.Toast;

import com.rallania.stresslesscards.R;

import java.util.Calendar;

public class ReminderSettingsActivity extends AppCompatActivity
		implements
		TimePickerDialog.OnTimeSetListener {

	private ReminderHandler reminderHandler;
	/**
	 * addPending is set when the picker opens and cleared only after a successful add, so a
	 * duplicate choice leaves it set for another try.
	 */
	private boolean loading, is24Hour = true, addPending = false;
	private Calendar calendar;
	private Context context;

	/**
	 * A linear scan of the adapter that compares hour and minute only.
	 */
	private boolean reminderExists(int hour, int minute) {
		boolean result = false;

		for (int i = 0; i < reminderHandler.getAdapter().getCount(); i++) {
			Reminder reminder = (Reminder) reminderHandler.getAdapter().getItem(i);
			if (reminder.getHour() == hour && reminder.getMinute() == minute) {
				result = true;
				break;
			}
		}

		return result;
	}

	public void addReminderClicked(View view) {
		// The picker starts at the time captured when the reminders were loaded, not at the
		// current time.
		int hour = calendar.get(Calendar.HOUR_OF_DAY);
		int minute = calendar.get(Calendar.MINUTE);

		addPending = true;
		TimePickerDialog dialog = new TimePickerDialog(this, this, hour, minute, is24Hour);
		dialog.setCancelable(true);
		dialog.show();
	}

	public void deleteReminderClicked(View view) {
		// ReminderAdapter.getView set this tag to the reminder id.
		long id = (long) view.getTag();
		reminderHandler.deleteReminder(id);
	}

	private class LoadRemindersTask extends AsyncTask<Void, Void, Long> {

		@Override
		protected Long doInBackground(Void... params) {
			loading = true;

			// The click and time handlers read reminderHandler and calendar, so they depend on
			// this task having run.
			is24Hour = DateFormat.is24HourFormat(context);

			reminderHandler = new ReminderHandler(context);
			calendar = Calendar.getInstance();

			return 1L;
		}

		/**
		 * Runs on the main thread. The footer goes in before setAdapter, which older Android
		 * releases require.
		 */
		protected void onPostExecute(Long result) {
			ListView listView = (ListView) findViewById(R.id.list_reminders);
			LayoutInflater layoutInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			View footer = layoutInflater.inflate(R.layout.notification_list_footer, listView, false);
			listView.addFooterView(footer);
			listView.setAdapter(reminderHandler.getAdapter());

			loading = false;
		}
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		setContentView(R.layout.activity_notification_settings);

		context = this;

		(new LoadRemindersTask()).execute();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Inflate the menu; this adds items to the action bar if it is present.
		getMenuInflater().inflate(R.menu.menu_notification_settings, menu);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		// Only picks started from addReminderClicked are acted on.
		if (addPending) {
			if (reminderExists(hourOfDay, minute)) {
				Toast toast = Toast.makeText(this, getString(R.string.notification_settings_add_already_exists), Toast.LENGTH_SHORT);
				toast.show();
			} else {
				addPending = false;
				reminderHandler.addReminder(hourOfDay, minute);
			}
		}
	}
}
