package com.ibm.rqm.execution.common;

import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IItemType;

/**
 * A test case execution record: one test case to be run, with a test script, in a test plan and
 * a test phase, and the current result of its runs.
 */
public interface ITestcaseExecutionRecord extends ITestcaseExecutionRecordHandle, IExecutionRecord {

	/**
	 * The item type of test case execution records, in the execution model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("TestcaseExecutionRecord", //$NON-NLS-1$
			"com.ibm.rqm.execution"); //$NON-NLS-1$

	/**
	 * The name of the property that holds the current result.
	 */
	public static final String CURRENTRESULT_PROPERTY = "currentResult"; //$NON-NLS-1$

	public IVersionedTestCaseHandle getTestCase();

	public void setTestCase(IVersionedTestCaseHandle testCase);

	/**
	 * @return the test script that runs of the record use unless told otherwise, or
	 *         <code>null</code>
	 */
	public IVersionedExecutionScriptHandle getVDefaultScript();

	public void setVDefaultScript(IVersionedExecutionScriptHandle script);

	/**
	 * @return the result that stands for the record, or <code>null</code> before the first run
	 */
	public IExecutionResultHandle getCurrentResult();

	public void setCurrentResult(IExecutionResultHandle currentResult);

	public boolean isRegression();

	public IContent getNotes();

	/**
	 * @return data kept from an earlier form of the record, or <code>null</code>
	 */
	public IContent getLegacyData();
}
