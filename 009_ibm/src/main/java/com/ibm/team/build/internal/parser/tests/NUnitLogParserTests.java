/*
 * Exercises the NUnit log parser on fixture files and resolves its own test data folder instead of
 * using the inherited lookup. getTestDataLocation takes the plugin id from getPluginName and asks
 * getPluginLocation for that plugin's folder, then appends testdata. getPluginLocation first tries
 * the running bundle through getBundleLocation and, on any Throwable, falls back to the
 * build.tests.plugins.directory system property, failing the test when that is unset. The tests
 * check that counts roll up, that times are zero, that an empty log gives no suites, and that
 * nested entity references make parse() throw.
 */
package com.ibm.team.build.internal.parser.tests;

import com.ibm.team.build.internal.parser.data.JUnitParserTestSuiteData;
import com.ibm.team.build.internal.toolkit.nunit.NUnitLogParser;

import java.io.File;
import java.io.FileNotFoundException;
import java.io.IOException;
import java.net.URL;

import org.eclipse.core.runtime.FileLocator;
import org.eclipse.core.runtime.Platform;
import org.osgi.framework.Bundle;
import org.xml.sax.SAXParseException;

public class NUnitLogParserTests extends AbstractParserTestCase {
	private String NUNIT_LOG_FILE_DIR = "nunit"  + File.separator + "parser" + File.separator; //$NON-NLS-1$ //$NON-NLS-2$

	@Override
	protected String getPluginName() {
		return "com.ibm.team.build.toolkit.tests"; //$NON-NLS-1$
	}
	
	private File createLogFile(String logFileName) {
		// Example: "testEmpty.xml" resolves to <plugin>/testdata/nunit/parser/testEmpty.xml, using
		// the overridden getTestDataLocation below.
		return new File(getTestDataLocation() + File.separator + NUNIT_LOG_FILE_DIR + logFileName);
	}
	
	public void testParseMissingFile() throws Exception {
		NUnitLogParser parser = new NUnitLogParser(new File("file does not exist")); //$NON-NLS-1$
		try {
			parser.parse();
			fail();
		} catch (FileNotFoundException e) {			
			// expected
		}
	}
	
	public void testMessageBlockPass() throws Exception {
		NUnitLogParser parser = new NUnitLogParser(createLogFile("testMessageBlockPass.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		assertEquals(1, testSuite.getTestClasses().length);
		assertEquals("testMessageBlockPass", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(1, testSuite.getTestCount());
		assertEquals(0, testSuite.getErrorCount());
		assertEquals(0, testSuite.getFailureCount());
		assertEquals(0, testSuite.getTimeTaken());
	}
	
	public void testMessageBlockFail() throws Exception {
		// Unlike the MSTest fixture, this failing log keeps both tests in one class; one of the
		// two fails and neither errors.
		NUnitLogParser parser = new NUnitLogParser(createLogFile("testMessageBlockFail.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		assertEquals(1, testSuites.length);
		JUnitParserTestSuiteData testSuite = testSuites[0];
		assertEquals(1, testSuite.getTestClasses().length);
		assertEquals("testMessageBlockFail", testSuite.getTestSuiteName()); //$NON-NLS-1$
		assertEquals(2, testSuite.getTestCount());
		assertEquals(0, testSuite.getErrorCount());
		assertEquals(1, testSuite.getFailureCount());
		assertEquals(0, testSuite.getTimeTaken());
	}
	
	public void testEmptyTestCase() throws Exception {
		NUnitLogParser parser = new NUnitLogParser(createLogFile("testEmpty.xml")); //$NON-NLS-1$
		parser.parse();	
		JUnitParserTestSuiteData[] testSuites = parser.getTestSuites();
		assertNotNull(testSuites);
		// An empty log yields a non-null array of length zero.
		assertEquals(0, testSuites.length);
	}	

    public void testParseXXEVulnerableLog() throws Exception{
        NUnitLogParser parser = new NUnitLogParser(createLogFile("testXXENestedReferenceLog.xml")); //$NON-NLS-1$
 
    	try {
			parser.parse();
		} catch (SAXParseException exp) {
			// The expected message is matched exactly, so it depends on the XML parser's wording.
			assertEquals(exp.getMessage(), "The parser has encountered more than \"100,000\" entity expansions in this document; this is the limit imposed by the application.");
			return;
		}
    	
    	// Parser should not reach here.
        fail("The test shouldn't have reached the normal return flow");
    }

	@Override
	protected String getTestDataLocation() {
		// Overrides the inherited lookup so the folder is derived from getPluginName through
		// getPluginLocation.
		return getTestDataLocation(getPluginName());
	}

	protected String getTestDataLocation(String pluginName) {
		// Example: a plugin folder P gives P + separator + "testdata".
		return getPluginLocation(pluginName) + File.separator + "testdata"; //$NON-NLS-1$
	}

	/**
	 * Resolves the plugin location from the running bundle, falling back to the
	 * build.tests.plugins.directory system property when not run as a plugin test.
	 */
	protected String getPluginLocation(String pluginName) {
		try {
			// Any Throwable thrown while resolving the bundle sends control to the fallback. A
			// null returned by getBundleLocation is passed on as is, because only a thrown
			// Throwable triggers the fallback.
			return getBundleLocation(pluginName);
		} catch (Throwable e) {
			String pluginsDirectory = System.getProperty("build.tests.plugins.directory"); //$NON-NLS-1$
			if (pluginsDirectory == null) {
				// fail() throws, so when the property is unset the line below is never reached.
				fail("Could not get the plugin or project location. To get this location, the test must be running as a JUnit Plugin test, or you must define the following system property: build.tests.plugins.directory"); //$NON-NLS-1$
			}
			// With the property set to a directory D, the result is D + separator + pluginName.
			return pluginsDirectory + File.separator + pluginName;
		}
	}

	/**
	 * Returns the file system path of the bundle root, or null if it is not a file location.
	 */
	protected String getBundleLocation(String pluginName) throws IOException {
		Bundle bundle = Platform.getBundle(pluginName);
		// If no bundle is found, calling getEntry on the null result throws, and getPluginLocation
		// catches that and uses the system property instead.
		URL entry = bundle.getEntry("/"); //$NON-NLS-1$
		// FileLocator.resolve turns the bundle's internal URL into a native one, so its protocol
		// can be checked.
		URL resolvedUrl = FileLocator.resolve(entry);
		// Only a file: URL gives a directory path that can be used. Any other protocol falls
		// through to return null.
		if (resolvedUrl.getProtocol().equals("file")) { //$NON-NLS-1$
			String path = resolvedUrl.getPath();
			return path;
		}
		return null;
	}
}
