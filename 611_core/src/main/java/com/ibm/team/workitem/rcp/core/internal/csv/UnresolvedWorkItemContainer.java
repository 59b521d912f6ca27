/*
 * Holds the state of one imported work item: its handle and working copy, and a connected flag for
 * the working copy manager. It also keeps its pending links and the created-links map given at
 * construction. resolveWorkItem hands that map to the UnresolvedLinks and creates links from the
 * stored working copy, so setWorkingCopy and setUnresolvedLinks must be called first.
 */
package com.ibm.team.workitem.rcp.core.internal.csv;

import com.ibm.team.links.common.ILink;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.rcp.core.internal.bugzilla.BugzillaConfiguration;

import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;

public class UnresolvedWorkItemContainer {

	
	private IWorkItemHandle fHandle;
	private WorkItemWorkingCopy fWorkingCopy;
	private boolean fConnectedToManager;
	private UnresolvedLinks fUnresolvedLinks;
	/**
	 * The map is passed on by reference, so links created during resolveWorkItem land in the
	 * caller's map.
	 */
	private Map<String,ILink> flinksToCreate;
	
	public UnresolvedWorkItemContainer(IWorkItemHandle handle, Map<String,ILink> aggregateCreatedLinks){
		this.fHandle = handle;
		this.flinksToCreate = aggregateCreatedLinks;
		// Starts false and changes only through the setter; this class itself never connects or
		// disconnects.
		this.fConnectedToManager = false;
	}
	
	public IWorkItemHandle getHandle(){
		return this.fHandle;
	}
	
	public void setWorkingCopy(WorkItemWorkingCopy workingCopy){
		this.fWorkingCopy = workingCopy;
	}
	
	public WorkItemWorkingCopy getWorkingCopy(){
		return this.fWorkingCopy;
	}
	
	public boolean isConnectedToWorkingCopyManager(){
		return fConnectedToManager;
	}
	
	public void setConnectedToWorkingCopyManager(boolean connectedToManager){
		fConnectedToManager = connectedToManager;
	}

	public void setUnresolvedLinks(UnresolvedLinks unresolvedLinks) {
		fUnresolvedLinks = unresolvedLinks;
	}
	
	/**
	 * workItemsCache maps item id strings to containers; ids found there link to that container's
	 * working copy.
	 */
	public void resolveWorkItem(Map<String,UnresolvedWorkItemContainer> workItemsCache, boolean includeExternalWorkItems, BugzillaConfiguration configuration, IProgressMonitor monitor) throws TeamRepositoryException {
		fUnresolvedLinks.setLinksCache(flinksToCreate);
		fUnresolvedLinks.createUnresolvedLinks(fWorkingCopy, workItemsCache, includeExternalWorkItems, configuration, monitor);
	}
}
