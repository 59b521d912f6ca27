/*
 * Edits the option list a singleAxis tool starts with, 15 commands with the output line at index
 * 1, then bulk-adds commands and clears the list.
 */
package com.ibm.team.performance.rpp.base.tools;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.Arrays;

import org.junit.Test;

public class GnuplotToolTest {

	@Test
	public void editsTheCommandsSentAheadOfThePlot() {
		GnuplotTool tool = new GnuplotTool("singleAxis");
		assertEquals(15, tool.optionSet.size());
		assertEquals("set output 'C:/test.png'", tool.optionSet.get(1));

		assertTrue(tool.editOption("set output", "set output 'plot.png'"));
		assertEquals("set output 'plot.png'", tool.optionSet.get(1));
		// The set grid edit returns false and adds nothing, while set logscale returns true and
		// lands at index 15, growing the list to 16.
		assertFalse(tool.editOption("set grid", "set grid z"));
		assertTrue(tool.editOption("set logscale", "set logscale y"));
		assertEquals("set logscale y", tool.optionSet.get(15));

		tool.bulkAddOptions(new ArrayList<String>(Arrays.asList("set grid x", "set key left")),
				new ArrayList<String>(Arrays.asList("set grid x", "set key top center")));
		assertEquals(16, tool.optionSet.size());
		// After the bulk call the list still holds 16 entries, ending with the logscale edit and
		// the two commands from the second list.
		assertEquals(Arrays.asList("set logscale y", "set grid x", "set key left"), tool.optionSet.subList(13, 16));

		tool.reset();
		assertTrue(tool.optionSet.isEmpty());
	}
}
