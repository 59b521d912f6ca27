/*
 * Collects the unit-test suites of five test packages into one JUnit 3 suite, so a runner that
 * calls the static suite() method runs all of them in the order they are added below.
 */
package com.ibm.team.rtc.common.service.tests;

import com.ibm.team.rtc.common.service.tests.web.sprite.layout.AllUnitTests;

import junit.framework.Test;
import junit.framework.TestCase;
import junit.framework.TestSuite;

public class AllCommonServiceUnitTests extends TestCase
{
	public static Test suite()   {
		// The suite's display name comes from the imported layout AllUnitTests class, not from
		// this class.
		TestSuite suite = new TestSuite(AllUnitTests.class.getName());
		suite.addTest(com.ibm.team.rtc.common.service.tests.internal.setup.builders.AllUnitTests.suite());
		suite.addTest(com.ibm.team.rtc.common.service.tests.internal.feed.AllUnitTests.suite());
		suite.addTest(com.ibm.team.rtc.common.service.tests.web.sprite.AllUnitTests.suite());
		suite.addTest(com.ibm.team.rtc.common.service.tests.web.sprite.layout.AllUnitTests.suite());
		suite.addTest(com.ibm.team.rtc.common.service.tests.util.AllUnitTests.suite());
		
		return suite;
	}
}
