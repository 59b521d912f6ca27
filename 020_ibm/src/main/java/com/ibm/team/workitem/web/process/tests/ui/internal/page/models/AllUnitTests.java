/*
 * Groups the workflow model and type model test classes into one JDojo test suite named after this
 * class.
 */
package com.ibm.team.workitem.web.process.tests.ui.internal.page.models;

import com.ibm.jdojo.junit.IJDojoTest;
import com.ibm.jdojo.junit.JDojoTestSuite;

public class AllUnitTests extends JDojoTestSuite {
	public static IJDojoTest suite(){
		JDojoTestSuite suite = new JDojoTestSuite(AllUnitTests.class.getName());
		
		suite.addTestSuite(_WorkflowModelTests.class);
		suite.addTestSuite(_TypeModelTests.class);

		return suite;
	}

}
