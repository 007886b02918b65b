/*
 * A reminder's time of day and its database id, which is -1 until stored. formatTime renders the
 * time in 24-hour or 12-hour style.
 */
package com.rallania.stresslesscards.reminder;

public class Reminder {
	private int hour, minute;
	private long id = -1;

	public Reminder(long id, int hour, int minute) {
		this.hour = hour;
		this.minute = minute;
		this.id = id;
	}

	public int getHour() {
		return hour;
	}

	public int getMinute() {
		return minute;
	}

	public long getId() {
		return id;
	}

	public String formatTime(boolean use24Hour) {
		String result;

		if (use24Hour) {
			result = String.format("%02d:%02d", hour, minute);
		} else {
			// The 12-hour mapping is: 0 becomes 12 AM, 12 becomes 12 PM, and 13 to 23 become 1 to
			// 11 PM. For example, 15:05 gives "03:05 PM", with the hour zero-padded.
			String ampm = "AM";
			int hour = this.hour;
			if (this.hour > 12) {
				hour = this.hour - 12;
				ampm = "PM";
			}
			else if (this.hour == 12) {
				ampm = "PM";
			}
			else if (this.hour == 0) {
				hour = 12;
			}

			result = String.format("%02d:%02d %s", hour, minute, ampm);
		}

		return result;
	}

	public void setId(long id) {
		this.id = id;
	}
}
