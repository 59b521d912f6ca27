/*
 * Groups the two cache test classes, MultiWorkItemProxyFetchTest and QueryProxyTest, into one
 * JDojo suite named after this class.
 */
package com.ibm.team.workitem.web.tests.cache.internal;

import com.ibm.jdojo.junit.IJDojoTest;
import com.ibm.jdojo.junit.JDojoTestSuite;

public class AllUnitTests extends JDojoTestSuite {

	public static IJDojoTest suite() {
		JDojoTestSuite suite = new JDojoTestSuite(AllUnitTests.class.getName());
		
		suite.addTestSuite(MultiWorkItemProxyFetchTest.class);
		suite.addTestSuite(QueryProxyTest.class);
		
		return suite;
	}
	
}
