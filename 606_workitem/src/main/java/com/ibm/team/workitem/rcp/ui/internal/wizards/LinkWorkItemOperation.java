package com.ibm.team.workitem.rcp.ui.internal.wizards;

import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.registry.IEndPointDescriptor;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.workitem.client.IAuditableClient;
import com.ibm.team.workitem.client.WorkItemOperation;
import com.ibm.team.workitem.client.WorkItemWorkingCopy;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.ItemProfile;
import com.ibm.team.workitem.common.model.WorkItemLinkTypes;

import java.util.Collections;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;

/**
 * WorkItem Operation to link work items together.
 */
public class LinkWorkItemOperation extends WorkItemOperation {

	public static final String LINK_OPERATION_NAME = Messages.LinkWorkItemOperation_LINKING_WORK_ITEMS;
	/**
	 * This is static: the four-argument create sets it for every instance, and the three-argument
	 * create leaves the last value in place.
	 */
	private static String[] fCopyAttributes = null;

	public static void run(IWorkItemHandle workItem, IEndPointDescriptor endPoint, List<IWorkItemHandle> targets, IProgressMonitor monitor) throws TeamRepositoryException {
		// commitChanges is true, so this entry point saves the linked item.
		LinkWorkItemOperation operation = create(endPoint, targets, true);
		operation.run(workItem, monitor);
	}

	/**
	 * Runnable to store a new work item and link it to the provided list of
	 * work items. The given attributes will be copied from the target work
	 * item if only one work item is in the target list of work items and it
	 * is in the same project area.
	 * 
	 * @param endPoint
	 *            the endpoint the new work item should make a link on
	 * @param targets
	 *            the list of target work items to link to
	 * @param commitChanges
	 *            - boolean indicating if this operation should perform the save
	 * @param copyAttributes
	 *            - the attributes to copy from one work item to another
	 */
	public static LinkWorkItemOperation create(IEndPointDescriptor endPoint, List<IWorkItemHandle> targets, boolean commitChanges, String[] copyAttributes) {
		fCopyAttributes = copyAttributes;
		return new LinkWorkItemOperation(endPoint, targets, commitChanges);
	}

	/**
	 * Runnable to store a new work item and link it to the provided list of
	 * work items.
	 * 
	 * @param endPoint
	 *            the endpoint the new work item should make a link on
	 * @param targets
	 *            the list of target work items to link to
	 * @param commitChanges
	 *            - boolean indicating if this operation should perform the save
	 */
	public static LinkWorkItemOperation create(IEndPointDescriptor endPoint, List<IWorkItemHandle> targets, boolean commitChanges) {
		return new LinkWorkItemOperation(endPoint, targets, commitChanges);
	}

	private IEndPointDescriptor fEndPoint;
	private List<IWorkItemHandle> fTargets;
	private boolean fCommitChanges;

	private LinkWorkItemOperation(IEndPointDescriptor endPoint, List<IWorkItemHandle> targets, boolean commitChanges) {
		super(LINK_OPERATION_NAME, ItemProfile.createProfile(IWorkItem.ITEM_TYPE, Collections.emptyList(), true));
		fEndPoint = endPoint;
		fTargets = targets;
		fCommitChanges = commitChanges;
	}

	protected void execute(WorkItemWorkingCopy workingCopy, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItem sourceWorkItem = workingCopy.getWorkItem();

		ITeamRepository teamRepository = workingCopy.getTeamRepository();
		IAuditableClient auditableClient = (IAuditableClient) teamRepository.getClientLibrary(IAuditableClient.class);

		IWorkItemReferences references = workingCopy.getReferences();

		List<IWorkItem> targets;
		int size = fTargets.size();
		// A single target is resolved permission-aware, so a missing or unreadable item comes back
		// as null instead of failing the whole operation.
		if (size == 1) {
			targets = auditableClient.resolveAuditablesPermissionAware(fTargets, IWorkItem.SMALL_PROFILE, monitor);
		} else {
			targets = auditableClient.resolveAuditables(fTargets, IWorkItem.SMALL_PROFILE, monitor);
		}

		for (IWorkItem target : targets) {
			// Do not link null (non existant or no permission) work items or
			// link a work item to itself
			if (target == null || target.sameItemId(workingCopy.getWorkItem()))
				continue;
			// only copy attributes if one source work item to one target work
			// item is selected and if the source and target work item are in
			// the same project area
			if (size == 1 && target.getProjectArea().getItemId().equals(sourceWorkItem.getProjectArea().getItemId())) {
				// Attributes are copied only when there is exactly one target and it is in the
				// same project area as the new item.
				copyAttributes(target, sourceWorkItem, fCopyAttributes, teamRepository, monitor);
			}

			boolean found = false;

			IReference reference = WorkItemLinkTypes.createWorkItemReference(target);
			for (IReference existing : references.getReferences(fEndPoint)) {
				// Existing links are compared ignoring comments, so running again never adds a
				// duplicate link to the same target.
				if (existing.sameDetailsExcludingCommentAs(reference)) {
					found = true;
					break;
				}
			}
			if (!found) {
				references.add(fEndPoint, reference);
			}
		}
	}

	protected void commit(WorkItemWorkingCopy[] workingCopies, IProgressMonitor monitor) throws TeamRepositoryException {
		// When this is false, the links stay in the working copy and are not saved here.
		if (fCommitChanges) {
			super.commit(workingCopies, monitor);
		}
	}
}
