/*
 * Runs IWidgetSpecification as a program on a widget XML file in a temporary folder, with the file
 * name as its argument, and checks its exit code and printed output.
 */
package com.ibm.team.dashboard.service.internal.iwidget;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

import com.ibm.rational.rcpr.ProgramRun;

public class IWidgetSpecificationTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void printsTheSpecificationOfAWidgetFile() throws Exception {
		File spec = folder.newFile("widget.xml");
		Files.write(spec.toPath(), ("<iw:iwidget xmlns:iw=\"http://www.ibm.com/xmlns/prod/iWidget\" name=\"clock\" mode=\"view\""
				+ " lang=\"en\" supportedModes=\"view  edit\">"
				+ "<iw:itemSet id=\"attributes\"><iw:item id=\"zone\" value=\"UTC\" readOnly=\"true\"/></iw:itemSet>"
				+ "</iw:iwidget>").getBytes(StandardCharsets.UTF_8));

		ProgramRun run = ProgramRun.run(folder.getRoot(), IWidgetSpecification.class, "widget.xml");

		// The output is the assertion message, so a nonzero exit shows what the program printed.
		assertEquals(run.output, 0, run.exitCode);
		// the name stands in for the missing id; runs of spaces between modes give no empty mode
		assertTrue(run.output, run.output.contains("id              : clock"));
		assertTrue(run.output, run.output.contains("supportedModes  : view, edit"));
		// Each item prints as its id, value and read-only flag, separated by a padded dash.
		assertTrue(run.output, run.output.contains("zone  -  UTC  -  true"));
	}
}
