package com.ibm.rqm.execution.common;

import com.ibm.rational.test.lm.common.model.LabResourceHandle;
import com.ibm.rqm.buildintegration.common.IBuildRecordHandle;
import com.ibm.rqm.datapool.common.IDatapoolHandle;
import com.ibm.rqm.planning.common.IAttachmentHandle;
import com.ibm.rqm.planning.common.IPropertyEntry;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.Date;
import java.util.List;

/**
 * The result of one run of a test case with a test script: its verdict (the result state), the
 * results of the script's steps, the build and machine it ran on, and its log.
 */
public interface IExecutionResult extends IExecutionResultHandle, IExecutionTaskResult {

	/**
	 * The item type of execution results, in the execution model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("ExecutionResult", //$NON-NLS-1$
			"com.ibm.rqm.execution"); //$NON-NLS-1$

	/**
	 * The name of the property that holds the result state.
	 */
	public static final String STATE_PROPERTY = "state"; //$NON-NLS-1$

	public void setName(String name);

	public void setProcessArea(IProcessAreaHandle processArea);

	public void setExecutionRecord(IExecutionRecordHandle executionRecord);

	public void setVTestPlan(IVersionedTestPlanHandle testPlan);

	public IContributorHandle getOriginator();

	public Date getCreationDate();

	/**
	 * @return the contributors who ran the test
	 */
	public List<IContributorHandle> getTestedBy();

	/**
	 * @return the verdict of the run
	 */
	public IExecutionResultStateHandle getState();

	public void setState(IExecutionResultStateHandle state);

	/**
	 * Sets the id of the test script's workflow state at the time of the run.
	 */
	public void setScriptState(String scriptState);

	public IVersionedTestCaseHandle getTestCase();

	public void setTestCase(IVersionedTestCaseHandle testCase);

	public IVersionedExecutionScriptHandle getVScript();

	public void setVScript(IVersionedExecutionScriptHandle script);

	/**
	 * @return the results of the script's steps, in the order of the steps
	 */
	public List<IExecutionElementResultHandle> getStepResults();

	public IBuildRecordHandle getBuildRecord();

	/**
	 * @return the id of the build the test ran against, as the tester gave it
	 */
	public String getBuildId();

	public IDatapoolHandle getDatapool();

	/**
	 * @return the name of the host the test ran on
	 */
	public String getMachine();

	public void setMachine(String machine);

	/**
	 * @return the lab resource the test ran on, or <code>null</code>
	 */
	public LabResourceHandle getExecutedOn();

	/**
	 * @return the log of the run, or <code>null</code>
	 */
	public IContent getLog();

	/**
	 * @return the details of the run (rich text), or <code>null</code>
	 */
	public IContent getContent();

	public List<IPropertyEntry> getProperties();

	public List<IAttachmentHandle> getAttachments();

	public boolean isSetHistoricalTestCase();

	/**
	 * @return the id of the test case's workflow state at the time of the run
	 */
	public String getHistoricalTestCaseWorkflowStateId();

	public boolean isSetHistoricalTestScript();

	/**
	 * @return the id of the test script's workflow state at the time of the run
	 */
	public String getHistoricalTestScriptWorkflowStateId();

	public void setExecutedOn(LabResourceHandle labResource);
}
