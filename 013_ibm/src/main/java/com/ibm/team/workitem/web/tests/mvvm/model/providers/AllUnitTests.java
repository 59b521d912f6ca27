/*
 * Groups the provider unit tests into one JDojo suite named after this class; its only entry is
 * ContributorDataProviderTest.
 */
package com.ibm.team.workitem.web.tests.mvvm.model.providers;

import com.ibm.jdojo.junit.IJDojoTest;
import com.ibm.jdojo.junit.JDojoTestSuite;

public class AllUnitTests extends JDojoTestSuite {
    public static IJDojoTest suite() {
        final JDojoTestSuite suite = new JDojoTestSuite(AllUnitTests.class.getName());
        suite.addTestSuite(ContributorDataProviderTest.class);
        return suite;
    }
}
