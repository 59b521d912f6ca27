package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.rqm.risk.common.IRiskHandle;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

import java.util.List;

/**
 * A version of a test case: the test case as it stands (the working copy) or a snapshot of it
 * taken at a given revision, with the versioned test scripts of that version.
 */
public interface IVersionedTestCase extends IVersionedTestCaseHandle, IAuditable {

	/**
	 * The item type of versioned test cases, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("VersionedTestCase", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * The name of the property that holds the test case.
	 */
	public static final String TEST_CASE_PROPERTY = "testCase"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the versioned test scripts.
	 */
	public static final String TEST_VSCRIPTS_PROPERTY = "vScripts"; //$NON-NLS-1$

	/**
	 * @return the test case this item is a version of
	 */
	public ITestCaseHandle getTestCase();

	public void setTestCase(ITestCaseHandle testCase);

	/**
	 * @return the versioned test scripts of the test case (a live list)
	 */
	public List<IVersionedExecutionScriptHandle> getVScripts();

	/**
	 * @return the risk assessment of the test case, or <code>null</code>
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
	 * @return the state of the test case that this version stands for
	 */
	public UUID getVersionStateId();

	public void setVersionStateId(UUID versionStateId);

	public boolean isSnapshot();

	public void setSnapshot(boolean snapshot);

	/**
	 * @return <code>true</code> if the version is archived: lookups leave it out unless they ask
	 *         for archived items
	 */
	public boolean isArchived();

	public void setArchived(boolean archived);

	public boolean isPurged();

	public IProcessAreaHandle getProcessArea();

	public void setProcessArea(IProcessAreaHandle processArea);
}
