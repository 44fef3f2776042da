/*
 * Turns an epoch timestamp in milliseconds into a short localized label relative to now. Recent
 * times come out as seconds, minutes or whole hours up to four hours; older ones as "today" or
 * "yesterday" with HH:mm, and anything earlier as a full date followed by the time.
 */
package com.android.vk.group.tools;

import android.content.Context;
import android.util.Log;

import com.legion2app.dom2.R;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public final class DateFormatter {

	private DateFormatter() {
	}

	/**
	 * Lengths in seconds, matching the second-based difference computed below.
	 */
	private static final int MINUTE = 60;
	private static final int HOUR = 3600;
	private static final int DAY = 86400;


	/**
	 * A timestamp later than now is only logged and yields an empty string; an exactly equal one
	 * yields the "now" string.
	 */
	public static final String formattedDateFromMilliseconds(Context context,
			long milliseconds) {

		String resultedString = "";
		Date nowDate = new Date(); // current date
		Date date = new Date(milliseconds); // epoch time stamp

		long nowDateMsec = nowDate.getTime();

		if (milliseconds > nowDateMsec) {
			// date lies in the future
			Log.w("DateFormatter", "DateFormatter: wtf");
		} else if (milliseconds == nowDateMsec) {
			resultedString = context.getString(R.string.now);
		} else {
			// Integer division truncates: 150000 ms ago gives 150 s, shown as 2 minutes.
			long diffTime = (nowDateMsec - milliseconds) / 1000; // seconds

			if (diffTime < MINUTE) {
				resultedString = diffTime+ " " +context.getString(R.string.seconds);
			} else if (diffTime < HOUR) {
				resultedString =diffTime / MINUTE+ " " +context.getString(R.string.minutes) ;
			} else if (diffTime < HOUR * 4) {
				// Whole hours below four: 14340 s (3 h 59 min) gives 3.
				Object[] args = { diffTime / HOUR,
						context.getString(R.string.hours) };
				resultedString = String.format("%d %s", args);
			} else {
				// Brings the calendar to the start of today in the default time zone, as the
				// boundary for "today".
				Calendar calendar = Calendar.getInstance();
				calendar.set(Calendar.HOUR_OF_DAY, 0);
                calendar.clear(Calendar.HOUR);
                calendar.clear(Calendar.MINUTE);
                calendar.clear(Calendar.SECOND);
                calendar.clear(Calendar.MILLISECOND);				
				SimpleDateFormat df = new SimpleDateFormat("HH:mm",
						Locale.getDefault());

				long now = nowDate.getTime();
				long midnight = calendar.getTime().getTime();

				// now minus midnight is the time elapsed today; at 10:00 that is 36000 s, so a
				// stamp 18000 s old counts as today.
				if (diffTime <= (now - midnight) / 1000) { // today
					Object[] args = { context.getString(R.string.today),
							df.format(date) };
					resultedString = String.format("%s %s", args);

				} else {
					// Going back one day moves the boundary to yesterday's midnight, widening the
					// window by 24 hours.
					calendar.add(Calendar.DAY_OF_MONTH, -1);
					midnight = calendar.getTime().getTime();

					if (diffTime <= (now - midnight) / 1000) { // yesterday
						Object[] args = { context.getString(R.string.yesterday),
								df.format(date) };
						resultedString = String.format("%s %s", args);
					} else {
						df = new SimpleDateFormat("dd MMM yyyy",
								Locale.getDefault());
						StringBuilder str = new StringBuilder(df.format(date));
						str.append(" " + context.getString(R.string.at));
						str.append(" ");
						df = new SimpleDateFormat("HH:mm", Locale.getDefault());
						str.append(df.format(date));
						resultedString = str.toString();
					}

				}

			}

		}

		return resultedString;
	}


}
