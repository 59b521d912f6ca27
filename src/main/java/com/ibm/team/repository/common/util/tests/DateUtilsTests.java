/*
 * JUnit 3 tests for the RFC 822, RFC 3339 and ISO 8601 parse and format helpers in DateUtils. Each
 * test parses fixed or current times and compares the resulting epoch milliseconds and
 * re-formatted strings with expected values. The RFC 3339 fractional-second cases run through
 * parseTimeRFC3339 and through the SimpleDateFormat from getRFC3339DateFormat, then again under a
 * German default locale and a non-GMT default time zone, with the defaults restored in finally.
 * The last test checks that the format objects still report the GMT zone after parsing and
 * formatting.
 */
package com.ibm.team.repository.common.util.tests;

import com.ibm.team.repository.common.utils.DateUtils;

import java.sql.Timestamp;
import java.text.DateFormat;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.Locale;
import java.util.SimpleTimeZone;
import java.util.TimeZone;

import junit.framework.TestCase;

public class DateUtilsTests extends TestCase {

	public void testRFC822DateFormat01() throws Exception {

		// The current time has milliseconds that the RFC 822 form drops, so the round trip is
		// compared through Date.toString(), which shows whole seconds only.
		Date currentTime = new Date(System.currentTimeMillis());
		String formatTime = DateUtils.formatTimeRFC822(currentTime);
		// The English locale lets day and month names such as "Wed" and "Dec" parse no matter what
		// the default locale is.
		DateFormat dateFormat = new SimpleDateFormat("EEE, dd MMM yyyy HH:mm:ss z", Locale.ENGLISH);
		Date parsedTime = dateFormat.parse(formatTime);
		
		assertEquals(currentTime.toString(), parsedTime.toString());
	}

	public void testRFC3339NoMills() throws Exception {
		String inputTime = "2010-08-20T19:18:16Z";
		Long expectedTime = Long.valueOf("1282331896000");
		// Formatting always writes three millisecond digits, even when the input had no fraction.
		String expectedOutput = "2010-08-20T19:18:16.000Z";
		Timestamp timestamp = DateUtils.parseTimeRFC3339(inputTime);
		assertEquals(Long.valueOf(timestamp.getTime()), expectedTime);
		assertEquals(DateUtils.formatTimeRFC3339(new Date(timestamp.getTime())), expectedOutput);
	}

	
	public void testRFC3339Milliseconds() throws Exception {
		String[] inputTimes = { "2010-08-20T19:18:16.1Z",
				"2010-08-20T19:18:16.01Z",
				"2010-08-20T19:18:16.001Z",
				"2010-08-20T19:18:16.10Z",
				"2010-08-20T19:18:16.100Z",
				"2010-08-20T19:18:16.025Z",
				"2010-08-20T19:18:16.25Z",
				"2010-08-20T19:18:16.1234Z",
				"2010-08-20T19:18:16.123999Z",
				"2010-08-20T19:18:16.19999Z"
				};
		// A fraction is read as a decimal part of a second and rounded to the nearest millisecond:
		// ".1" gives 100, ".01" gives 10, ".1234" (123.4) gives 123, ".123999" gives 124, and
		// ".19999" (199.99) gives 200.
		Long[] expectedTimes = { Long.valueOf("1282331896100"), // "2010-08-20T19:18:16.100Z",
				Long.valueOf("1282331896010"), // "2010-08-20T19:18:16.010Z",
				Long.valueOf("1282331896001"), // "2010-08-20T19:18:16.001Z",
				Long.valueOf("1282331896100"), // "2010-08-20T19:18:16.100Z",
				Long.valueOf("1282331896100"), // "2010-08-20T19:18:16.100Z",
				Long.valueOf("1282331896025"), // "2010-08-20T19:18:16.025Z",
				Long.valueOf("1282331896250"), // "2010-08-20T19:18:16.250Z",
				Long.valueOf("1282331896123"), // "2010-08-20T19:18:16.123Z",
				Long.valueOf("1282331896124"), // "2010-08-20T19:18:16.124Z",
				Long.valueOf("1282331896200") // "2010-08-20T19:18:16.200Z"
				};
		String[] expectedOutput = { "2010-08-20T19:18:16.100Z",
				"2010-08-20T19:18:16.010Z",
				"2010-08-20T19:18:16.001Z",
				"2010-08-20T19:18:16.100Z",
				"2010-08-20T19:18:16.100Z",
				"2010-08-20T19:18:16.025Z",
				"2010-08-20T19:18:16.250Z",
				"2010-08-20T19:18:16.123Z",
				"2010-08-20T19:18:16.124Z",
				"2010-08-20T19:18:16.200Z",
				"2010-08-20T19:18:16.000Z"
				};
		
		// Index i ties together an input string, its expected milliseconds and its expected
		// formatted output.
		for (int i = 0; i < inputTimes.length; i++) {
			Timestamp timestamp = DateUtils.parseTimeRFC3339(inputTimes[i]);
			assertEquals(Long.valueOf(timestamp.getTime()), expectedTimes[i]);
			assertEquals(DateUtils.formatTimeRFC3339(new Date(timestamp.getTime())), expectedOutput[i]);
		}
		
		// do it again with different implementation (DateUtils.getRFC3339DateFormat())
		SimpleDateFormat dateFormatter = DateUtils.getRFC3339DateFormat();
		for (int i = 0; i < inputTimes.length; i++) {
			// The formatter from getRFC3339DateFormat must produce the same milliseconds,
			// including the rounding, as parseTimeRFC3339.
			Timestamp timestamp = new Timestamp(dateFormatter.parse(inputTimes[i]).getTime());
			assertEquals(Long.valueOf(timestamp.getTime()), expectedTimes[i]);
			assertEquals(DateUtils.formatTimeRFC3339(new Date(timestamp.getTime())), expectedOutput[i]);
			DateUtils.getRFC3339DateFormat();
		}
	}
		

