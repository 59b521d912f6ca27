package com.ibm.team.filesystem.rcp.core.internal.changes.model;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.scm.common.IBaseline;
import com.ibm.team.scm.common.IContextHandle;
import com.ibm.team.scm.common.IWorkspace;

import java.util.List;

/**
 * An activity source corresponds to a set of activities as used by the sync tree 
 * viewer.  That is, there is at most one activity source for each of "current" etc
 * as used by the tree viewer
 * 
 */
public interface IActivitySource {
	
	/**
	 * Returns the sync context to which the activity source belongs
	 * @return the sync context for the activity source
	 */
	public IComponentSyncContext getModel(); 
	
	/**
	 * Gets the list of baselines used by this source
	 * @return the list of baselines
	 */
	public List getBaselines();
	
	/**
	 * Gets the list of activities used by this source
	 * @return the list of activities
	 */
	public List getActivities();
	
	/**
	 * Returns the number of activities in the activity source
	 * @return the size (number of activities) in the activity source
	 */
	public int size();
	
	/**
	 * Get the owner of this activity source.  The owner of the activity
	 * source is the current user.
	 * @return IAuditable owner of this activity source
	 */
	public IAuditable getOwner();
	
	/**
	 * Get the name of the owner of this activity source, for use by 
	 * the UI
	 * @return String name of the owner
	 */
	public String getOwnerName();

	/**
	 * Get the name of this activity source
	 * @return String name of the activity source
	 */
	public String getName();

	/**
	 * FileChangeFactory does not call this. It reaches repositories through getModel(), using the
	 * remote incoming repository for incoming sources and the local one otherwise.
	 */
	public ITeamRepository getTeamRepository();
	
	/**
	 * Returns the context handle for this activity source - typically the current
	 * team place shape.
	 * @return the context handle
	 */
	public IContextHandle getContextHandle();

	public IWorkspace getWorkspace();

	/**
	 * A single baseline, separate from the list returned by getBaselines.
	 */
	public IBaseline getBaseline();
}
