package com.ibm.rqm.execution.common;

import com.ibm.rqm.planning.common.ICategoryHandle;
import com.ibm.rqm.planning.common.IVersionedExecutionScriptHandle;
import com.ibm.rqm.planning.common.IVersionedTestCaseHandle;
import com.ibm.rqm.planning.common.IVersionedTestPlanHandle;
import com.ibm.rqm.process.common.ITestPhaseHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.IItemType;

import java.util.Date;
import java.util.List;

/**
 * A test case execution record: one test case to be run, with a test script, in a test plan and
 * a test phase, and the current result of its runs.
 */
public interface ITestcaseExecutionRecord extends ITestcaseExecutionRecordHandle, IAuditable {

	/**
	 * The item type of test case execution records, in the execution model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("TestcaseExecutionRecord", //$NON-NLS-1$
			"com.ibm.rqm.execution"); //$NON-NLS-1$

	/**
	 * The name of the property that holds the current result.
	 */
	public static final String CURRENTRESULT_PROPERTY = "currentResult"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the test environment.
	 */
	public static final String CONFIGURATION_PROPERTY = "configuration"; //$NON-NLS-1$

	/**
	 * @return the numeric id of the record, unique in the repository
	 */
	public int getId();

	public void setId(int id);

	public String getName();

	/**
	 * @return the description of the record
	 */
	public String getSummary();

	/**
	 * @return the id of the record in the addresses of the integration services
	 */
	public String getExternalId();

	public IProcessAreaHandle getProcessArea();

	public IContributorHandle getOwner();

	public void setOwner(IContributorHandle owner);

	public IContributorHandle getOriginator();

	public Date getCreationDate();

	public IVersionedTestCaseHandle getTestCase();

	public void setTestCase(IVersionedTestCaseHandle testCase);

	/**
	 * @return the test script that runs of the record use unless told otherwise, or
	 *         <code>null</code>
	 */
	public IVersionedExecutionScriptHandle getVDefaultScript();

	public void setVDefaultScript(IVersionedExecutionScriptHandle script);

	public IVersionedTestPlanHandle getTestPlan();

	public ITestPhaseHandle getPhase();

	/**
	 * @return the result that stands for the record, or <code>null</code> before the first run
	 */
	public IExecutionResultHandle getCurrentResult();

	public void setCurrentResult(IExecutionResultHandle currentResult);

	/**
	 * @return the estimated time of a run; a negative value means unset
	 */
	public long getEstimate();

	/**
	 * @return the time spent on runs; a negative value means unset
	 */
	public long getTimeSpent();

	public boolean isRegression();

	public IContent getNotes();

	/**
	 * @return data kept from an earlier form of the record, or <code>null</code>
	 */
	public IContent getLegacyData();

	/**
	 * @return the categories the record is filed under
	 */
	public List<ICategoryHandle> getCollections();

	public boolean isArchived();
}