	public void testRFC3339MillisecondsDE() throws Exception {
		// The default Locale and TimeZone are JVM-wide, so they are saved here and restored in
		// finally to keep later tests unaffected.
		Locale previousLocale = Locale.getDefault();
		TimeZone previousTimeZone = TimeZone.getDefault();
		try {
			Locale.setDefault(Locale.GERMAN);
			 // With a non-GMT default zone and a German default locale, any reliance on these
			 // defaults in DateUtils would change the results; the expected values stay the same
			 // because every input ends in Z.
			 SimpleTimeZone tz = new SimpleTimeZone(3600000, "Europe/Paris", 2, -1, 1, 3600000, 2, 9, -1, 1, 3600000, 2, 3600000);  
			 TimeZone.setDefault(tz);
			
			 String[] inputTimes = { "2010-08-20T19:18:16.1Z",
						"2010-08-20T19:18:16.01Z",
						"2010-08-20T19:18:16.001Z",
						"2010-08-20T19:18:16.10Z",
						"2010-08-20T19:18:16.100Z",
						"2010-08-20T19:18:16.025Z",
						"2010-08-20T19:18:16.25Z",
						"2010-08-20T19:18:16.1234Z",
						"2010-08-20T19:18:16.123999Z",
						"2010-08-20T19:18:16.19999Z"
						};
			 Long[] expectedTimes = { Long.valueOf("1282331896100"), // "2010-08-20T19:18:16.100Z",
					Long.valueOf("1282331896010"), // "2010-08-20T19:18:16.010Z",
					Long.valueOf("1282331896001"), // "2010-08-20T19:18:16.001Z",
					Long.valueOf("1282331896100"), // "2010-08-20T19:18:16.100Z",
					Long.valueOf("1282331896100"), // "2010-08-20T19:18:16.100Z",
					Long.valueOf("1282331896025"), // "2010-08-20T19:18:16.025Z",
					Long.valueOf("1282331896250"), // "2010-08-20T19:18:16.250Z",
					Long.valueOf("1282331896123"), // "2010-08-20T19:18:16.123Z",
					Long.valueOf("1282331896124"), // "2010-08-20T19:18:16.124Z",
					Long.valueOf("1282331896200") // "2010-08-20T19:18:16.200Z"
					};
					String[] expectedOutput = { "2010-08-20T19:18:16.100Z",
							"2010-08-20T19:18:16.010Z",
							"2010-08-20T19:18:16.001Z",
							"2010-08-20T19:18:16.100Z",
							"2010-08-20T19:18:16.100Z",
							"2010-08-20T19:18:16.025Z",
							"2010-08-20T19:18:16.250Z",
							"2010-08-20T19:18:16.123Z",
							"2010-08-20T19:18:16.124Z",
							"2010-08-20T19:18:16.200Z"
							};
						
						// These are the same assertions as in the default-locale test, now run
						// under the changed defaults.
						for (int i = 0; i < inputTimes.length; i++) {
							Timestamp timestamp = DateUtils.parseTimeRFC3339(inputTimes[i]);
							assertEquals(Long.valueOf(timestamp.getTime()), expectedTimes[i]);
							assertEquals(DateUtils.formatTimeRFC3339(new Date(timestamp.getTime())), expectedOutput[i]);
						}
		
			 
			// do it again with different implementation (DateUtils.getRFC3339DateFormat())
			SimpleDateFormat dateFormatter = DateUtils.getRFC3339DateFormat();
			for (int i = 0; i < inputTimes.length; i++) {
				Timestamp timestamp = new Timestamp(dateFormatter.parse(inputTimes[i]).getTime());
				assertEquals(Long.valueOf(timestamp.getTime()), expectedTimes[i]);
				assertEquals(DateUtils.formatTimeRFC3339(new Date(timestamp.getTime())), expectedOutput[i]);
				DateUtils.getRFC3339DateFormat();
			}
			
		} finally {
			// The restore runs even when an assertion fails, since AssertionFailedError passes
			// through finally.
			Locale.setDefault(previousLocale);
			TimeZone.setDefault(previousTimeZone);
		}
	}

