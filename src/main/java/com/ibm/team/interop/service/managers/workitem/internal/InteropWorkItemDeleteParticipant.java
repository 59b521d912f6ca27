/*
 * After a work item is deleted, looks up the interop proxy that links it to an external object
 * and, if there is one, asks the interop service to carry the deletion across.
 */
package com.ibm.team.interop.service.managers.workitem.internal;

import com.ibm.team.interop.common.IExternalProxy;
import com.ibm.team.interop.common.service.IInteropService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemPostDeleteParticipant;

public class InteropWorkItemDeleteParticipant extends AbstractService implements
		IWorkItemPostDeleteParticipant {

	private IInteropService getInteropService() {
		return (IInteropService) getService(IInteropService.class);
	}

	public void run(IWorkItemHandle handle) throws TeamRepositoryException {
		IExternalProxy proxy = getInteropService().findProxybyTargetItem(handle);
		// Work items with no proxy are not linked to anything external, so their deletion is not
		// synchronized.
		if (proxy != null) {
			getInteropService().synchronizeDeletion(proxy);
		}
	}
}
