/*
 * Feeds counter files to the parser's main with standard output captured. A valid table prints
 * nothing, and a line with a non-numeric field prints a ParsingError naming the file and ending in
 * the number format message.
 */
package com.ibm.team.performance.rpp.base.tools.parsers;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class WebServiceMetricDataTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String parse(String rows) throws Exception {
		File file = folder.newFile();
		Files.write(file.toPath(), ("counter\nheader\n" + rows).getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		// Output is restored in finally so a failing parse cannot leave System.out captured for
		// later tests.
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			WebServiceMetricData.main(new String[] { file.getPath() });
		} finally {
			System.setOut(old);
		}
		return out.toString("UTF-8");
	}

	@Test
	public void printsNothingForACounterTableAndTheErrorForABadLine() throws Exception {
		assertEquals("", parse("x.Svc.get\t4\t10\t30\t1\t2\t40\n"));
		// ten sits where a number is expected, giving the number format message.
		String output = parse("x.Svc.get\t4\tten\n");
		assertTrue(output, output.startsWith("ParsingError: File "));
		assertTrue(output, output.endsWith("For input string: \"ten\"\n"));
	}
}
