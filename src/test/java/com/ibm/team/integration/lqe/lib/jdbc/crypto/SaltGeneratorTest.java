/*
 * Runs SaltGenerator twice as a separate program. It must exit with 0 and print two lines, Java
 * byte array literals of 16 and 32 bytes, and the two runs must print different output.
 */
package com.ibm.team.integration.lqe.lib.jdbc.crypto;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class SaltGeneratorTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	/**
	 * Builds a regex for one line. For length 16 it expects "byte[] salt16 = {", then 15 entries
	 * of "(byte) 0xHH, " and a last "(byte) 0xHH};", with two uppercase hex digits per byte.
	 */
	private static String literal(int length) {
		return "byte\\[\\] salt" + length + " = \\{(\\(byte\\) 0x[0-9A-F]{2}, ){" + (length - 1) + "}\\(byte\\) 0x[0-9A-F]{2}\\};";
	}

	@Test
	public void printsFreshSixteenAndThirtyTwoByteLiterals() throws Exception {
		ProgramRun first = ProgramRun.run(folder.getRoot(), SaltGenerator.class);
		ProgramRun second = ProgramRun.run(folder.getRoot(), SaltGenerator.class);
		assertEquals(first.output, 0, first.exitCode);
		String[] lines = first.output.trim().split("\\R");
		assertEquals(2, lines.length);
		assertTrue(lines[0], lines[0].matches(literal(16)));
		assertTrue(lines[1], lines[1].matches(literal(32)));
		// The two runs must differ, so the bytes are not fixed; only the first run's exit code is
		// checked.
		assertNotEquals(first.output, second.output);
	}
}
