package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import java.util.List;

/**
 * Represents a folder in the pending changes view
 * This is part of the "model", but is UI specific and should not be used
 * by non-UI code
 * 
 */
public interface IActivityFolder extends ISyncFolder {

	/**
	 * The activity whose changes this folder shows in the pending changes view.
	 */
	public IRemoteActivity getActivity();
	
	public boolean contains(IRemoteChangeSummary child);
	
	public List<IRemoteChangeSummary> getChanges();
	
	public int getMergeCount();
}
