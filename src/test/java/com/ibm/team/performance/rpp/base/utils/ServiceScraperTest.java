/*
 * Runs the scraper on a log of URLs with standard output captured, and checks both the summary it
 * prints and the tab-separated table it writes beside the log as .txt.
 */
package com.ibm.team.performance.rpp.base.utils;

import static org.junit.Assert.assertEquals;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class ServiceScraperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void listsTheServiceCallsOfALogAndWritesTheirTable() throws Exception {
		File log = folder.newFile("server.log");
		// Two calls to one service method with parameters in different orders count as one entry
		// with sorted arguments (a,b); the web URL is a non-service call.
		Files.write(log.toPath(), ("https://host:9443/ccm/service/com.x.IFooService/getBar?b=2&a=1\n"
				+ "https://host:9443/ccm/service/com.x.IFooService/getBar?a=5&b=6\n"
				+ "https://host:9443/ccm/web/index.html\n").getBytes(StandardCharsets.UTF_8));
		ByteArrayOutputStream out = new ByteArrayOutputStream();
		PrintStream old = System.out;
		System.setOut(new PrintStream(out, true, "UTF-8"));
		try {
			ServiceScraper.main(new String[] { log.getPath() });
		} finally {
			System.setOut(old);
		}

		assertEquals(":Analysis of " + log.getPath() + "\n::ccm\n* com.x.IFooService.getBar(a,b)    [2 calls]\n"
				+ "::Non-Service calls\n:::web\n* index.html [1 times]\n", out.toString("UTF-8"));
		// Returns stays ?, and Count is 2 for the two getBar calls.
		assertEquals("Source\tClassName\tPostGet\tMethod\tArgs\tReturns\tCount\nRPTnew\tcom.x.IFooService\t\tgetBar\t(a,b)\t?\t2\n",
				new String(Files.readAllBytes(new File(log.getPath() + ".txt").toPath()), StandardCharsets.UTF_8));
	}
}
