/*
 * Builds a source tree with one service test class and one recording, runs the scraper from a work
 * folder beside them, and checks the wiki-style text it prints for that test.
 */
package com.ibm.team.performance.rpp.base.utils;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class ServiceDocScraperTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private void write(String path, String text) throws Exception {
		File file = new File(folder.getRoot(), path);
		file.getParentFile().mkdirs();
		Files.write(file.toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void describesEachServiceTestWithItsClassAndAUrlFromTheRecordings() throws Exception {
		write("com.ibm.rqm.server.proxy.test.performance/src/com/ibm/rqm/server/proxy/test/performance/services/TestPlanRestService_getTestPlan.java",
				"package p;\nimport com.x.rest.TestPlanRestServiceAPI;\n");
		// The recording path and its url entry supply the URL example below.
		write("com.ibm.team.performance.rqm.artifacts/UseCases/BrowseTPsTCs3/plans.har",
				"{\n  \"url\": \"https://server:9443/qm/TestPlanRestService/testPlan/1\"\n}\n");
		File work = folder.newFolder("work");

		// Working from work lets the scraper's ../ paths reach the trees written in the temporary
		// folder's root.
		ProgramRun run = ProgramRun.run(work, ServiceDocScraper.class);
		assertEquals(run.output, 0, run.exitCode);
		// The REST class is the imported name without API, the URL example puts <host> in place of
		// the scheme and host, and the test source names a _Task class.
		assertEquals(":Processing ../com.ibm.rqm.server.proxy.test.performance/src/com/ibm/rqm/server/proxy/test/performance/services\n\n"
				+ "::!TestPlanRestService_getTestPlan_Task\n"
				+ "* URL Example: <host>:9443/qm/TestPlanRestService/testPlan/1\n"
				+ "* REST Service Class: com.x.rest.TestPlanRestService\n"
				+ "* Test Source: com.ibm.team.performance.rqm.tasks/src/com/ibm/team/performance/rqm/tasks/services/TestPlanRestService_getTestPlan_Task.java\n"
				+ "* Test Description: \n", run.output);
	}
}
