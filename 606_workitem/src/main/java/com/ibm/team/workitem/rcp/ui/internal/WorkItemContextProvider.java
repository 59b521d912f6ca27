/*
 * Exposes the team repository, work item and project area for content assist by walking down from
 * a working copy that each subclass supplies through getWorkItemWorkingCopy. getWorkItem unwraps
 * that copy, and the other two getters start from getWorkItem, so a missing link anywhere yields
 * null instead of an exception.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.foundation.ide.ui.internal.styledtextviewer.contentassist.TeamContextProvider;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;

public abstract class WorkItemContextProvider extends TeamContextProvider implements IProjectAreaContextProvider {
	
	public ITeamRepository getTeamRepository() {
		IWorkItem workItem = getWorkItem();
		if (workItem != null) {
			Object origin = workItem.getOrigin();
			// A work item whose origin is not a repository also yields null.
			if (origin instanceof ITeamRepository) {
				return (ITeamRepository)origin;
			}
		}
		return null;
	}
	
	public IWorkItem getWorkItem() {
		WorkItemWorkingCopy workItemWorkingCopy = getWorkItemWorkingCopy();
		if (workItemWorkingCopy != null) {
			return workItemWorkingCopy.getWorkItem();
		}
		return null;
	}
	
	public IProjectAreaHandle getProjectArea() {
		IWorkItem workitem = getWorkItem();
		return workitem != null ? workitem.getProjectArea() : null;
	}

	protected abstract WorkItemWorkingCopy getWorkItemWorkingCopy(); 
}
