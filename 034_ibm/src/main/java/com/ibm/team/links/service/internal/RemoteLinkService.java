/*
 * Guards link changes made by remote clients. Each delete and save override first asks a
 * ConstraintChecker built with a null component ID, the remote-client case, to check the link
 * types involved. Only then does it call the inherited LinkService method, so a denied type throws
 * before anything is changed. Deletes do not require the type to be registered; saves do.
 */
package com.ibm.team.links.service.internal;

import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkHandle;
import com.ibm.team.links.common.internal.IRemoteLinkService;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.repository.service.IServerQueryService;

/**
 * Link service for remote clients; checks link type constraints before links are modified.
 *
 */
public class RemoteLinkService extends LinkService implements IRemoteLinkService {

	private IRepositoryItemService getRepoItemService() {
		IRepositoryItemService svc = super.getService(IRepositoryItemService.class);
		return svc;
	}

	private IServerQueryService getQueryService() {
		IServerQueryService svc = super.getService(IServerQueryService.class);
		return svc;		
	}

	@Override
    public void deleteAuditableLink(ILink link) throws TeamRepositoryException {
    	// The checker fetches the stored link by item ID to learn its type.
    	checker.checkComponentPermission(link.getItemId(), getRepoItemService(), false);
    	super.deleteAuditableLink(link);
    }
	
    @Override
    public void deleteAuditableLinks(ILinkHandle[] links) throws TeamRepositoryException {
    	// Types for the handle array are read by query, in pages.
    	checker.checkComponentPermission(links, getQueryService(), false);
    	super.deleteAuditableLinks(links);
    }
    
    @Override
    public void saveAuditableLink(ILink link) throws TeamRepositoryException {
		String linkTypeId = link.getLinkTypeId();
		checker.checkComponentPermission(linkTypeId, true);
        super.saveAuditableLink(link);
    }


    @Override
    public void saveAuditableLinkInTxn(ILink link) throws TeamRepositoryException {
		String linkTypeId = link.getLinkTypeId();
		checker.checkComponentPermission(linkTypeId, true);
        super.saveAuditableLinkInTxn(link);
    }
	
    @Override
    public void saveAuditableLinks(ILink[] links) throws TeamRepositoryException {
    	// Consecutive links of the same type are checked once. Types A,A,B,A give three checks,
    	// since only the previous type is remembered.
    	String lastLinkTypeId = null;
    	for (int i = 0; i < links.length; i++) {
    		ILink link = links[i];
			String linkTypeId = link.getLinkTypeId();
			if (!linkTypeId.equals(lastLinkTypeId)) {
				checker.checkComponentPermission(linkTypeId, true);
				lastLinkTypeId = linkTypeId;
			}
		}
        super.saveAuditableLinks(links);
    }

	private final ConstraintChecker checker = new ConstraintChecker(null);
}
