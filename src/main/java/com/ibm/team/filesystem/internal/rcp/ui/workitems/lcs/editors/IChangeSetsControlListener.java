package com.ibm.team.filesystem.internal.rcp.ui.workitems.lcs.editors;

import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Map;

/**
 * Listener for additions/removals in the Change Sets tree/control.
 * 
 */
public interface IChangeSetsControlListener {

	/**
	 * Notifies the listener that the specified root work items were added to the tree.
	 * 
	 * @param workItems Added root work items.
	 */
	public void rootWorkItemsAdded(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> workItems);
	
	/**
	 * Notifies the listener that the specified root work items were removed from the tree.
	 */
	public void rootWorkItemsRemoved(Map<ITeamRepository, Map<UUID, IWorkItemHandle>> workItems);
	
	/**
	 * Notifies the listener that the set of unassociated change sets were ADDED to the tree.
	 * 
	 * @param repoToChangeSets Unassociated change sets.
	 */
	public void unassociatedChangeSetsAdded(Map<ITeamRepository, Map<UUID, IChangeSetHandle>> repoToChangeSets);
	
	/**
	 * Notifies the listener that the set of unassociated change sets were REMOVED from the tree.
	 * 
	 * @param repoToChangeSets Unassociated change sets.
	 */
	public void unassociatedChangeSetsRemoved(Map<ITeamRepository, Map<UUID, IChangeSetHandle>> repoToChangeSets);
	
	/**
	 * Notifies the listener that a change set's checked state has changed.  There is no context as to what change set was changed.
	 */
	public void changeSetCheckedStateChanged();
	
}
