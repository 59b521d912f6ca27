/*
 * Runs the JTSMon command-line driver inside the test JVM and checks both its console output and
 * its return code for the help, version and password commands. callJTSMon replaces System.out with
 * an in-memory stream around the driver call and restores it before asserting.
 */
package com.ibm.team.performance.rtc.tasks.tests;

import com.ibm.team.performance.rpp.base.config.Configuration;
import com.ibm.team.performance.rpp.base.utils.StringUtils;
import com.ibm.team.performance.rtc.tasks.utils.JTSMon;

import java.io.ByteArrayOutputStream;
import java.io.PrintStream;

import junit.framework.Assert;

import org.junit.Test;

public class TestJTSMon 
{
  private static StringUtils su = StringUtils.factory();
  private static String newLine = "\r\n";

  /*
   *  Runs JTSMon.driver(args) inside the JUnit process with standalone disabled,
   *  capturing System.out and comparing it and the return code with the expected values.
   */
  private String callJTSMon(String[] args, String expectedOutput, int expectedCode)
  {
    // The captured output is expected to end with a CR LF after the expected text.
    expectedOutput += newLine;
    JTSMon.standalone = false;

    PrintStream oldOut = System.out;
    ByteArrayOutputStream newOut = new ByteArrayOutputStream();
    PrintStream cap;
    cap = new PrintStream(newOut);
    System.setOut(cap);
    int code = JTSMon.driver(args);
    String output = newOut.toString();
    // Restored before the assertions, so a failing assertion does not leave System.out captured
    // for later tests.
    System.setOut(oldOut);

    Assert.assertEquals(expectedCode,code);
    if (expectedOutput != null)
    {
      System.out.println("EXPECTED: ["+expectedOutput+"]");
      System.out.println("ACTUAL: ["+output+"]");
      Assert.assertEquals(expectedOutput,output);
    }
    return output;
  }

  @Test
  public void testJTSMon_help() throws Exception
  {
	  String[] args = null;  // No arguments
	  String expectedOutput = JTSMon.printHelp();

	  // With no arguments the driver prints the help text and returns 1.
	  callJTSMon(args,expectedOutput,1);
  }
  
  @Test
  public void testJTSMon_version() throws Exception
  {
	  String[] args = new String[]{"version"};
	  String expectedOutput = "JTSMon Version 4.0 for Jazz 3.0_GA";
	  
	  callJTSMon(args,expectedOutput,0);
  }

  @Test
  public void testJTSMon_password() throws Exception
  {
	  // Supplies the prompt answer so the password command does not wait for console input.
	  Configuration.promptToken = "TestPassword";
	  String[] args = new String[]{"password"};
	  String expectedOutput = "Please enter password: "+newLine+
			  		"Use the following property to specify your encoded password:\n"+
			  		"SEY_JMHEGYTD=KGa6nqDrnL7LZBCyMg76QuhL4h3lcAEW\n";
	  
	  callJTSMon(args,expectedOutput,0);
  }

}
