/*
 * Runs the task with no arguments in a folder holding one raw template and its properties, and
 * checks the variants it writes for sets of applications. Markers decide which elements stay,
 * ${apps} in the template id becomes the set's suffix, and each variant's properties merge the
 * base values with any set-specific file. The folder ends with 33 files: the three inputs and 30
 * written ones.
 */
package com.ibm.team.lpa.scripts.build.task;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class MTMGenerateXmlTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	private void write(String name, String text) throws Exception {
		Files.write(new File(folder.getRoot(), name).toPath(), text.getBytes(StandardCharsets.UTF_8));
	}

	@Test
	public void writesATemplateAndItsValuesForEachSetOfApplications() throws Exception {
		// The last marker has two terms; <both> stays in the qm.rm variant and leaves the am one,
		// while <after/> on the same line stays in both, so only the element right after a marker
		// is governed.
		write("template.raw.xml", "<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<template id=\"t${apps}\">\n  <!-- kept -->\n"
				+ "  <title>%title</title>\n  <!--!tp:rm-->\n  <rm>%rm.label</rm>\n  <!--!tp:!am-->\n  <noam/>\n"
				+ "  <!--!tp:qm rm:ccm--><both>%both</both><after/>\n</template>\n");
		write("template.raw.properties", "title=T\nrm.label=RM\nboth=B\n");
		// Values for the qm.rm set alone; here both=B2 replaces B.
		write("template.raw.qm.rm.properties", "both=B2\n");

		ProgramRun run = ProgramRun.run(folder.getRoot(), MTMGenerateXmlTask.class);
		assertEquals(run.output, 0, run.exitCode);
		assertEquals(33, folder.getRoot().list().length);

		String qmRm = read("template.qm.rm.xml");
		// Each output begins with the XML declaration and then a header comment naming the raw
		// file it came from.
		assertTrue(qmRm, qmRm.startsWith("<?xml version=\"1.0\" encoding=\"UTF-8\"?>\n<!--\n"));
		assertTrue(qmRm, qmRm.contains("\n\t template.raw.xml\n"));
		assertTrue(qmRm, qmRm.contains("<template id=\"t.qm.rm\">"));
		for (String kept : new String[] { "<!-- kept -->", "<title>%title</title>", "<rm>%rm.label</rm>", "<noam/>", "<both>%both</both>", "<after/>" }) {
			assertTrue(qmRm, qmRm.contains(kept));
		}
		assertFalse(qmRm, qmRm.contains("!tp:"));
		// Merged properties come out sorted by key, with the set-specific B2 in place of B.
		assertTrue(read("template.qm.rm.properties"), read("template.qm.rm.properties").endsWith("\nboth=B2\nrm.label=RM\ntitle=T\n"));

		String am = read("template.am.xml");
		assertTrue(am, am.contains("<title>%title</title>") && am.contains("<after/>"));
		assertFalse(am, am.contains("<rm>") || am.contains("<noam/>") || am.contains("<both>"));
		// The am set drops rm.label and both along with their elements, so only title follows the
		// header line ending NLS_MESSAGEFORMAT_VAR.
		assertTrue(read("template.am.properties"), read("template.am.properties").endsWith("NLS_MESSAGEFORMAT_VAR\ntitle=T\n"));

		// template.xml has an empty suffix, so its id is plain t, and it keeps <both>;
		// template.2012.xml drops <noam/>.
		assertTrue(read("template.xml").contains("<template id=\"t\">"));
		assertTrue(read("template.xml").contains("<both>"));
		assertFalse(read("template.2012.xml").contains("<noam/>"));
	}
}
