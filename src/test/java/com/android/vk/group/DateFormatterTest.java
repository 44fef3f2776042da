/*
 * Checks DateFormatter's relative texts against the current time. The default time zone is set to
 * UTC so that the expected HH:mm text and the formatter read the same clock.
 */
package com.android.vk.group;

import static org.junit.Assert.assertEquals;

import android.content.Context;

import com.android.vk.group.tools.DateFormatter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.TimeZone;

/** The relative dates of posts and comments. */
@RunWith(RobolectricTestRunner.class)
public class DateFormatterTest {

	@Test
	public void minutesHoursYesterdayAndTheFuture() {
		TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
		Context context = RuntimeEnvironment.getApplication();
		long now = new Date().getTime();
		// Ten extra seconds keep the gap inside the fifth minute: 5 min 10 s still reads "5
		// minutes ago" even if the clock moves a little before the call.
		assertEquals("5 minutes ago", DateFormatter.formattedDateFromMilliseconds(context, now - 5 * 60000 - 10000));
		assertEquals("3 hours ago", DateFormatter.formattedDateFromMilliseconds(context, now - 3 * 3600000 - 10000));
		// Exactly one day earlier, expected as "yesterday" plus that moment's HH:mm.
		long dayBefore = now - 24 * 3600000;
		assertEquals("yesterday at " + new SimpleDateFormat("HH:mm", Locale.getDefault()).format(new Date(dayBefore)),
				DateFormatter.formattedDateFromMilliseconds(context, dayBefore));
		// A time one hour in the future gives an empty string.
		assertEquals("", DateFormatter.formattedDateFromMilliseconds(context, now + 3600000));
	}
}
