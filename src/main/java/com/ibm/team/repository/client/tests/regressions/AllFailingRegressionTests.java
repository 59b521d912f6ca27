/*
 * Provides a named JUnit suite with no tests, so running it executes nothing.
 */
package com.ibm.team.repository.client.tests.regressions;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllFailingRegressionTests {

	public static Test suite() {
		TestSuite suite = new TestSuite("Team client API regression test suite"); //$NON-NLS-1$
		return suite;
	}

}
