package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * Sets the same duration on every work item passed in.
 */
public class ChangeWorkItemDurationOperation extends WorkItemOperation {

	/**
	 * -1 means no change. Every other value, zero and negatives included, is written as given.
	 */
	private long fDuration = -1;

	/**
	 * @param label
	 * @param duration the duration to set, or -1 to leave it unchanged
	 */
	public ChangeWorkItemDurationOperation(String label, long duration) {
		// The profile loads just the duration property, the only one execute touches.
		super(label, ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[] {IWorkItem.DURATION_PROPERTY}));
		fDuration = duration;
	}

	/*
	 * @see com.ibm.team.workitem.client.WorkItemOperation#execute(com.ibm.team.workitem.client.WorkItemWorkingCopy[], org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		for (WorkItemWorkingCopy workingCopy : workingCopies) {
			IWorkItem workItem = (IWorkItem) workingCopy.getWorkItem();
			// Only update duration if one has been specified to set (i.e. not -1)
			if (fDuration != -1){
				workItem.setDuration(fDuration);
			}
		}
	}

}
