/*
 * Collects the worktime scheduler, traditional worktime scheduler and timespan iterator test
 * classes into one named JDojo suite, which test runners get through the static suite method.
 */
package com.ibm.team.apt.web.ui.tests.scheduler.time;

import com.ibm.jdojo.junit.IJDojoTest;
import com.ibm.jdojo.junit.JDojoTestSuite;

public class AllUnitTests extends JDojoTestSuite {

	public static IJDojoTest suite() {
		JDojoTestSuite result = new JDojoTestSuite(AllUnitTests.class.getName());
		result.addTestSuite(WorktimeSchedulerTest.class);
		result.addTestSuite(TraditionalWorktimeSchedulerTest.class);
		result.addTestSuite(TimespanIteratorTest.class);
		return result;
	}
}
