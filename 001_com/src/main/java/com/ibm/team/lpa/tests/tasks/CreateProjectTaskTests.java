package com.ibm.team.lpa.tests.tasks;

import com.ibm.team.lpa.common.clients.CommonHttpClient;

import junit.framework.TestCase;

//@formatter:off
public class CreateProjectTaskTests extends TestCase {
	
    /**
	 * Http client used to reach the Jazz Application Server.
	 */
	private CommonHttpClient httpClient;

	/**
	 * JUnit 3 runs setUp before each test method; here it prepares nothing.
	 */
	@Override
	protected void setUp() throws Exception {
	}

	public void testCreateProjectTask() throws Exception {
	}

}
