package com.ibm.team.workitem.web.internal.model.types;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.workitem.common.model.Duration;
import com.ibm.team.workitem.web.model.DurationFormat;

/**
 * The duration attribute of the web editor works on the work item model's Duration: two values
 * are the same when their lengths are, and no duration shows as no text.
 */
public class DurationAttributeTypeTest {

	private final DurationAttributeType fType = new DurationAttributeType("duration");

	@Test
	public void valuesCompareByLength() {
		assertTrue(fType.compareValue(new Duration(3600000L), new Duration(3600000L)));
		assertFalse(fType.compareValue(new Duration(3600000L), new Duration(7200000L)));
		assertFalse(fType.compareValue(Duration.UNSPECIFIED, null));
		assertTrue(fType.compareValue(null, null));
	}

	@Test
	public void unspecifiedDurationShowsNoText() {
		assertEquals("", DurationFormat.format(new Duration(-1L)));
	}
}
