/*
 * Checks ScanArgumentParser on one option string at a time. Option names match in any letter case,
 * value options take the next word, and an invalid string yields a status that is not OK.
 */
package com.ibm.team.enterprise.scd.common;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import org.junit.Test;

import com.ibm.team.enterprise.scd.common.ScanArgumentParser.Option;

public class ScanArgumentParserTest {

	@Test
	public void parsesScanOptionsAndRefusesBadOnes() {
		ScanArgumentParser parser = new ScanArgumentParser();
		assertTrue(parser.parse("-preview -Share proj1 -Dump -DEBUG").isOK());
		assertTrue(parser.isPreviewOn());
		assertTrue(parser.isDebugOn());
		assertFalse(parser.isDeleteOn());
		assertEquals("proj1", parser.getOptionValue(Option.SHARE));
		// Dump given without a value defaults to "a".
		assertEquals("a", parser.getOptionValue(Option.DUMP));
		assertEquals(4, parser.getNumberOfOption());

		parser = new ScanArgumentParser();
		assertTrue(parser.parse("-Dump m -Delete").isOK());
		assertEquals("m", parser.getOptionValue(Option.DUMP));
		assertTrue(parser.isDeleteOn());
		// Each string must fail: an unknown dump value, a timeout with no value, a flag where a
		// value belongs, a value after a flag, an unknown option, and a word without a dash.
		for (String bad : new String[] { "-Dump x", "-IndexingTimeout", "-Share -Debug", "-Debug yes", "-Bogus", "preview" }) {
			assertFalse(bad, new ScanArgumentParser().parse(bad).isOK());
		}
	}
}
