/*
 * Steps a two-letter LexicalCounter through its whole range. It starts at "aa" with no decrement
 * possible, carries from az to ba, borrows back, and ends at zz, where one more step throws
 * IndexOutOfBoundsException.
 */
package com.ibm.team.integration.reporting.ui.utils;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.fail;

import org.junit.Test;

public class LexicalCounterTest {

	@Test
	public void countsFromAllAToAllZWithCarryAndBorrow() {
		LexicalCounter counter = new LexicalCounter(2);
		assertFalse(counter.canDecrement());
		assertEquals("aa", counter.getNextSegment());
		String segment = null;
		for (int i = 1; i < 26; i++) {
			segment = counter.getNextSegment();
		}
		assertEquals("az", segment);
		assertEquals("ba", counter.getNextSegment());
		// Counting from aa as 1, az is 26 and ba is 27.
		assertEquals(27, counter.getCurrentSegmentAsDecimal());
		// decrement returns the segment before ba, and the next step gives ba again.
		assertEquals("az", counter.decrement());
		assertEquals("ba", counter.getNextSegment());
		while (counter.canIncrement()) {
			segment = counter.getNextSegment();
		}
		assertEquals("zz", segment);
		// zz is the last segment, 26 × 26 = 676.
		assertEquals(26 * 26, counter.getCurrentSegmentAsDecimal());
		try {
			counter.getNextSegment();
			fail("counted past zz");
		} catch (IndexOutOfBoundsException expected) {
			// the last segment is zz
		}
		// The failed step leaves the counter at zz, so decrement gives zy, which is also recorded
		// as the last returned segment.
		assertEquals("zy", counter.decrement());
		assertEquals("zy", counter.getLastReturnedSegment());
	}
}
