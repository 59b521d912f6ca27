/*
 * Adds two extra attributes, plannedStartDate and plannedEndDate, to work items in the reports
 * work item service. getAttributeNames lists them, and getAttributeValue hands the work item and
 * the attribute name to Util.getAttributeValue, together with the snapshot and repository item
 * services. Those services are looked up from the service framework on each call.
 */
package com.ibm.team.reports.apt.service.rest.internal;

import com.ibm.team.apt.internal.common.rcp.ISnapshotService;
import com.ibm.team.reports.apt.service.rest.internal.util.Util;
import com.ibm.team.reports.workitem.service.rest.IWorkItemExternalAttributesContributor;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

public class AptWorkItemExternalAttributesContributor extends AbstractService implements IWorkItemExternalAttributesContributor {

	/**
	 * A new array is built on each call, so a caller that modifies it does not change what later
	 * calls return.
	 */
	public String[] getAttributeNames() throws TeamRepositoryException {
        return new String[] {
                "plannedStartDate",
                "plannedEndDate",
        };
    }

	public Object getAttributeValue(IWorkItemHandle workItem, String attributeName) throws TeamRepositoryException {
		ISnapshotService snapshotService = getSnapshotService();
		IRepositoryItemService itemService = getItemService();
		return Util.getAttributeValue(workItem, attributeName, snapshotService,itemService);
	}

	private ISnapshotService getSnapshotService() {
		return (ISnapshotService) getService(ISnapshotService.class);
	}

	private IRepositoryItemService getItemService() {
		return (IRepositoryItemService) getService(IRepositoryItemService.class);
	}

}
