/*
 * Describes one item caught in a conflict: its versionable handle, its kind, its names and paths,
 * and the conflict report and logical change behind it.
 */
package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.filesystem.common.ILogicalChange;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IItemConflictReport;

import org.eclipse.core.runtime.IProgressMonitor;

public interface IConflictItem {
	/**
	 * Kinds returned by getType count up from 1, so the value 0 matches none of them.
	 */
	public static final int CONFLICT = 1;
	public static final int INCIDENTAL = CONFLICT + 1;		
	public static final int AUTO_MERGE = INCIDENTAL + 1;

	public IVersionableHandle getItem();
	
	public int getType();
	
	public String getResourceName(boolean incomingPrefix);

	public String getName(boolean incomingPrefix);
	
	public String getFullPath(boolean incomingPrefix, IProgressMonitor monitor);
	
	public String getLocalPath(IProgressMonitor monitor);

	public IItemConflictReport getItemConflictReport();
	
	/**
	 * If this is not null, the path looked up already in path lookup manager
	 * @return the logical change
	 */
	public ILogicalChange getLogicalChange();
	
	public IOutgoingActivitySource getOutgoingActivitySource();

	public boolean hasNewMergeState();
}
