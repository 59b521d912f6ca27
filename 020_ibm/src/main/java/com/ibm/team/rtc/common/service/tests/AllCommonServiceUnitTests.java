/*
 * Builds one JUnit 3 suite that gathers the six package-level common service unit test suites, so
 * they all run with one call to suite(). The suite takes its name from the imported layout
 * AllUnitTests class.
 */
package com.ibm.team.rtc.common.service.tests;

import com.ibm.team.rtc.common.service.tests.web.sprite.layout.AllUnitTests;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class AllCommonServiceUnitTests extends TestCase {
    public static Test suite() {
        TestSuite suite = new TestSuite(AllUnitTests.class.getName());
        
        suite.addTest(com.ibm.team.rtc.common.service.tests.internal.setup.builders.AllUnitTests.suite());
        suite.addTest(com.ibm.team.rtc.common.service.tests.internal.feed.AllUnitTests.suite());
        suite.addTest(com.ibm.team.rtc.common.service.tests.web.sprite.AllUnitTests.suite());
        suite.addTest(com.ibm.team.rtc.common.service.tests.web.sprite.layout.AllUnitTests.suite());
        suite.addTest(com.ibm.team.rtc.common.service.process.tests.AllUnitTests.suite());
        suite.addTest(com.ibm.team.rtc.common.service.tests.util.AllUnitTests.suite());
        
        return suite;
    }
}
