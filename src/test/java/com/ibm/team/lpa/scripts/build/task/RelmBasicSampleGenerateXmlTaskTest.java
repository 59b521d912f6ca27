/*
 * Runs the task on a scenario template with one element marked cm qm and checks the eight XML
 * variants it writes. Each set holds pd together with some subset of cm, qm and rm, its parts
 * joined by underscores in alphabetical order. A properties override applies only to the exact set
 * its file name gives.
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

public class RelmBasicSampleGenerateXmlTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writesATemplatePerSetOfApplicationsWithPd() throws Exception {
		// The marked element is kept in cm_pd_qm and dropped from cm_pd_rm.
		Files.write(new File(folder.getRoot(), "s.sample_scenario.xml").toPath(),
				"<scenario>\n  <!--!tp:cm qm-->\n  <cmqm>%name</cmqm>\n</scenario>\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder.getRoot(), "s.sample_scenario.properties").toPath(), "name=N\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder.getRoot(), "s.sample_scenario.cm_pd_qm.properties").toPath(), "name=CQ\n".getBytes(StandardCharsets.UTF_8));

		ProgramRun run = ProgramRun.run(folder.getRoot(), RelmBasicSampleGenerateXmlTask.class, "s.sample_scenario.xml");
		assertEquals(run.output, 0, run.exitCode);
		String[] xml = folder.getRoot().list((dir, name) -> name.startsWith("s.template.") && name.endsWith(".xml"));
		Arrays.sort(xml);
		// Eight names: pd plus each of the eight subsets of cm, qm and rm.
		assertArrayEquals(new String[] { "s.template.cm_pd.xml", "s.template.cm_pd_qm.xml", "s.template.cm_pd_qm_rm.xml", "s.template.cm_pd_rm.xml",
				"s.template.pd.xml", "s.template.pd_qm.xml", "s.template.pd_qm_rm.xml", "s.template.pd_rm.xml" }, xml);

		assertTrue(read("s.template.cm_pd_qm.xml").contains("<cmqm>%name</cmqm>"));
		assertTrue(read("s.template.cm_pd_qm.properties").endsWith("\nname=CQ\n"));
		// cm_pd_qm_rm is a different set from cm_pd_qm, so it falls back to the base value N.
		assertTrue(read("s.template.cm_pd_qm_rm.properties").endsWith("\nname=N\n"));
		assertFalse(read("s.template.cm_pd_rm.xml").contains("<cmqm>"));
	}
}
