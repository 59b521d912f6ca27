/*
 * Selects the auditable links tied to the moved project areas and decides, link by link, what gets
 * copied to the target repository. getItemsToCopy queries only the link item type, and each
 * resulting item then passes through preCopyItemToTarget. Non-link items go to the superclass, and
 * links with a handler registered for their name are decided by that handler. Other links whose
 * two ends are item references are judged by which ends belong to moved areas, and an end that
 * stays behind is rewritten as a URI reference into the source repository. Returning null means
 * the item is not copied.
 */
package com.ibm.team.projectmove.internal.handler.impl;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.projectmove.handler.AbstractProjectMoveSourceHandler;
import com.ibm.team.projectmove.handler.ItemHandleQueryIterator;
import com.ibm.team.projectmove.internal.handler.IProjectMoveSourceHandler;
import com.ibm.team.projectmove.internal.handler.ItemHandleDTO;
import com.ibm.team.projectmove.internal.handler.RepositoryIterator;
import com.ibm.team.projectmove.internal.impl.ProjectMoveHandlerRegistry;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatusCode;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.projectmove.util.ProjectMoveUtils;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.IItemType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.service.IServerQueryService;

import java.net.URI;
import java.net.URISyntaxException;
import java.util.ArrayList;
import java.util.List;

public class LinksProjectMoveSourceHandler extends AbstractProjectMoveSourceHandler {

	@SuppressWarnings({ "unchecked", "rawtypes" })
	@Override
	public RepositoryIterator<ItemHandleDTO> getItemsToCopy(List<IItemHandle> projectAreasMoved) throws TeamRepositoryException{
		// The query covers exactly one item type, so the list is sized to one.
		List<IItemType> allTypes = new ArrayList<IItemType>(1);
		allTypes.add(AuditableLink.ITEM_TYPE);
		return new ItemHandleQueryIterator<ItemHandleDTO>(getQueryService(), getMoveHelperService(), allTypes, projectAreasMoved);
	}

	@Override
	public IItem preCopyItemToTarget(IItem item, boolean isCurrent, Object context, List<IItemHandle> projectAreasMoved, String targetRepositoryURL) throws TeamRepositoryException{
		if (!isAuditableLinkType(item)){
			return super.preCopyItemToTarget(item, isCurrent, context, projectAreasMoved, targetRepositoryURL);
		}
		AuditableLink link = (AuditableLink) item;
		IProjectMoveSourceHandler linkHandler = getLinkHandler(link);
		// A registered handler decides alone: a status code of IGNORE_LINK_LITERAL drops the link,
		// and any other code copies whatever link the status carries, which may differ from the
		// original.
		if (linkHandler != null){
			LinkCopyStatus linkCopyStatus = linkHandler.preCopyLinkToTarget(link, projectAreasMoved, targetRepositoryURL);
			if(shouldCopyLink(linkCopyStatus)){
				return (IItem)linkCopyStatus.getLinkToCopy();
			}
			return null;
		}
		IReference sourceRef = link.getSourceRef();
		IReference targetRef = link.getTargetRef();
		/*
		 * Only links whose source and target are both item references are handled here
		 */
		if (!(sourceRef.isItemReference() && targetRef.isItemReference())){
			return null;
		} else {
			IItemHandle sourceItemHandle = ((IItemReference)sourceRef).getReferencedItem();
			IItemHandle targetItemHandle = ((IItemReference)targetRef).getReferencedItem();
			// An endpoint counts as moving when its item is associated with any of the moved
			// project areas.
			boolean isSrcCopiedToTargetRepo = getMoveHelperService().isItemAssociatedWithProjectAreas(sourceItemHandle, projectAreasMoved);
			boolean isTargetCopiedToTargetRepo = getMoveHelperService().isItemAssociatedWithProjectAreas(targetItemHandle, projectAreasMoved);
			// Neither end moves, so the link has no place in the target repository.
			if (!isSrcCopiedToTargetRepo && !isTargetCopiedToTargetRepo){
				return null;
			}
			// Both ends move, so the item references stay valid there and the link is copied
			// unchanged.
			if (isSrcCopiedToTargetRepo && isTargetCopiedToTargetRepo){
				return item;
			}
			// From here exactly one end moves. The link is made mutable so that reference can be
			// replaced, and the source repository's public URL is used so the stay-behind end is
			// still reachable.
			link.setImmutable(false);
			String sourcePublicURL = getPublicRepositoryURL();
			// For example, when the source item moves and the target stays, the copied link keeps
			// its item source but points at the target through a URI into this repository.
			if (isSrcCopiedToTargetRepo){
		        IURIReference uriReferece = createURIReferenceForItemHandle(targetRef, targetItemHandle, sourcePublicURL);
		        link.setTargetRef(uriReferece);
		        return link;
			}
			if (isTargetCopiedToTargetRepo) {
				IURIReference uriReferece = createURIReferenceForItemHandle(sourceRef, sourceItemHandle, sourcePublicURL);
		        link.setSourceRef(uriReferece);
				return link;
			}
		}
		return null;
	}


	/**
	 * The new reference keeps the original reference's comment and extra info, so only the
	 * addressing changes. A URL that will not parse is rethrown as a TeamRepositoryException.
	 */
	private IURIReference createURIReferenceForItemHandle(IReference reference,
			IItemHandle itemHandle, String repoURL) throws TeamRepositoryException {
		IURIReference uriReference;
	    URI uri;
		try {
			String url = ProjectMoveUtils.getURLFromItemHandle(itemHandle, repoURL);
			uri = new URI(url);
			uriReference = IReferenceFactory.INSTANCE.createReferenceFromURI(uri, reference.getComment(), reference.getExtraInfo());
			return uriReference;
		} catch (URISyntaxException e) {
			throw new TeamRepositoryException("Error parsing the uri", e);
		}
	}

	
	private boolean shouldCopyLink(LinkCopyStatus status){
		if (status.getStatusCode().equals(LinkCopyStatusCode.IGNORE_LINK_LITERAL)){
			return false;
		}
		return true;
	}
	
	/**
	 * The link's name is used as the link type key. A null result means no specific handler
	 * exists, so the generic endpoint logic applies.
	 */
	private IProjectMoveSourceHandler getLinkHandler(AuditableLink link) {
		String linkType = link.getName();
		IProjectMoveSourceHandler linkHandler = ProjectMoveHandlerRegistry.INSTANCE.getLinkHandlerByType(linkType);
		return linkHandler;
	}
	
	private boolean isAuditableLinkType(IItem item){
		return item.getItemType().equals(AuditableLink.ITEM_TYPE);
	}
	
	/**
	 * Both service getters resolve through the base class on every call rather than caching the
	 * service.
	 */
	private IServerQueryService getQueryService(){
		return getService(IServerQueryService.class);
	}
	
	private IProjectMoveHelperService getMoveHelperService(){
		return getService(IProjectMoveHelperService.class);
	}

}
