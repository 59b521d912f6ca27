/*
 * After a work item save, pushes the item's new state, and then its attachments, to their linked
 * external objects, but only when the save moved the item into a different project area. Saves
 * missing either the old or new state, saves that stay in one project area, and items without an
 * interop proxy are skipped. Attachments are found by resolving the work item's references and
 * following each attachment link; each one with its own proxy is synchronized separately.
 */
package com.ibm.team.interop.service.managers.workitem.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.repository.common.IAuditable;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.ISaveParameter;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemReferences;
import com.ibm.team.workitem.common.model.WorkItemEndPoints;
import com.ibm.team.workitem.service.IWorkItemPostSaveParticipant;
import com.ibm.team.workitem.service.IWorkItemServer;

import java.util.List;

public class InteropWorkItemSaveParticipant extends AbstractService implements
		IWorkItemPostSaveParticipant {

	private IInteropService interopService () {
		return (IInteropService)getService(IInteropService.class);
	}
	private IWorkItemServer workItemService() {
		return (IWorkItemServer)getService(IWorkItemServer.class);
	}

	@Override
	public void run(ISaveParameter saveParameter)
			throws TeamRepositoryException {
		// Without both states there is no change of project area to compare, so nothing is done.
		if (saveParameter.getOldState() == null || saveParameter.getNewState() == null){
			return;
		}
		IProjectAreaHandle oldPAHandle = saveParameter.getOldProcessArea() == null ? null : saveParameter.getOldProcessArea().getProjectArea();
		IProjectAreaHandle newPAHandle = saveParameter.getNewProcessArea() == null ? null : saveParameter.getNewProcessArea().getProjectArea();
		// Example: old and new both in project area A returns here; A to B, or one side having no
		// project area, goes on to synchronize.
		if ((oldPAHandle == null && newPAHandle == null) ||
			 (oldPAHandle != null && newPAHandle != null && oldPAHandle.sameItemId(newPAHandle))) {
			return;
		}
		IAuditable newState = saveParameter.getNewState();
		if (newState == null) {
			return;
		}
		IExternalProxy proxy = interopService().findProxybyTargetItem(newState);
		if (proxy != null) {
			interopService().synchronizeOutgoing(newState, null, null);
			// The new state is cast to IWorkItem, so this path relies on the saved item being a
			// work item.
			IWorkItemReferences workItemReferences =
					workItemService().resolveWorkItemReferences((IWorkItem) newState, null);
			List<IReference> attachmentReferences =
					workItemReferences.getReferences(WorkItemEndPoints.ATTACHMENT);
			for (IReference ref: attachmentReferences) {
				IItemHandle attachHandle = ((IItemReference)ref).getReferencedItem();
				// The proxy variable is reused; a null result here skips only this attachment and
				// the loop continues.
				proxy = interopService().findProxybyTargetItem(attachHandle);
				if (proxy != null) {
					interopService().synchronizeOutgoing(attachHandle, null, null);
				}
			}
		}
	}

}
