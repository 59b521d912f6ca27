/*
 * Builds a JUnit 3 suite tree. Two plain test classes are added once. Then, for every signing
 * method and every authorization location, a nested suite runs seven OAuth consumer test classes
 * with that pair. Each test instance is created by reflection, so every class passed to
 * createSuite must have a public (String, SigningMethod, OAuthAuthorizationLocation) constructor.
 */
package com.ibm.team.repository.client.tests.oauth;

import java.lang.reflect.Constructor;
import java.lang.reflect.Method;

import junit.framework.Test;
import junit.framework.TestSuite;

/**
 *
 * Runs the oauth consumer tests with different signature types.
 *
 */
public class AllOAuthTests {

    public static Test suite() {
        TestSuite suite = new TestSuite(AllOAuthTests.class.getName());
        suite.addTestSuite(OAuthRegistrationRestTest.class);
        suite.addTestSuite(OAuthHelperTests.class);
        // Each SigningMethod constant gets its own branch, so adding a constant adds a whole block
        // of tests.
        for (AbstractOAuthTest.SigningMethod method : AbstractOAuthTest.SigningMethod.values()) {
            addTests(suite, method);
        }
        return suite;
    }

    /**
     * Nests suites as signing method, then authorization location, then test class, so each
     * level's name shows in the runner. For example, with two signing methods and two locations
     * this gives four location suites, each holding seven class suites.
     */
    private static void addTests(TestSuite suite, AbstractOAuthTest.SigningMethod signingMethod) {
        TestSuite temp = new TestSuite(signingMethod.toString());
        for (AbstractOAuthTest.OAuthAuthorizationLocation authLocation : AbstractOAuthTest.OAuthAuthorizationLocation.values()) {
            TestSuite temp2 = new TestSuite(authLocation.toString());
            temp2.addTest(createSuite(RequestTokenTest.class, signingMethod, authLocation));
            temp2.addTest(createSuite(AccessTokenTest.class, signingMethod, authLocation));
            temp2.addTest(createSuite(AuthorizationUrlTest.class, signingMethod, authLocation));
            temp2.addTest(createSuite(OAuthRequestTest.class, signingMethod, authLocation));
            temp2.addTest(createSuite(SharedAccessTokenTest.class, signingMethod, authLocation));
            temp2.addTest(createSuite(ExpiringTokenTests.class, signingMethod, authLocation));
            temp2.addTest(createSuite(OAuthPreAuthorizedRequestTest.class, signingMethod, authLocation));
            temp.addTest(temp2);
        }
        suite.addTest(temp);
    }

    /**
     * Does what JUnit's default discovery does, but passes the parameters in. It makes one
     * instance per test method and names it after that method, so TestCase.runTest can find the
     * method to call. Any reflection failure, such as a missing constructor, stops the whole suite
     * from being built, wrapped in a RuntimeException.
     */
    private static <T extends AbstractOAuthTest> Test createSuite(Class<T> testClass, AbstractOAuthTest.SigningMethod signingMethod,
            AbstractOAuthTest.OAuthAuthorizationLocation authLocation) {
        TestSuite suite = new TestSuite(testClass.getName());
        // Public methods whose names start with "test" and that take no arguments are treated as the test methods of the class
        Method[] methods = testClass.getMethods();
        // getMethods also returns inherited public methods, so test methods declared in a
        // superclass run again for each subclass that is listed.
        for (Method method : methods) {
            if (method.getName().startsWith("test") && method.getParameterTypes().length == 0) {
                try {
                    Constructor<T> con = testClass.getConstructor(String.class, AbstractOAuthTest.SigningMethod.class, AbstractOAuthTest.OAuthAuthorizationLocation.class);
                    T newInstance = con.newInstance(method.getName(), signingMethod, authLocation);
                    suite.addTest(newInstance);
                } catch (Exception e) {
                    throw new RuntimeException(e);
                }
            }
        }
        return suite;
    }
}
