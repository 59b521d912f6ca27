/*
 * Builds a JUnit 3 suite that contains no test classes.
 */
package com.ibm.team.lpa.tests.http.api;

import junit.framework.Test;
import junit.framework.TestSuite;

public class LpaHttpApiTests extends TestSuite {

	public static Test suite() {
		TestSuite lpaHttpApiTests = new LpaHttpApiTests();
		
		return lpaHttpApiTests;
	}
}
