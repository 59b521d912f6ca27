/*
 * Work item operation that writes tags held in a TagInfoSet into each working copy it is given.
 * The profile passed to the base class requests only the tags property of work items. Tags are set
 * only on items the set reports as changed, so unchanged items are left as loaded.
 */
package com.ibm.team.workitem.rcp.ui.internal.tags;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import org.eclipse.core.runtime.IProgressMonitor;

public class ChangeWorkItemTagsOperation extends WorkItemOperation {

	private final TagInfoSet fTags;

	public ChangeWorkItemTagsOperation(String name, TagInfoSet tags) {
		super(name, ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[] {IWorkItem.TAGS_PROPERTY}));
		fTags = tags;
	}
	
	protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		for (WorkItemWorkingCopy workingCopy : workingCopies) {
			IWorkItem workItem = workingCopy.getWorkItem();
			if (fTags.hasChanged(workItem)) {
				workItem.setTags2(fTags.getTags(workItem));
			}
		}
	}

}
