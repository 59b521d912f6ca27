/*
 * Runs the XmlTest program in a fresh temporary folder and checks that it exits with 0, that its
 * output reports a SAXParseException, and that the trimmed output ends with a fixed run of F
 * characters.
 */
package com.ibm.team.social.lotus.connections.xml;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.io.File;
import java.nio.file.Files;

import org.junit.Test;

import com.ibm.rational.rcpr.ProgramRun;

/** The social connector's XML driver, run as the README runs it. */
public class XmlTestProgramTest {

	@Test
	public void theDriverBuildsItsEntriesAndReportsThatTheTextGivenIsNoDocument() throws Exception {
		File folder = Files.createTempDirectory("xmltest").toFile();
		ProgramRun run = ProgramRun.run(folder, XmlTest.class);
		assertEquals(run.output, 0, run.exitCode);
		assertTrue(run.output, run.output.contains("SAXParseException")); //$NON-NLS-1$
		assertTrue(run.output, run.output.trim().endsWith("FFFFFFFFFFFFFFFF")); //$NON-NLS-1$
	}
}
