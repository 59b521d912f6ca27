package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * A version of a test suite: the test suite as it stands (the working copy) or a snapshot of it
 * taken at a given revision, with the steps (test cases and their scripts) of that version.
 */
public interface IVersionedTestSuite extends IVersionedTestSuiteHandle, IAuditable {

	/**
	 * The item type of versioned test suites, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("VersionedTestSuite", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * The name of the property that holds the test suite.
	 */
	public static final String TEST_SUITE_PROPERTY = "testSuite"; //$NON-NLS-1$

	/**
	 * @return the test suite this item is a version of
	 */
	public ITestSuiteHandle getTestSuite();

	/**
	 * @return the steps of the suite, in the order they run
	 */
	public List<ITestSuiteStep> getSteps();

	/**
	 * @return the risk assessment of the test suite, or <code>null</code>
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

	public String getDescription();

	/**
	 * @return the state of the test suite that this version stands for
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

	/**
	 * @return the versioned item this one was copied from directly, or <code>null</code>
	 */
	public IVersionableItemHandle getCopiedFrom();

	/**
	 * @return the versioned item at the start of the chain of copies, or <code>null</code>
	 */
	public IVersionableItemHandle getCopiedRoot();
}
