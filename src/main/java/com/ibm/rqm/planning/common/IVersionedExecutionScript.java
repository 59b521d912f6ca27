package com.ibm.rqm.planning.common;

import com.ibm.rqm.integration.service.IntegrationFrameworkConstants;
import com.ibm.team.process.common.IProcessAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.UUID;

/**
 * A version of a test script: the script as it stands (the working copy) or a snapshot of it
 * taken at a given revision. Test cases and script steps refer to scripts through their
 * versioned item.
 */
public interface IVersionedExecutionScript extends IVersionedExecutionScriptHandle, IAuditable {

	/**
	 * The item type of versioned test scripts, in the planning model's namespace.
	 */
	public static final IItemType ITEM_TYPE = IItemType.IRegistry.INSTANCE.getItemType("VersionedExecutionScript", //$NON-NLS-1$
			IntegrationFrameworkConstants.PLANNING_eNS_URI);

	/**
	 * The name of the property that holds the archived flag.
	 */
	public static final String ARCHIVE_PROPERTY = "archived"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the snapshot flag.
	 */
	public static final String SNAPSHOT_PROPERTY = "snapshot"; //$NON-NLS-1$

	/**
	 * The name of the property that holds the test script.
	 */
	public static final String EXECUTION_SCRIPT_PROPERTY = "executionScript"; //$NON-NLS-1$

	/**
	 * @return the test script (a manual or a remote script) this item is a version of
	 */
	public IExecutionScriptHandle getExecutionScript();

	public void setExecutionScript(IExecutionScriptHandle executionScript);

	/**
	 * @return the revision of the version; 0 for the working copy, higher for snapshots
	 */
	public int getRevision();

	public String getName();

	public String getDescription();

	/**
	 * @return the state of the test script that this version stands for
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

	/**
	 * @return the versioned item this one was copied from directly, or <code>null</code>
	 */
	public IVersionableItemHandle getCopiedFrom();

	/**
	 * @return the versioned item at the start of the chain of copies, or <code>null</code>
	 */
	public IVersionableItemHandle getCopiedRoot();
}
