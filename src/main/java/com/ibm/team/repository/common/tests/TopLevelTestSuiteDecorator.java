package com.ibm.team.repository.common.tests;

import com.ibm.team.repository.common.tests.internal.PrintStartStopTestDecorator;

import junit.framework.Test;

/**
 * Use this to decorate any top-level test suite classes that delegate to a relatively small
 * set of fixed test suites.  It is not meant for classes that have a large number of test
 * classes in the suite.  This prints start and end information for the tests.
 *
 */
public class TopLevelTestSuiteDecorator {
	
	public static Test decorateTest(Test test) {
		// Common decorations are applied first, so the print decorator ends up outermost and its
		// start and finish lines surround them.
		test = addCommonDecorations(test);
		test = new PrintStartStopTestDecorator(test);
		return test;
	}
	
	public static Test addCommonDecorations(Test test) {
	    return test;
	}
	
}
