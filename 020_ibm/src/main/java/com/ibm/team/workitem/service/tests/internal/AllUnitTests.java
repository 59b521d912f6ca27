/*
 * Groups the redirect and web URI converter test classes into one suite, which the top-level
 * service aggregate adds.
 */
package com.ibm.team.workitem.service.tests.internal;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class AllUnitTests extends TestCase
{
    public static Test suite()
    {
        TestSuite suite = new TestSuite(AllUnitTests.class.getName());

        suite.addTestSuite(RedirectWorkItemWebUITest.class);
        suite.addTestSuite(WebUriConverterTest.class);
        return suite;
    }
}
