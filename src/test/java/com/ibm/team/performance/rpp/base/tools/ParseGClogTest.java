/*
 * Writes a small verbose GC log, calls the parser's main on its path, and checks the CSV written
 * next to it as the log path plus .csv, one row per gc element numbered from 1.
 */
package com.ibm.team.performance.rpp.base.tools;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ParseGClogTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesACsvRowForEachGcElementBesideTheLog() throws Exception {
		File log = folder.newFile("verbosegc.xml");
		Files.write(log.toPath(), ("<verbosegc>\n"
				+ "<gc-start id=\"4\" type=\"scavenge\" contextid=\"3\" timestamp=\"2026-12-15T10:00:01.123\">\n"
				+ "<gc-op id=\"6\" type=\"scavenge\" timems=\"1.234\" contextid=\"3\" timestamp=\"2026-12-15T10:00:01.124\" />\n"
				+ "</verbosegc>\n").getBytes(StandardCharsets.UTF_8));

		ParseGClog.main(new String[] { log.getPath() });

		// A gc-start has no timems, so its duration is 0; the T in the timestamp becomes a space,
		// and mstime keeps only the time part.
		assertEquals("line,operation,type,contextid,durationms,timestamp,mstime,\n"
				+ "1,gc-start,scavenge,3,0,2026-12-15 10:00:01.123,10:00:01.123,\n"
				+ "2,gc-op,scavenge,3,1.234,2026-12-15 10:00:01.124,10:00:01.124,\n",
				new String(Files.readAllBytes(new File(log.getPath() + ".csv").toPath()), StandardCharsets.UTF_8));
	}
}
