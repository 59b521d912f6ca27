package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * A version of a test plan: the test plan as it stands (the working copy) or a snapshot of it
 * taken at a given revision, with the test cases, test suites and child test plans of that
 * version.
 */
public interface IVersionedTestPlan extends IVersionedTestPlanHandle, IAuditable {

	/**
	 * The item type of versioned test plans, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("VersionedTestPlan", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * The name of the property that holds the test plan.
	 */
	public static final String TEST_PLAN_PROPERTY = "testPlan"; //$NON-NLS-1$

	/**
	 * @return the test plan this item is a version of
	 */
	public ITestPlanHandle getTestPlan();

	public void setTestPlan(ITestPlanHandle testPlan);

	/**
	 * @return the versioned test cases of the plan (a live list)
	 */
	public List<IVersionedTestCaseHandle> getTestCases();

	/**
	 * @return the versioned test suites of the plan (a live list)
	 */
	public List<IVersionedTestSuiteHandle> getTestSuites();

	/**
	 * @return the child test plans of the plan (a live list)
	 */
	public List<IVersionedTestPlanHandle> getChildren();

	/**
	 * @return the risk assessment of the test plan, or <code>null</code>
	 */
	public IRiskHandle getRisk();

	/**
	 * @return the state of the risk that belongs to this version
	 */
	public UUID getRiskStateId();

	/**
	 * @return the revision of the version; 0 for the working copy, higher for snapshots
	 */
	public int getRevision();

	public String getName();

	/**
	 * @return the state of the test plan that this version stands for
	 */
	public UUID getVersionStateId();

	public boolean isSnapshot();

	/**
	 * @return <code>true</code> if the version is archived: lookups leave it out unless they ask
	 *         for archived items
	 */
	public boolean isArchived();

	public boolean isPurged();

	public IProcessAreaHandle getProcessArea();
}
