/*
 * Builds one JUnit 3 suite from the REST test classes of the client framework.
 */
package com.ibm.team.repository.client.tests.rest;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * Test suite that includes all REST tests for the client framework
 */
public class AllRestTests extends TestSuite {

	public AllRestTests() {
		super();
		addTestSuite(ContentRestTest.class);
		addTestSuite(CounterRestTest.class);
		addTestSuite(DefaultServiceRestTest.class);
		addTestSuite(ItemRestTest.class);
		addTestSuite(RepositoryRestTests.class);
		addTestSuite(SetupConfigurationRestServiceTest.class);
		addTestSuite(UriAliasRestTest.class);
	}
	
	/**
	 * Entry point the JUnit 3 runners call reflectively; each call builds a new suite.
	 */
	public static Test suite() {
		AllRestTests suite = new AllRestTests();
		return suite;
	}

}
