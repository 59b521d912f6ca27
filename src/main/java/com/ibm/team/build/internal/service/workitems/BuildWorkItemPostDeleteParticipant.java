package com.ibm.team.build.internal.service.workitems;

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

/**
 * Removes the build links from the work item being deleted.
 */
public class BuildWorkItemPostDeleteParticipant extends AbstractService implements IWorkItemPostDeleteParticipant {
    /**
     * Runs after a work item is deleted. It drops every included work items link that points at
     * that item, so no build result keeps a link to a removed work item.
     */
    public void run(IWorkItemHandle childHandle) throws TeamRepositoryException {
        ILinkService linkSvc = getService(ILinkService.class);
        ILinkServiceLibrary linkSvcLib = linkSvc.getServiceLibrary(ILinkServiceLibrary.class);

        IItemReference itemRef = IReferenceFactory.INSTANCE.createReferenceToItem(childHandle);

        // Retrieve all incoming links for the build link type from build result to work item.
        ILinkQueryPage result = linkSvcLib.findLinks("com.ibm.team.build.linktype.includedWorkItems", itemRef); //$NON-NLS-1$

        // Remove all these links.
        ILinkCollection linkColl = result.getAllLinksFromHereOn();
        linkSvcLib.deleteLinks(linkColl);
    }
}
