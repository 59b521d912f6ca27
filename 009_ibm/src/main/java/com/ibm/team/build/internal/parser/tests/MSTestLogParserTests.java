/*
 * Exercises the MSTest log parser on fixture files under the mstest/parser test data folder,
 * following the same order as the other parser tests: construct the parser, call parse(), then
 * read getTestSuites(). Unlike the CppUnit and NUnit fixtures, the expected suite names differ
 * from the file names and the suite times are non-zero. An empty log yields an empty suite array,
 * and nested entity references must make parse() abort at the expansion limit.
 */
package com.ibm.team.build.internal.parser.tests;

import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.build.internal.toolkit.mstest.MSTestLogParser;

import java.io.File;
import java.io.FileNotFoundException;

import org.xml.sax.SAXParseException;

/**
 * There is no getPluginName override here, so the test data location comes entirely from
 * AbstractParserTestCase.
 */
public class MSTestLogParserTests extends AbstractParserTestCase {
	private String MSTEST_LOG_FILE_DIR = "mstest"  + File.separator + "parser" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$

	private File createLogFile(String logFileName) {
		// Example: "testEmpty.xml" resolves to <test data dir>/mstest/parser/testEmpty.xml.
		return new File(getTestDataLocation() + File.separator + MSTEST_LOG_FILE_DIR + logFileName);
	}
	
	public void testParseMissingFile() throws Exception {
		// The exception must come from parse(), not from the constructor.
		MSTestLogParser parser = new MSTestLogParser(new File("file does not exist")); //$NON-NLS-1$
		try {
			parser.parse();
			fail();
		} catch (FileNotFoundException e) {			
			// expected
		}
	}
	
	public void testMessageBlockPass() throws Exception {
		MSTestLogParser parser = new MSTestLogParser(createLogFile("testMessageBlockPass.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		assertEquals(1, testSuite.getTestClasses().length);
		assertEquals("testMessageBlockPassSuite", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(1, testSuite.getTestCount());
		assertEquals(0, testSuite.getErrorCount());
		assertEquals(0, testSuite.getFailureCount());
		// The suite time is read from the log and is expected to be 3750, not zero as in the
		// CppUnit and NUnit tests.
		assertEquals(3750, testSuite.getTimeTaken());
	}
	
	public void testMessageBlockFail() throws Exception {
		MSTestLogParser parser = new MSTestLogParser(createLogFile("testMessageBlockFail.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		// Here the two tests fall into two separate classes. One of them fails, there are no
		// errors, and the suite time is the same 3750 as in the passing log.
		assertEquals(2, testSuite.getTestClasses().length);	
		assertEquals("testMessageBlockFailSuite", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(2, testSuite.getTestCount());
		assertEquals(0, testSuite.getErrorCount());
		assertEquals(1, testSuite.getFailureCount());
		assertEquals(3750, testSuite.getTimeTaken());
	}
	
	public void testEmptyTestCase() throws Exception {
		MSTestLogParser parser = new MSTestLogParser(createLogFile("testEmpty.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		// An empty log gives a non-null array of length zero, not a suite with zero tests.
		assertEquals(0, testSuites.length);
	}	

    public void testParseXXEVulnerableLog() throws Exception{
        MSTestLogParser parser = new MSTestLogParser(createLogFile("testXXENestedReferenceLog.xml")); //$NON-NLS-1$
 
    	try {
			parser.parse();
		} catch (SAXParseException exp) {
			// The expected message is matched exactly, so it depends on the wording the XML parser
			// uses.
			assertEquals(exp.getMessage(), "The parser has encountered more than \"100,000\" entity expansions in this document; this is the limit imposed by the application.");
			return;
		}
    	
    	// Parser should not reach here.
        fail("The test shouldn't have reached the normal return flow");
    }
}
