/*
 * Sets one due date on every work item working copy the operation runs over, requesting only the
 * due date property of each item. A null due date leaves every item unchanged.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.sql.Timestamp;

import org.eclipse.core.runtime.IProgressMonitor;

public class ChangeWorkItemDueDateOperation extends WorkItemOperation {
	
	private final Timestamp fDueDate;
	
	
	public ChangeWorkItemDueDateOperation(String label, Timestamp dueDate) {
		// The profile requests only the due date property, the single attribute this operation
		// writes.
		super(label, ItemProfile.createProfile(IWorkItem.ITEM_TYPE, new String[] {IWorkItem.DUE_DATE_PROPERTY}));
		fDueDate = dueDate;
	}

	/*
	 * @see com.ibm.team.workitem.client.WorkItemOperation#execute(com.ibm.team.workitem.client.WorkItemWorkingCopy[], org.eclipse.core.runtime.IProgressMonitor)
	 */
	protected void execute(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		for (WorkItemWorkingCopy workingCopy : workingCopies) {
			IWorkItem workItem = (IWorkItem) workingCopy.getWorkItem();
			// Only update due date if one has been specified to set (i.e. not null)
			if (fDueDate != null){
				workItem.setDueDate(fDueDate);
			}
		}
	}
}
