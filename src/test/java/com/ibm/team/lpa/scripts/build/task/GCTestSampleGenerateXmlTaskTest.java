/*
 * Runs the task as a separate program on a scenario template with a cm marker and reads back what
 * it writes. It produces a gc variant without the marked element and a cm_gc variant keeping it,
 * each with a properties file. The cm_gc properties take their value from the scenario's cm_gc
 * properties file, not the base one.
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

public class GCTestSampleGenerateXmlTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	private String read(String name) throws Exception {
		return new String(Files.readAllBytes(new File(folder.getRoot(), name).toPath()), StandardCharsets.UTF_8);
	}

	@Test
	public void writesTheGcTemplateWithAndWithoutCm() throws Exception {
		// The cm marker governs the <cm> element after it; %name stays as written in the XML, its
		// value going to the properties.
		Files.write(new File(folder.getRoot(), "g.sample_scenario.xml").toPath(),
				"<scenario>\n  <!--!tp:cm-->\n  <cm>%name</cm>\n</scenario>\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder.getRoot(), "g.sample_scenario.properties").toPath(), "name=N\n".getBytes(StandardCharsets.UTF_8));
		Files.write(new File(folder.getRoot(), "g.sample_scenario.cm_gc.properties").toPath(), "name=C\n".getBytes(StandardCharsets.UTF_8));

		// The template name is given relative to the working folder; a non-zero exit fails with
		// the program's output as the message.
		ProgramRun run = ProgramRun.run(folder.getRoot(), GCTestSampleGenerateXmlTask.class, "g.sample_scenario.xml");
		assertEquals(run.output, 0, run.exitCode);
		String[] out = folder.getRoot().list((dir, name) -> name.startsWith("g.template."));
		Arrays.sort(out);
		assertArrayEquals(new String[] { "g.template.cm_gc.properties", "g.template.cm_gc.xml", "g.template.gc.properties", "g.template.gc.xml" }, out);

		assertFalse(read("g.template.gc.xml").contains("<cm>"));
		assertTrue(read("g.template.cm_gc.xml").contains("<cm>%name</cm>"));
		// Expect C, not N: the cm_gc properties file overrides the base value for that variant.
		assertTrue(read("g.template.cm_gc.properties").endsWith("\nname=C\n"));
	}
}
