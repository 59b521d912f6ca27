/*
 * Feeds two timestamps and an empty line to the decoder's main with UTC as the default zone, and
 * checks each prompt and decoded time it prints.
 */
package com.ibm.team.performance.rpp.base.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.io.PrintStream;
import java.util.TimeZone;

import org.junit.Test;

public class TimeDecodeTest {

	@Test
	public void printsEachTimestampAsDateAndTimeUntilAnEmptyLine() throws Exception {
		InputStream oldIn = System.in;
		PrintStream oldOut = System.out;
		TimeZone oldZone = TimeZone.getDefault();
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		try {
			// A fixed zone makes the printed times the same on every machine; zone, input and
			// output are restored in finally.
			TimeZone.setDefault(TimeZone.getTimeZone("UTC"));
			System.setIn(new ByteArrayInputStream("1700000000000\n0\n\n".getBytes("UTF-8")));
			System.setOut(new PrintStream(out, true, "UTF-8"));
			TimeDecode.main(new String[0]);
		} finally {
			System.setIn(oldIn);
			System.setOut(oldOut);
			TimeZone.setDefault(oldZone);
		}
		String prompt = "Enter timestamp or nothing to quit: \n";
		// The month prints without a leading zero and the day with two digits; the empty line ends
		// the loop with Done.
		assertEquals(prompt + "11/14/2023 22:13\n" + prompt + "1/01/1970 00:00\n" + prompt + "Done\n", out.toString("UTF-8"));
	}
}
