package com.ibm.rqm.execution.common;

import com.ibm.rqm.planning.common.IVersionedTestSuiteHandle;
import com.ibm.team.repository.common.IItemType;

/**
 * A test suite execution record: one test suite to be run in a test plan, a test phase and a
 * test environment, and the current result of its runs.
 */
public interface ITestSuiteExecutionRecord extends ITestSuiteExecutionRecordHandle, IExecutionRecord {

	/**
	 * The item type of test suite execution records, in the execution model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("TestSuiteExecutionRecord", //$NON-NLS-1$
			"com.ibm.rqm.execution"); //$NON-NLS-1$

	/**
	 * The name of the property that holds the current result.
	 */
	public static final String CURRENTRESULT_PROPERTY = "currentResult"; //$NON-NLS-1$

	/**
	 * @return the versioned test suite the record runs
	 */
	public IVersionedTestSuiteHandle getVSuite();

	/**
	 * @return the result of the suite that stands for the record, or <code>null</code> before the
	 *         first run
	 */
	public IExecutionResultGroupHandle getCurrentResult();
}
