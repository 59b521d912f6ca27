/*
 * Builds a JUnit 3 suite from six configuration-aware test classes. It then reruns, in
 * single-configuration mode, only those methods of the CRUD and library-query classes that are
 * annotated OkForSingleConfig.
 */
package com.ibm.team.repository.service.tests.internal.configaware;

import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class ConfigurationAwareTestSuite extends TestSuite {
	
	public ConfigurationAwareTestSuite() {
		addTestSuite(ConfigurationAwareCrudTests.class);
		addTestSuite(ConfigurationAwareBasicQueryTests.class);
		addTestSuite(ConfigurationAwareLibraryQueryTests.class);
		addTestSuite(ConfigurationManagementServiceTest.class);
		addTestSuite(DefaultConfigurationProviderTest.class);
		addTestSuite(MiscellaneousConfigurationAwareTests.class);
		
		// Run a single-configuration version of these tests
		addSingleConfigTestSuite(ConfigurationAwareCrudTests.class);
		addSingleConfigTestSuite(ConfigurationAwareLibraryQueryTests.class);
	}
	
	@SuppressWarnings("unchecked")
	private void addSingleConfigTestSuite(Class<? extends TestCase> testClass) {
		// The nested suite takes the test class's name so its results are grouped under that class
		// in reports.
		TestSuite ts = new TestSuite(testClass.getName());
		// getMethods returns public methods, inherited ones included; only those carrying the
		// annotation become tests.
		for (Method method : testClass.getMethods()) {
			OkForSingleConfig annotation = method.getAnnotation(OkForSingleConfig.class);
			if (annotation != null) {
				// TestSuite.createTest builds an instance of the class for the named test method.
				Test test = createTest(testClass, method.getName());				
				ts.addTest(test);
			}
		}
		// A class with no annotated methods adds nothing, so no decorator wraps an empty suite.
		if (ts.testCount() > 0) {
			Test decoratedTest = new SingleConfigTestDecorator(ts);
			super.addTest(decoratedTest);
		}
	}
	
	public static Test suite() {
		return new ConfigurationAwareTestSuite();
	}
	
}
