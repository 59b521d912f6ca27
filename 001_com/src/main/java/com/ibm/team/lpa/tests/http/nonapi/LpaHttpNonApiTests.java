/*
 * Builds one JUnit 3 suite that runs the identity, project service and template service test
 * classes, each added as a whole suite.
 */
package com.ibm.team.lpa.tests.http.nonapi;

import junit.framework.Test;
import junit.framework.TestSuite;

public class LpaHttpNonApiTests extends TestSuite {

	public static Test suite() {
		TestSuite lpaHttpNonApiTests = new LpaHttpNonApiTests();
		
		lpaHttpNonApiTests.addTestSuite(IdentityTests.class);
		lpaHttpNonApiTests.addTestSuite(ProjectServiceTests.class);
		lpaHttpNonApiTests.addTestSuite(TemplateServiceTests.class);
		
		return lpaHttpNonApiTests;
	}
}
