package com.ibm.team.enterprise.automation.ant;

import static org.junit.Assert.assertEquals;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import org.apache.tools.ant.Project;
import org.apache.tools.ant.ProjectHelper;
import org.junit.Rule;
import org.junit.Test;
import org.junit.rules.TemporaryFolder;

public class MessageFormatTaskTest {

	@Rule
	public TemporaryFolder folder = new TemporaryFolder();

	@Test
	public void setsThePropertyToTheMessageWithItsNestedParams() throws Exception {
		File buildFile = folder.newFile("build.xml");
		Files.write(buildFile.toPath(), ("<project default=\"run\">\n"
				+ "  <taskdef name=\"messageformat\" classname=\"" + MessageFormatTask.class.getName() + "\"/>\n"
				+ "  <target name=\"run\">\n"
				+ "    <messageformat message=\"{1} of {0} files\" property=\"text\">\n"
				+ "      <param value=\"12\"/>\n"
				+ "      <param value=\"3\"/>\n"
				+ "    </messageformat>\n"
				+ "  </target>\n"
				+ "</project>\n").getBytes(StandardCharsets.UTF_8));
		Project project = new Project();
		project.init();
		ProjectHelper.configureProject(project, buildFile);
		project.executeTarget("run");
		assertEquals("3 of 12 files", project.getProperty("text"));
	}
}
