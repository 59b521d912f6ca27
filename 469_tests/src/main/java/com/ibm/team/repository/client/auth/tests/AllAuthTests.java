/*
 * Groups the token, auth-check, OAuth, app-context and simple-token test classes into one JUnit
 * suite, which suite() wraps with TopLevelClientTestSuiteDecorator before it runs.
 */
package com.ibm.team.repository.client.auth.tests;

import com.ibm.team.repository.client.tests.internal.TopLevelClientTestSuiteDecorator;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllAuthTests extends TestSuite {
    
    public static Test suite() {
        return TopLevelClientTestSuiteDecorator.decorateTest(new AllAuthTests());
    }

    /**
     * The test classes run in the order they are added here.
     */
    public AllAuthTests() {
        addTestSuite(IssueTokenTests.class);
        addTestSuite(CheckTokenTests.class);
        addTestSuite(RevokeTokenTests.class);
        addTestSuite(CheckAuthTests.class);
        addTestSuite(CheckAuthOAuthTests.class);
        addTestSuite(AppContextTests.class);
        addTestSuite(SimpleTokenTests.class);
    }

}
