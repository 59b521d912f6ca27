package com.ibm.rqm.execution.common;

import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.team.repository.common.IContributorHandle;

/**
 * One element of a test suite's run: the step of the suite at its index, the execution record
 * and script it ran with, the request sent to the adapter that ran it and the result it gave.
 */
public interface ITestExecutionSuiteElement {

	/**
	 * @return the position of the step in the suite, from 0
	 */
	public int getIndex();

	public IExecutionRecordHandle getExecutionRecord();

	public IVersionedExecutionScriptHandle getVScript();

	public IContributorHandle getOwner();

	/**
	 * @return the request sent to the adapter that ran the step, or <code>null</code>
	 */
	public IExecutionRequestHandle getRequest();

	/**
	 * @return the id of the adapter that ran the step, or 0 if no adapter ran it
	 */
	public int getAdapterId();

	/**
	 * @return the result of the step's run, or <code>null</code>
	 */
	public IExecutionTaskResultHandle getTaskResult();
}
