package com.ibm.rqm.planning.common;

import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.UUID;

/**
 * One step of a test suite: a test case, the test script it runs with and the test environment
 * it runs in, with the contributor who owns the step.
 */
public interface ITestSuiteStep {

	/**
	 * @return the versioned test case of the step, or <code>null</code> for a step that holds no
	 *         test case
	 */
	public IVersionedTestCaseHandle getVTestCase();

	/**
	 * @return the versioned test script the step runs with, or <code>null</code>
	 */
	public IVersionedExecutionScriptHandle getVScript();

	/**
	 * @return the test environment of the step, or <code>null</code>
	 */
	public IItemHandle getConfiguration();

	public IContributorHandle getOwner();

	/**
	 * @return the id that names the step inside its suite, kept across the suite's versions
	 */
	public UUID getInternalId();
}
