/*
 * Runs the class's main, which tries seven forms of host string, and checks that each is completed
 * with https, port 9443 and the jazz application where those parts are missing.
 */
package com.ibm.team.performance.rpp.base.utils;

import static org.junit.Assert.assertEquals;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class StringUtilsTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void completesEachFormOfHostWithTheDefaultPortAndApplication() throws Exception {
		ProgramRun run = ProgramRun.run(folder.getRoot(), StringUtils.class);
		assertEquals(run.output, 0, run.exitCode);
		// Form 7 names an application but no port, and no port is added.
		assertEquals("1. Try <host> https://host:9443/jazz\n2. Try https:/<host> https://host:9443/jazz\n"
				+ "3. Try <host>:port https://host:9443/jazz\n4. Try https:/<host>:port https://host:9443/jazz\n"
				+ "5. Try <host>:port/app https://host:9443/app\n6. Try https:/<host>:port/app https://host:9443/app\n"
				+ "7. Try https:/<host>/app https://host/app\n", run.output);
	}
}