	/**
	 * Test to verify that timezones don't get messed up when formatting and
	 * parsing dates of different formats. Note that the ISO 8601 and RFC 3339
	 * date strings in this unit test are meant to represent GMT, or Zulu time,
	 * as they are immediately followed by "Z"
	 */
	public void testTimezoneResets01() throws Exception {
		/** Sample date strings to parse and print */
		String _8601DateString = "2007-04-05T14:30:00Z"; ////$NON-NLS-1$
		String _3339DateString = "1996-12-19T16:39:57.000Z"; ////$NON-NLS-1$
		// Unlike the other two strings, this RFC 822 string names the EST zone instead of Z.
		String _822DateString = "Wed, 31 Dec 1969 19:00:00 EST"; ////$NON-NLS-1$

		// The parsed value is overwritten below; the call is made for its effect before the zone
		// is checked.
		Timestamp parsedTime = DateUtils.parseTimeISO8601(_8601DateString);

		assertEquals(DateUtils.getGMTTimeZone(), DateUtils.getISO8601DateFormat().getTimeZone());

		parsedTime = DateUtils.parseTimeRFC3339(_3339DateString);
		// The formatted string is discarded; the call runs so that the next assertion can check
		// that formatting left the RFC 3339 format in GMT.
		DateUtils.formatTimeRFC3339(parsedTime);

		assertEquals(DateUtils.getGMTTimeZone(), DateUtils.getRFC3339DateFormat().getTimeZone());

		// Parsing a time given in EST must not leave the RFC 822 format in that zone, which the
		// assertion below checks.
		parsedTime = DateUtils.parseTimeRFC822(_822DateString);
		DateUtils.formatTimeRFC822(parsedTime);

		assertEquals(DateUtils.getGMTTimeZone(), DateUtils.getRFC822DateFormat().getTimeZone());

	}
}
