/*
 * Checks that IBMiUtilities.convClientStringToHostBytes, converting with CCSID 937, produces one
 * fixed expected byte array for a string whose ideographs are separated by ZWNJ characters. It
 * also checks that CharConverter.stringToByteArray gives different bytes for the same input, so
 * the test pins down where the two converters differ.
 */
package com.ibm.team.enterprise.scmee.ibmi.tests;

import com.ibm.as400.access.AS400;
import com.ibm.as400.access.CharConverter;
import com.ibm.team.enterprise.scmee.ibmi.internal.IBMiUtilities;

import java.util.Arrays;

import junit.framework.TestCase;

/**
 * Tests that consecutive SO/SI sequences are preserved when converting
 * strings to host bytes.
 */
public class EmptySISOSequenceTests extends TestCase {
	
	public void testEmptySISOStrings() throws Exception {
		// ZERO WIDTH NON-JOINER, used to split consecutive SO/SI sequences
		final String SOSI_SPLITTER_STRING = String.valueOf('\u200C');
		// The same connection object is passed to both converters, so any difference in output
		// comes from the conversion methods alone.
		AS400 as400 = new com.ibm.as400.access.AS400("ibmi-test.example",
				"TESTUSER", "PASSWORD_PLACEHOLDER");
		// notice, 4 ZWNJ characters between the CJK ideographs:
		final String stringWith4ZWNJCharacters = "000103140917\u599e"
				+ SOSI_SPLITTER_STRING + "\u7531"
				+ SOSI_SPLITTER_STRING + "\u7b4d"
				+ SOSI_SPLITTER_STRING + "\u5bae"
				+ SOSI_SPLITTER_STRING + "\u7d31\u7164 \u6168";

		byte[] expectedBytes = { -16, -16, -16, -15, -16,
				-13, -15, -12, -16, -7, -15, -9, 14, 78,
				-21, 15, 14, 77, -110, 15, 14, 90, -80, 15, 14, 84,
				-89, 15, 14, 88, 126, 92, -104, 15, 64, 14, 89, -76, 15 };

		// The first splitter must sit at index 13: the twelve digits take indexes 0–11 and the
		// first ideograph takes 12.
		assertEquals("test string should have ZWNJ characters in it! ",
				stringWith4ZWNJCharacters
						.indexOf(SOSI_SPLITTER_STRING), 13);

		assertTrue(
				"IBMiUtilities.convClientStringToHostBytes() method should preserve consecutive SI/SO chars",
				Arrays.equals(expectedBytes, IBMiUtilities
						.convClientStringToHostBytes(937, as400,
								stringWith4ZWNJCharacters)));

		// Because this is assertFalse, the test fails if CharConverter ever yields the expected
		// bytes, so the difference between the two converters is itself checked.
		assertFalse(
				"CharConverter.stringToByteArray() method does NOT preserve consecutive SI/SO chars",
				Arrays.equals(expectedBytes, CharConverter
						.stringToByteArray(937, as400,
								stringWith4ZWNJCharacters)));
	}
}
