package com.ibm.team.apt.internal.ide.ui.util;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.fail;

import java.text.ParseException;
import java.util.Locale;

import org.junit.Test;

import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.common.model.DurationFormat;

public class SimpleDurationFormatTest {

	private static final long MINUTE = 60 * 1000L;

	@Test
	public void writesAndReadsPlanDurationsInWorkDays() throws Exception {
		DurationFormat format = SimpleDurationFormat.getInstance(Locale.ENGLISH, false);
		// a work day is eight hours: ten and a half hours are one day, two hours and a half
		assertEquals("1 d 2 h 30 m", format.format(new Duration(630 * MINUTE)));
		assertEquals(new Duration(630 * MINUTE), format.parse("1 d 2 h 30 m"));
		assertEquals(new Duration(90 * MINUTE), format.parse("1.5 hours"));
		assertEquals("-", format.format(Duration.UNSPECIFIED));
		assertEquals(Duration.UNSPECIFIED, format.parse("-"));
		assertEquals("----", SimpleDurationFormat.getInstance(Locale.ENGLISH, true).format(Duration.UNSPECIFIED));
	}

	@Test
	public void aNumberWithoutUnitIsNoDuration() {
		try {
			SimpleDurationFormat.getInstance(Locale.ENGLISH, false).parse("90");
			fail();
		} catch (ParseException expected) {
			// the callers fall back to reading plain hours
		}
	}
}
