/*
 * Tests the JTSMon command-line driver by capturing everything it prints and checking both its
 * return code and its exact text. Each test goes through callJTSMon, which supplies a
 * jm.properties file, swaps System.out for an in-memory stream, runs the driver, restores
 * System.out, then asserts.
 */
package com.ibm.team.performance.rtc.tasks.tests;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.FileSystemUtils;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rtc.tasks.utils.JTSMon;

import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.PrintStream;

import junit.framework.Assert;

import org.junit.Test;

public class TestJTSMon {
	private static StringUtils su = StringUtils.factory();

	private static String newLine = "\r\n";

	private String callJTSMon(String[] args, String expectedOutput, int expectedCode) throws Exception {

		File jmProps = new File("jm.properties");
		File jmPropsDefault = new File("JTSMon/jm.properties");
		Boolean jmPropsExists = jmProps.exists();

		// The appended "\r\n" must match the line ending the captured output ends with, or the
		// text comparison fails.
		expectedOutput = expectedOutput + newLine;

		JTSMon.standalone = false;
		PrintStream oldOut = System.out;
		ByteArrayOutputStream newOut = new ByteArrayOutputStream();
		System.setOut(new PrintStream(newOut));

		int code = 0;
		try {
			// The default file is copied only when none exists, and the finally block deletes only
			// that copy, so an existing jm.properties is left untouched.
			if (!jmPropsExists) {
				FileSystemUtils.copyFile(jmPropsDefault, jmProps);
			}
			code = JTSMon.driver(args);
		} catch (Exception e) {
			// A thrown exception leaves code at 0 and its message joins the captured text, so it
			// shows up in the output comparison.
			System.out.println(e.getMessage());
		} finally {
			if (!jmPropsExists) {
				jmProps.delete();
			}
		}
		String output = newOut.toString();

		// System.out is restored before asserting, so the EXPECTED and ACTUAL lines reach the real
		// console.
		System.setOut(oldOut);

		Assert.assertEquals(expectedCode, code);

		if (expectedOutput != null) {
			System.out.println("EXPECTED: [" + expectedOutput + "]");
			System.out.println("ACTUAL: [" + output + "]");
			Assert.assertEquals(expectedOutput, output);
		}

		return output;
	}

	@Test
	public void testJTSMon_help() throws Exception {
		// Passing null arguments is expected to print the help text and return 1.
		this.callJTSMon(null, JTSMon.printHelp(), 1);
	}

	@Test
	public void testJTSMon_version() throws Exception {
		this.callJTSMon(new String[] { "version" }, "JTSMon Version 5.0.0 for Jazz 4.0.2GA", 0);
	}

	@Test
	public void testJTSMon_password() throws Exception {
		// Sets Configuration.promptToken before the password command runs, so its output depends
		// on this fixed value.
		Configuration.promptToken = "TestPassword";
		this.callJTSMon(new String[] { "password" }, "Please enter password: " + newLine
				+ "Use the following property to specify your encoded password:\n"
				+ "SEY_JMHEGYTD=KGa6nqDrnL7LZBCyMg76QuhL4h3lcAEW\n", 0);
	}

}
