/*
 * Decides how each change-set link is handled during a project move. For a link from a change set
 * to a work item, it checks whether each end belongs to the project areas being moved and returns
 * a move or an ignore status. Every other case is left to the base handler's default decision.
 * Statuses are built by one helper, so each carries both its code and the link.
 */
package com.ibm.team.filesystem.service.internal.projectmove;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.projectmove.handler.AbstractProjectMoveSourceHandler;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatusCode;
import com.ibm.team.projectmove.internal.projectmovedto.ProjectmovedtoFactory;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.List;

public class ChangeSetLinkSourceHandler extends AbstractProjectMoveSourceHandler {

	/**
	 * Builds a new status from the shared factory, pairing the code with the exact link it decides
	 * on.
	 */
	protected LinkCopyStatus createLinkStatus(AuditableLink link,
			LinkCopyStatusCode statusCode) {
		LinkCopyStatus status = ProjectmovedtoFactory.eINSTANCE.createLinkCopyStatus();
		status.setStatusCode(statusCode);
		status.setLinkToCopy(link);
		return status;
	}
	
	public LinkCopyStatus preCopyLinkToTarget(AuditableLink link, List<IItemHandle> projectAreasMoved, String targetRepositoryURL)
			throws TeamRepositoryException {
		// check the link to decide whether to move, ignore or pick default handling
		IReference sourceRef = link.getSourceRef();
		IReference targetRef = link.getTargetRef();
		IProjectMoveHelperService helperService = (IProjectMoveHelperService)this.getService(IProjectMoveHelperService.class);
		// Only this link type is inspected. Its source is taken as the change set and its target
		// as the work item, and both must be item references, or the casts below throw a
		// ClassCastException.
		if (link.getLinkType().getLinkTypeId().equals("com.ibm.team.filesystem.workitems.change_set")) {
			IChangeSetHandle cs = (IChangeSetHandle)((IItemReference)sourceRef).getReferencedItem();
			IWorkItemHandle wi = (IWorkItemHandle)((IItemReference)targetRef).getReferencedItem();
			boolean csMoving = helperService.isItemAssociatedWithProjectAreas(cs, projectAreasMoved);
			boolean wiMoving = helperService.isItemAssociatedWithProjectAreas(wi, projectAreasMoved);
			// When both ends are moving, the link moves with them. When neither is, the link stays
			// with the items left behind and is ignored.
			if (csMoving && wiMoving) { // move link
				return createLinkStatus(link, LinkCopyStatusCode.MOVE_LINK_LITERAL);
			} else {
				if (!csMoving && !wiMoving) { // ignore link
					return createLinkStatus(link, LinkCopyStatusCode.IGNORE_LINK_LITERAL);
				}
			}
		} else {
			if (link.getLinkType().getLinkTypeId().equals("com.ibm.team.filesystem.oslc_cm.change_request.change_set")) {
			}
		}
		// Reached when exactly one end is moving, or for any other link type, so the base class
		// applies its default handling.
		return (super.preCopyLinkToTarget(link, projectAreasMoved, targetRepositoryURL));
	}
	
}
