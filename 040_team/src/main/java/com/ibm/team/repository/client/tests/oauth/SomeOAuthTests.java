package com.ibm.team.repository.client.tests.oauth;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 * A subset of the OAuth test which only use the shared secret signing method, and the Authorization header location
 */
public class SomeOAuthTests {
	/**
	 * @return a test suite consisting of the tests in the OAuth tests with only the shared secret, and Authorization header
	 */
	public static Test suite() {
		TestSuite suite = new TestSuite(SomeOAuthTests.class.getName());
		
		suite.addTest(createSuite(RequestTokenTest.class, AbstractOAuthTest.SigningMethod.SHARED_SECRET, AbstractOAuthTest.OAuthAuthorizationLocation.HEADER));
		suite.addTest(createSuite(AccessTokenTest.class, AbstractOAuthTest.SigningMethod.SHARED_SECRET, AbstractOAuthTest.OAuthAuthorizationLocation.HEADER));
		suite.addTest(createSuite(AuthorizationUrlTest.class, AbstractOAuthTest.SigningMethod.SHARED_SECRET, AbstractOAuthTest.OAuthAuthorizationLocation.HEADER));
		
		return suite;
	}
	
	
	// Builds one test instance per public no-argument method whose name starts with "test"
	private static <T extends AbstractOAuthTest> Test createSuite(Class<T> testClass, AbstractOAuthTest.SigningMethod signingMethod, AbstractOAuthTest.OAuthAuthorizationLocation authLocation) {
		TestSuite suite = new TestSuite(testClass.getName());
		// getMethods returns public methods, including inherited ones, in no fixed order. So
		// inherited public "test" methods are picked up too.
		for (Method method : testClass.getMethods()) {
			if (!method.getName().startsWith("test")) {
				continue;
			}
			if (method.getParameterTypes().length != 0) {
				continue;
			}
			try {
				// Each test class needs a public constructor taking (String, SigningMethod,
				// OAuthAuthorizationLocation). If it is missing, the whole suite build fails with
				// a RuntimeException.
				Constructor<T> con = testClass.getConstructor(String.class, AbstractOAuthTest.SigningMethod.class, AbstractOAuthTest.OAuthAuthorizationLocation.class);
				// The method name is passed as the test name, which JUnit 3 uses to pick which
				// method the instance runs.
				T newInstance = con.newInstance(method.getName(), signingMethod, authLocation);
				suite.addTest(newInstance);
			} catch (Exception e) {
				throw new RuntimeException(e);
			} 
		}
		return suite;
	}
}
