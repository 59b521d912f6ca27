/*
 * Groups the three empty-group and archived-group filter test classes into one suite, named after
 * this class, that a test runner obtains by calling suite().
 */
package com.ibm.team.apt.web.ui.tests.filter;

import com.ibm.jdojo.junit.IJDojoTest;
import com.ibm.jdojo.junit.JDojoTestSuite;

public class AllUnitTests extends JDojoTestSuite {

	public static IJDojoTest suite() {
		JDojoTestSuite result = new JDojoTestSuite(AllUnitTests.class.getName());
		result.addTestSuite(TreeViewEmptyGroupsFilterTest.class);
		result.addTestSuite(ScrumBoardEmptyGroupsFilterTest.class);
		result.addTestSuite(ArchivedGroupsFilterTest.class);
		return result;
	}

}
