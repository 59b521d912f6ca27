/*
 * Serves link requests from remote clients by extending LinkService and checking every save and
 * delete against link-type constraints before calling the inherited implementation. Its
 * ConstraintChecker has no component id, so a constrained type that names a defining component is
 * refused; otherwise checks mirror ComponentLinkService, with deletes allowing unregistered types
 * and saves requiring registered ones.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.internal.IRemoteLinkService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.service.IQueryService;
import com.ibm.team.repository.service.IRepositoryItemService;

public class RemoteLinkService extends LinkService implements IRemoteLinkService
{
    /**
     * One checker per service instance, so its per-type cache is shared by every request this
     * instance handles.
     */
    private final ConstraintChecker checker = new ConstraintChecker(null); // null indicates a remote client

    // services accessed during most link-related requests
    private IRepositoryItemService getRepoItemService() {
    	// The services are fetched from the superclass on each call rather than held in fields.
    	IRepositoryItemService svc = super.getService(IRepositoryItemService.class);
        return svc;
    }
    private IQueryService getQueryService() {
    	IQueryService svc = super.getService(IQueryService.class);
        return svc;
    }

    @Override
	public void deleteAuditableLink(ILink link) throws TeamRepositoryException
    {
        checker.checkComponentPermission(link.getItemId(), getRepoItemService(), false);
        super.deleteAuditableLink(link);
    }

    @Override
	public void deleteAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException
    {
        checker.checkComponentPermission(links, getQueryService(), false);
        super.deleteAuditableLinks(links);
    }
    @Override
	public void saveAuditableLink(ILink link) throws TeamRepositoryException
    {
        final String linkTypeId = link.getLinkTypeId();
        checker.checkComponentPermission(linkTypeId, true);
        super.saveAuditableLink(link);
    }
    @Override
	public void saveAuditableLinks(ILink[] links) throws TeamRepositoryException
    {
        String lastLinkTypeId = null;
        // Only a change of type from the previous link triggers a check; the checker's cache keeps
        // repeated types cheap.
        for (int i=0; i < links.length; i++) {
            ILink link = links[i];
            final String linkTypeId = link.getLinkTypeId();
            if (!linkTypeId.equals(lastLinkTypeId)) {
                checker.checkComponentPermission(linkTypeId, true);
                lastLinkTypeId = linkTypeId;
            }
        }
        super.saveAuditableLinks(links);
    }
}
