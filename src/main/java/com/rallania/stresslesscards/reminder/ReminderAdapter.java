/*
 * Supplies the reminder ListView from a list of Reminder objects. ReminderHandler keeps the list
 * current as it adds and removes entries. Each row shows the formatted time and tags its delete
 * button with the reminder id, which the settings activity reads back on click.
 */
package com.rallania.stresslesscards.reminder;

import android.content.Context;
import android.text.format.DateFormat;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.rallania.stresslesscards.R;

import java.util.List;

public class ReminderAdapter extends BaseAdapter {
	private Context context;
	private List<Reminder> reminders;
	private boolean use24Hour = true;

	public ReminderAdapter(Context context, List<Reminder> reminders) {
		this.context = context;
		this.reminders = reminders;

		// The clock style is read once from the system setting here. A later change shows only in
		// a new adapter.
		use24Hour = DateFormat.is24HourFormat(this.context);
	}

	public void removeReminder(long id) {
		Reminder itemToRemove = null;
		// The scan runs to the end, so with duplicate ids the last match is removed. An unknown id
		// removes nothing but still refreshes the list.
		for (Reminder reminder : reminders) {
			if (reminder.getId() == id) {
				itemToRemove = reminder;
			}
		}

		if (itemToRemove != null) reminders.remove(itemToRemove);

		notifyDataSetChanged();
	}

	public void addReminder(Reminder reminder) {
		reminders.add(reminder);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		int result = 0;

		// A null list counts as empty here and in the two methods below.
		if (reminders != null)
			result = reminders.size();

		return result;
	}

	@Override
	public Object getItem(int position) {
		Object result = null;

		if (reminders != null)
			result = reminders.get(position);

		return result;
	}

	@Override
	public long getItemId(int position) {
		long result = -1;

		if (reminders != null)
			result = reminders.get(position).getId();

		return result;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		View view = convertView;
		// A recycled view is reused when offered. Every row is bound again below, so no stale time
		// or tag remains.
		if (view == null) {
			LayoutInflater layoutInflater = (LayoutInflater) this.context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
			view = layoutInflater.inflate(R.layout.notification_list_item, parent, false);
		}

		Reminder item = (Reminder) this.getItem(position);

		TextView text_item_time = (TextView) view.findViewById(R.id.notification_item_time);
		text_item_time.setText(item.formatTime(use24Hour));

		View deleteButton = view.findViewById(R.id.notification_item_delete);
		// The tag is a boxed Long, which deleteReminderClicked casts back to long.
		deleteButton.setTag(item.getId());

		return view;
	}
}
