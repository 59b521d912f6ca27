/*
 * Runs a work item split as a UI operation. execute hands the single work item of the working
 * copy, the optional new owner and the IWorkItemCommon library of the item's repository to a
 * SplitWorkItemOperation subclass. That subclass creates the new items as unconnected working
 * copies and caches them by item id. It also saves the original and the new item itself through
 * the working copy manager, which is why commit does nothing. Copy problems gathered during the
 * split can be read afterwards through getCopyProblems.
 */
package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContributorHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.client.IDetailedStatus;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.client.IWorkItemWorkingCopyManager;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyImpl;
import com.ibm.team.workitem.client.internal.WorkItemWorkingCopyManager;
import com.ibm.team.workitem.common.IWorkItemCommon;
import com.ibm.team.workitem.common.internal.CopyToProjectOperation;
import com.ibm.team.workitem.common.internal.SplitWorkItemOperation;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.IWorkItemType;
import com.ibm.team.workitem.common.model.Identifier;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.workflow.IWorkflowAction;
import com.ibm.team.workitem.rcp.ui.WorkItemUIOperation;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.IStatus;

public class RCPSplitWorkItemOperation extends WorkItemUIOperation{

	/**
	 * One inner operation per instance; getCopyProblems reports what its last run collected.
	 */
	private InternalRCPSplitWorkItemOperation fOperation = new InternalRCPSplitWorkItemOperation();
	/**
	 * Stays null unless setNewOwner is called before execute; the value is passed unchanged to the
	 * split.
	 */
	private IContributorHandle newOwner;
	
	@Override
	protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		// nothing to do here.
		// WorkItemWorkingCopyManager saves the work items as part of the execute.
		
	}

	public RCPSplitWorkItemOperation(String name, ItemProfile<IWorkItem> itemProfile) {
		super(name, itemProfile);
	}
	
	private class InternalRCPSplitWorkItemOperation extends SplitWorkItemOperation {

		/**
		 * Maps each new item's id to the working copy made for it in createWorkItem.
		 */
		private Map<UUID, WorkItemWorkingCopy> fCache = new HashMap<UUID, WorkItemWorkingCopy>();
		
		@Override
		protected IWorkItem createWorkItem(IProjectAreaHandle projectAreaHandle,
				IWorkItemCommon workItemCommon,
				String typeIdentifier)
				throws TeamRepositoryException {
			// Resolves the type in the target area, then creates an unconnected working copy; the
			// casts require workItemCommon to be an IWorkItemClient backed by
			// WorkItemWorkingCopyManager.
			IWorkItemType workItemType = workItemCommon.findWorkItemType(projectAreaHandle, typeIdentifier, null);
			IWorkItemWorkingCopyManager workingCopyManager = ((IWorkItemClient)workItemCommon).getWorkItemWorkingCopyManager();
			WorkItemWorkingCopy targetCopy =  ((WorkItemWorkingCopyManager)workingCopyManager).createNewUnconnected(workItemType, null);
			fCache.put(targetCopy.getWorkItem().getItemId(), targetCopy);
			
			return targetCopy.getWorkItem();
		}
		
		/**
		 * Returns null for any item not created through createWorkItem of this instance.
		 */
		private WorkItemWorkingCopy getWorkingCopy(IWorkItem workItem, IWorkItemCommon workItemCommon) {
			return fCache.get(workItem.getItemId());
		}
		
		@Override
		protected void save(IWorkItem originalWorkItem,
				IWorkItemReferences referencesOriginal,
				IWorkItem newWorkItem,
				IWorkItemReferences referencesNew, 
				IWorkItemCommon workItemCommon,
				Identifier<IWorkflowAction> resolveAction,
				IProgressMonitor monitor)
				throws TeamRepositoryException {
			IWorkItemWorkingCopyManager workingCopyManager = ((IWorkItemClient)workItemCommon).getWorkItemWorkingCopyManager();

			// The original's existing working copy is marked dirty and given the updated
			// references, so the save below writes them.
			WorkItemWorkingCopy workingCopyOriginal = ((WorkItemWorkingCopyManager)workingCopyManager).getWorkingCopy(originalWorkItem);
			((WorkItemWorkingCopyImpl)workingCopyOriginal).setDirty(true);
			((WorkItemWorkingCopyImpl)workingCopyOriginal).setReferences(referencesOriginal);
			
			// The new item gets its own dirty working copy carrying its references.
			WorkItemWorkingCopyImpl implNewWorkItem = new WorkItemWorkingCopyImpl(newWorkItem);
			implNewWorkItem.setDirty(true);
			implNewWorkItem.setReferences(referencesNew);

			List<WorkItemWorkingCopy> workItemWrappers = new ArrayList<WorkItemWorkingCopy>();
			workItemWrappers.add(workingCopyOriginal);
			workItemWrappers.add(implNewWorkItem);
			
			// Saves both items in one call; an ERROR status is rethrown, unwrapped when its
			// exception is already a TeamRepositoryException.
			IDetailedStatus status = workingCopyManager.save(workItemWrappers.toArray(new WorkItemWorkingCopy[workItemWrappers.size()]), monitor);
			if (status.getSeverity() == IStatus.ERROR) {
				if (status.getException() instanceof TeamRepositoryException) {
					throw (TeamRepositoryException)status.getException();
				}
				throw new TeamRepositoryException(status.getException());
			}
			
			// The resolve action is set only after the first save succeeds, and then saved in a
			// second call holding just the new item.
			implNewWorkItem.setWorkflowAction(resolveAction.getStringIdentifier());
			
			workItemWrappers.clear();
			workItemWrappers.add(implNewWorkItem);
			status = workingCopyManager.save(workItemWrappers.toArray(new WorkItemWorkingCopy[workItemWrappers.size()]), monitor);
			if (status.getSeverity() == IStatus.ERROR) {
				if (status.getException() instanceof TeamRepositoryException) {
					throw (TeamRepositoryException)status.getException();
				}
				throw new TeamRepositoryException(status.getException());
			}
			
		}
	}
	@Override
	protected void execute(WorkItemWorkingCopy workingCopy,
			IProgressMonitor monitor) throws TeamRepositoryException {
		final IWorkItem workItem = workingCopy.getWorkItem();
		// Wraps the single item in a list because the split operation takes a collection.
		fOperation.run(
				Collections.singletonList(workItem),newOwner, 
				(IWorkItemCommon)((ITeamRepository)workItem.getProjectArea().getOrigin()).getClientLibrary(IWorkItemCommon.class),
				monitor);
	}
	
	public List<CopyToProjectOperation.CopyProblem> getCopyProblems() {
		return fOperation.getCopyProblems();
	}

	public void setNewOwner(IContributorHandle newOwner) {
		this.newOwner = newOwner;
	}
}
