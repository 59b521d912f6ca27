package com.ibm.rqm.execution.common;

import com.ibm.rational.test.lm.common.model.ResourceCollectionHandle;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.List;

/**
 * The result of one run of a test suite (a test suite log): the elements of the run, one for
 * each step of the suite with the result of its test case, and how the suite ran.
 */
public interface IExecutionResultGroup extends IExecutionResultGroupHandle, IExecutionTaskResult {

	/**
	 * The item type of test suite results, in the execution model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ExecutionResultGroup", //$NON-NLS-1$
			"com.ibm.rqm.execution"); //$NON-NLS-1$

	/**
	 * The name of the property that holds the name.
	 */
	public static final String NAME_PROPERTY = "name"; //$NON-NLS-1$

	public IContributorHandle getCreator();

	/**
	 * @return the id of the state of the run
	 */
	public String getState();

	/**
	 * @return the elements of the run, in the order of the suite's steps
	 */
	public List<ITestExecutionSuiteElement> getElements();

	/**
	 * @return <code>true</code> if the suite's steps ran one after the other
	 */
	public boolean isSequentialExecution();

	/**
	 * @return <code>true</code> if the run stopped at the first step that failed
	 */
	public boolean isHaltOnFailure();

	/**
	 * @return <code>true</code> if the execution variables of each step were passed on to the next
	 */
	public boolean isPassVariables();

	/**
	 * @return the test cell the suite ran in, or <code>null</code>
	 */
	public ResourceCollectionHandle getTestCell();

	public boolean isSetHistoricalTestSuite();

	/**
	 * @return the id of the test suite's workflow state at the time of the run
	 */
	public String getHistoricalTestSuiteWorkflowStateId();
}
