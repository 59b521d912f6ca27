/*
 * A bulk edit step for edits that are not tied to one attribute: each work item's working copy is
 * handed straight to the bulk edit operation, and the returned status is collected. Its profile
 * adds the category, target, type and project area to the small profile, and createExtension is
 * called with an extra true flag.
 */
package com.ibm.team.workitem.rcp.ui.internal;

import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.ItemProfile;

import java.util.HashSet;
import java.util.Set;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubProgressMonitor;

public class ChangeWorkItemReferenceOperation extends AbstractBulkEditWorkItemOperation {

	private static ItemProfile<IWorkItem> createProfile() {
		Set<String> properties = new HashSet<String>();
		properties.add(IWorkItem.CATEGORY_PROPERTY);
		properties.add(IWorkItem.TARGET_PROPERTY);
		properties.add(IWorkItem.TYPE_PROPERTY);
		properties.add(IWorkItem.PROJECT_AREA_PROPERTY);
		return IWorkItem.SMALL_PROFILE.createExtension(properties, true);
	}
	
	public ChangeWorkItemReferenceOperation(IBulkEditOperation bulkEditOperation) {
		super(Messages.ChangeWorkItemReferenceOperation_CHANGING, bulkEditOperation, createProfile());
	}

	@Override
	void doExecute(IWorkItem workItem, WorkItemWorkingCopy workingCopy, IWorkItemClient workItemClient, IProgressMonitor monitor)
			throws TeamRepositoryException {
		// Unlike the attribute operation, this applies the edit to every item without checking
		// that anything applies to it, and uses one monitor unit per item.
		fStatus.add(fBulkEditOperation.apply(workingCopy, new SubProgressMonitor(monitor, 1)));
	}

}
