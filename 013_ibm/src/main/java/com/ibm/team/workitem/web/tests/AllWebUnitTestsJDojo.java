/*
 * Builds one JDojo test suite that nests the AllUnitTests suite of each web test package, plus a
 * few package suites for presentation, rich text and debug utilities. The class is run with
 * JDojoTestRunner, and suite() is the single place that lists which package suites belong to the
 * web unit run.
 */
package com.ibm.team.workitem.web.tests;

import com.ibm.jdojo.junit.IJDojoTest;
import com.ibm.jdojo.junit.JDojoTestRunner;
import com.ibm.jdojo.junit.JDojoTestSuite;
import com.ibm.team.dev.jdojo.junit.script.JSTestSuite;

import org.junit.runner.RunWith;

/**
 * Test class to run all Web component unit tests
 * 
 * Note: Web functional tests shall not be added here   
 */
@RunWith(JDojoTestRunner.class)
public class AllWebUnitTestsJDojo extends JSTestSuite {

	/**
	 * To include a new test package, its AllUnitTests.suite() must be added here.
	 */
	public static IJDojoTest suite() {
		// Named after this class's fully qualified name.
		JDojoTestSuite suite = new JDojoTestSuite(
				AllWebUnitTestsJDojo.class.getName());
		// Every entry points to a class with the same simple name, AllUnitTests, in a different
		// package, so each must be fully qualified.
		suite.addTest(com.ibm.team.workitem.web.tests.cache.internal.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.client.internal.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.client.internal.feed.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.client.internal.query.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.ui.internal.view.linkdetection.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.ui.internal.view.editor.parts.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.ui.internal.view.queryeditor.widgets.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.model.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.model.types.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.mvvm.model.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.mvvm.model.attributes.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.mvvm.model.providers.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.mvvm.model.types.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.mvvm.model.workitem.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.mvvm.view.tags.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.mvvm.view.queryable.combo.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.mvvm.viewmodel.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.mvvm.viewmodel.binder.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.ui2.internal.presentation.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.ui.internal.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.ui.internal.page.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.ui.internal.view.autocomplete.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.ui.internal.view.richtext.plugins.autocompletematchers.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.ui.internal.view.richtext.plugins.AllUnitTests.suite());
		suite.addTest(com.ibm.team.workitem.web.tests.util.debug.AllUnitTests.suite());
		
		// Added last, after a blank line separating it from the list above.
		suite.addTest(com.ibm.team.workitem.web.tests.richtext.editor.view.AllUnitTests.suite());
		return suite;
	}
	
}
