package com.ibm.team.repository.client.tests.tools;

/**
 * Prints results (counts ...) and logs out of the repository,
 * so we have some results printed after all or part of the tests are run
 */
public class ApiShutdownTestCase extends ApiTestCase {

	public ApiShutdownTestCase() {
		super();
	}

	/**
	 * Meant to run last. It prints the warnUnimpl count, then logs out and clears the shared
	 * repository. Without a prior login, the logout call throws NullPointerException.
	 */
	public void test_shutdown() throws Exception {
		System.out.println("******************************");
		System.out.println("* API Tests completed.");
		System.out.println("* Warning: API tests not implemented: "+unimplementedMethods);
        System.out.println("******************************");

        getCurrentRepository().logout();
        setCurrentRepository(null);
	}

}
