package com.ibm.team.workitem.web.tests.ui.internal.view.queryeditor.widgets;

import com.ibm.jdojo.junit.IJDojoTest;
import com.ibm.jdojo.junit.JDojoTestSuite;

public class AllUnitTests extends JDojoTestSuite {

	public static IJDojoTest suite() {
		JDojoTestSuite suite = new JDojoTestSuite(AllUnitTests.class.getName());
		
		// @formatter:off
		
		// List your test cases here in the order you'd like them to be executed
		suite.addTestSuite(TextWidgetTest.class);
		// Runs after TextWidgetTest. A test class left out of this list is never run by the suite.
		suite.addTestSuite(ConditionSectionTest.class);

		// @formatter:on

		return suite;
	}
}
