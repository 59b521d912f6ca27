/*
 * After a work item is deleted, looks up the links of the change set link type that reference it
 * and deletes them, so no change set link is left pointing at the removed item.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.AbstractService;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.service.IWorkItemPostDeleteParticipant;

public class SCMWorkItemPostDeleteParticipant extends AbstractService implements IWorkItemPostDeleteParticipant {

	public void run(IWorkItemHandle workItemHandle) throws TeamRepositoryException {
		// first find all the change set links
		ILinkServiceLibrary linkService = (ILinkServiceLibrary) ((ILinkService)getService(ILinkService.class)).getServiceLibrary(ILinkServiceLibrary.class);
		IItemReference workItemReference = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle);
		// Only links of this one type are found; other link types on the work item are left in
		// place.
		ILinkQueryPage page = linkService.findLinks("com.ibm.team.filesystem.workitems.change_set", workItemReference);
		ILinkCollection links = page.getAllLinksFromHereOn();
		linkService.deleteLinks(links);
	}

}
