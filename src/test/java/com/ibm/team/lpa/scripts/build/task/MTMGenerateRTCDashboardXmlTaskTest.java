/*
 * Runs the dashboard task on a raw dashboard holding one element marked for am and one marked for
 * not-am. It checks that exactly two variants appear beside the input: dashboard.xml without am
 * and dashboard.2012.xml with it. Placeholders such as %title stay in the XML, and the properties
 * file is left alone.
 */
package com.ibm.team.lpa.scripts.build.task;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class MTMGenerateRTCDashboardXmlTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void writesTheDashboardWithAndWithoutAm() throws Exception {
		File dir = folder.newFolder("dashboard");
		// !tp:am keeps the following element only in the am variant; !tp:!am keeps it only in the
		// variant without am.
		Files.write(new File(dir, "dashboard.raw.xml").toPath(), ("<dashboard>\n  <title>%title</title>\n  <!--!tp:am-->\n  <am>%am.viewlet</am>\n"
				+ "  <!--!tp:!am-->\n  <noam/>\n</dashboard>\n").getBytes(StandardCharsets.UTF_8));
		Files.write(new File(dir, "mtm.rtc.project.dashboard.properties").toPath(), "title=T\nam.viewlet=V\n".getBytes(StandardCharsets.UTF_8));

		// The raw file is named by its path below the working folder, and the outputs are written
		// into that same subfolder.
		ProgramRun run = ProgramRun.run(folder.getRoot(), MTMGenerateRTCDashboardXmlTask.class, "dashboard/dashboard.raw.xml");
		assertEquals(run.output, 0, run.exitCode);
		String[] names = dir.list();
		Arrays.sort(names);
		assertArrayEquals(new String[] { "dashboard.2012.xml", "dashboard.raw.xml", "dashboard.xml", "mtm.rtc.project.dashboard.properties" }, names);

		// dashboard.xml is the variant without am, so it keeps <noam/> and drops <am>.
		String three = new String(Files.readAllBytes(new File(dir, "dashboard.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(three, three.contains("<title>%title</title>") && three.contains("<noam/>") && three.endsWith("</dashboard>\n"));
		assertFalse(three, three.contains("<am>"));
		String four = new String(Files.readAllBytes(new File(dir, "dashboard.2012.xml").toPath()), StandardCharsets.UTF_8);
		assertTrue(four, four.contains("<am>%am.viewlet</am>") && four.endsWith("</dashboard>\n"));
		assertFalse(four, four.contains("<noam/>"));
	}
}
