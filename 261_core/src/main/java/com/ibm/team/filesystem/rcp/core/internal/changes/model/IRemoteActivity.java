package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.common.IContributor;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;

import java.util.Date;
import java.util.List;

public interface IRemoteActivity {
	public IActivitySource getActivitySource();

	/**
	 * The handle only. getChangeSet returns the fetched change set, which may have a null
	 * contributor and timestamp.
	 */
	public IChangeSetHandle getChangeSetHandle();

	/**
	 * This can have null contributor and null timestamp.
	 * 
	 * @return The change set.
	 */
	public IChangeSet getChangeSet();

	/**
	 * @return The list of changes, can be subset of all changes if the error
	 *         changes flag is on.
	 */
	public List getChanges();
	
	/**
	 * Typed, unlike the raw lists from getChanges and getFolders.
	 */
	public List<IFileSystemWorkItem> getWorkItems();

	public IContributor getModifiedBy();

	public Date getModified();

	public List getFolders();

	/**
	 * Only the changes that fall under the given folder.
	 */
	public List getChanges(IActivityFolder folder);

	public boolean errorChanges();
}
