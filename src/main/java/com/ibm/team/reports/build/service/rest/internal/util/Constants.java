/*
 * Holds the string constants for the build report REST code: the simple and namespace-qualified
 * names of three build result item types, and the property keys read from or written to those
 * results.
 */
package com.ibm.team.reports.build.service.rest.internal.util;

import com.ibm.team.build.common.model.IBuildResult;

/**
 * Every member is a public static final String, so callers use them without an instance.
 */
public class Constants {

	/* Build result types */

	public static final String BUILD_COMPILATION_RESULT_TYPE = "CompilationResult"; //$NON-NLS-1$
	
	/**
	 * Joins the IBuildResult item type namespace URI, a dot and the simple type name, giving the
	 * URI followed by ".CompilationResult"; it is computed at class initialization, not inlined as
	 * a compile-time constant.
	 */
	public static final String BUILD_COMPILATION_RESULT_QTYPE = IBuildResult.ITEM_TYPE.getNamespaceURI() + '.' + BUILD_COMPILATION_RESULT_TYPE;
	
	public static final String BUILD_UNIT_TEST_RESULT_TYPE = "UnitTestResult"; //$NON-NLS-1$
	
	public static final String BUILD_UNIT_TEST_RESULT_QTYPE = IBuildResult.ITEM_TYPE.getNamespaceURI() + '.' + BUILD_UNIT_TEST_RESULT_TYPE;
	
	public static final String BUILD_UNIT_TEST_EVENT_TYPE = "UnitTestEvent"; //$NON-NLS-1$
	
	public static final String BUILD_UNIT_TEST_EVENT_QTYPE =  IBuildResult.ITEM_TYPE.getNamespaceURI() + '.' + BUILD_UNIT_TEST_EVENT_TYPE;
	
	public static final String BUILD_START_TIME_PROP = "startTime"; //$NON-NLS-1$
	
	public static final String BUILD_TIME_WAITING_PROP = "timeWaiting"; //$NON-NLS-1$
	
	public static final String BUILD_TIME_TAKEN_PROP = "timeTaken";	//$NON-NLS-1$
	
	public static final String BUILD_CREATOR_PROP = "creator"; //$NON-NLS-1$
	
	public static final String BUILD_ENGINE_PROP = "buildEngine"; //$NON-NLS-1$

	public static final String BUILD_PROJECT_AREA_PROP = "projectArea"; //$NON-NLS-1$
	
	public static final String BUILD_TEAM_AREA_PROP = "teamArea"; //$NON-NLS-1$
	
	public static final String BUILD_COMPONENT_PROP = "component"; //$NON-NLS-1$
	
	public static final String BUILD_COMPILATION_RESULTS_PROP = "compilationsResults"; //$NON-NLS-1$
	
	public static final String BUILD_UNIT_TEST_RESULTS_PROP = "unitTestResults"; //$NON-NLS-1$
	
	public static final String BUILD_UNIT_TEST_EVENTS_PROP = "unitTestEvents"; //$NON-NLS-1$
	
	public static final String COMPILATION_ERRORS_PROP = "errors"; //$NON-NLS-1$
	
	public static final String COMPILATION_WARNINGS_PROP = "warnings"; //$NON-NLS-1$
	
	public static final String UNIT_TESTS_PROP = "tests"; //$NON-NLS-1$
	
	/**
	 * Shares the value "errors" with COMPILATION_ERRORS_PROP, so the key alone cannot tell the two
	 * apart.
	 */
	public static final String UNIT_TEST_ERRORS_PROP = "errors"; //$NON-NLS-1$
	
	public static final String UNIT_TEST_FAILURES_PROP = "failures"; //$NON-NLS-1$
	
	public static final String UNIT_TEST_PROP = "test"; //$NON-NLS-1$
	
	public static final String UNIT_TEST_EVENT_PROP = "event"; //$NON-NLS-1$
	
	/**
	 * A value string, unlike the property keys above.
	 */
	public static final String UNASSIGNED = "Unassigned"; //$NON-NLS-1$
}
