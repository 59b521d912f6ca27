/*
 * Gathers the work item service unit tests into one JUnit 3 suite, named after this class, by
 * adding each test package's AllUnitTests suite. A runner can then execute them all from a single
 * entry point.
 */
package com.ibm.team.workitem.service.tests;

import junit.framework.Test;
import junit.framework.TestSuite;

public class AllServiceUnitTests extends TestSuite
{
    /**
     * JUnit 3 runners find this public static suite() method by reflection, and the returned suite
     * runs its children in the order they are added.
     */
    public static Test suite()
    {
        TestSuite suite = new TestSuite(AllServiceUnitTests.class.getName());

        // Each line pulls in one package's aggregate suite, so a test package runs from here only
        // if its suite is added to this list.
        suite.addTest(com.ibm.team.workitem.service.tests.connector.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.importer.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.json.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.oslc.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.oslc.trs.resources.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.query.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.rest.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.rest.query.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.service.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.rewriting.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.serverrename.AllUnitTests.suite());
        // Packages are not added in name order, so check the whole list for an existing entry
        // before adding one, because a suite added twice runs twice.
        suite.addTest(com.ibm.team.workitem.service.tests.internal.save.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.save.notify.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.template.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.emailtemplates.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.text.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.process.converters.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.feed.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.internal.process.AllUnitTests.suite());
        suite.addTest(com.ibm.team.workitem.service.tests.projectmove.AllUnitTests.suite());
        return suite;
    }
}
