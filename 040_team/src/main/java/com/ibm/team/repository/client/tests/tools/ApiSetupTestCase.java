package com.ibm.team.repository.client.tests.tools;

import com.ibm.team.repository.common.TeamRepositoryException;

/**
 * TeamIntegration Eclipse plugin layer test cases - init stage.
 * Put test cases here that "set-up" the testing environment.
 */
public class ApiSetupTestCase extends ApiTestCase {

	public ApiSetupTestCase() {
		super();
	}

	/**
	 * Must run before the other API tests. It stores the result of Helper.login() as the
	 * repository that getCurrentRepository returns.
	 */
	public void test_init() throws TeamRepositoryException {
		System.out.println("******************************");
		System.out.println("* Init API tests");
		System.out.println("******************************");

		// log in into the repository
		setCurrentRepository(Helper.login());
	}

}
