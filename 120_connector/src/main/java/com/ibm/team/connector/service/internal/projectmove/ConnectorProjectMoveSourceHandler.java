package com.ibm.team.connector.service.internal.projectmove;

import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.AuditableLink;
import com.ibm.team.process.common.IProjectAreaHandle;
import com.ibm.team.projectmove.handler.AbstractProjectMoveSourceHandler;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatus;
import com.ibm.team.projectmove.internal.projectmovedto.LinkCopyStatusCode;
import com.ibm.team.projectmove.service.IProjectMoveHelperService;
import com.ibm.team.projectmove.service.IProjectMoveMappingService;
import com.ibm.team.repository.common.IAuditableHandle;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IComponentHandle;
import com.ibm.team.scm.common.IVersionableHandle;
import com.ibm.team.scm.common.dto.IChangeSetSearchCriteria;
import com.ibm.team.scm.common.internal.IScmQueryService;
import com.ibm.team.scm.service.internal.projectmove.IVersionableProjectMoveSourceHandlerHelperService;
import com.ibm.team.workitem.common.model.IProjectScoped;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.Iterator;
import java.util.List;

/**
 * Decides what happens to ClearCase bridge and sync clone links when project areas move. A link
 * moves only if the item that anchors it moves; otherwise it is ignored. Other link types get the
 * default decision.
 */
public class ConnectorProjectMoveSourceHandler extends AbstractProjectMoveSourceHandler
{

    private final static String CC_BRIDGE_VER_WI_LINK_TYPE = "com.ibm.team.connector.ccbridge.common.ver2wi"; //$NON-NLS-1$
    private final static String CC_BRIDGE_ACT_WI_LINK_TYPE = "com.ibm.team.connector.ccbridge.common.act2wi"; //$NON-NLS-1$
    private static final String CC_SYNC_CLONE_LINK_TYPE = "com.ibm.team.connector.scm.common.linkType.clone"; //$NON-NLS-1$

    @Override
    public LinkCopyStatus preCopyLinkToTarget(AuditableLink link,
                                              List<IItemHandle> projectAreasMoved,
                                              String targetRepositoryURL)
                                                  throws TeamRepositoryException
    {

        // Bridge links are judged by their target end alone. A target that is not a work item
        // falls through to the default handling.
        if (link.getLinkTypeId().equals(CC_BRIDGE_VER_WI_LINK_TYPE) || link.getLinkTypeId().equals(CC_BRIDGE_ACT_WI_LINK_TYPE)) {
            // Move the link only if the target work item moves
            IItemHandle tgtRefHandle = (IItemHandle) link.getTargetRef().resolve();
            if (tgtRefHandle instanceof IWorkItemHandle) {
                IWorkItemHandle tgtRefWorkItemHandle = (IWorkItemHandle) tgtRefHandle;
                if (willBeMoved(tgtRefWorkItemHandle, projectAreasMoved)) {
                    return createLinkStatus(link, LinkCopyStatusCode.MOVE_LINK_LITERAL);
                } else {
                    return createLinkStatus(link, LinkCopyStatusCode.IGNORE_LINK_LITERAL);
                }
            }

            return super.preCopyLinkToTarget(link, projectAreasMoved, targetRepositoryURL);
        }
        
        // Clone links are judged by their source end. A source that is not a component,
        // versionable or work item reaches the default handling at the end of the method.
        if (link.getLinkTypeId().equals(CC_SYNC_CLONE_LINK_TYPE)) {

            // Sources are components, versionables or work items
            IItemHandle srcRefHandle = (IItemHandle) link.getSourceRef().resolve();
            if (srcRefHandle instanceof IComponentHandle) {

                IComponentHandle srcRefComponentHandle = (IComponentHandle) srcRefHandle;
                // The link moves only when the component's owner is a project area in the moved
                // list. Any other owner, including a project area outside the list, leaves the
                // link behind.
                IAuditableHandle hComponentOwner = getVersionableProjectMoveSourceHandlerHelperService().getComponentOwner(srcRefComponentHandle);
                if (hComponentOwner instanceof IProjectAreaHandle){
                    if (contains(projectAreasMoved, ((IProjectAreaHandle)hComponentOwner))) {
                        return createLinkStatus(link, LinkCopyStatusCode.MOVE_LINK_LITERAL);
                    } else {
                        return createLinkStatus(link, LinkCopyStatusCode.IGNORE_LINK_LITERAL);
                    }
                }
                return createLinkStatus(link, LinkCopyStatusCode.IGNORE_LINK_LITERAL);
            } else if (srcRefHandle instanceof IVersionableHandle) {

                IVersionableHandle srcRefVersionableHandle = (IVersionableHandle) srcRefHandle;
                IScmQueryService scmQueryService = getScmQueryService();
                IChangeSetSearchCriteria cSetSearch = IChangeSetSearchCriteria.FACTORY.newInstance();
                cSetSearch.setItem(srcRefVersionableHandle);
                // Integer.MAX_VALUE lifts the result cap, so every change set touching the
                // versionable is checked. One moving change set is enough to move the link; if
                // none is found, the link is ignored.
                IChangeSetHandle[] csHandlesFound = scmQueryService.findChangeSets(cSetSearch, Integer.MAX_VALUE, null, null);
                for (IChangeSetHandle csh : csHandlesFound) {
                    if (willBeMoved(csh, projectAreasMoved)) {
                        return createLinkStatus(link, LinkCopyStatusCode.MOVE_LINK_LITERAL);
                    }
                }

                return createLinkStatus(link, LinkCopyStatusCode.IGNORE_LINK_LITERAL);

            } else if (srcRefHandle instanceof IWorkItemHandle) {
                IWorkItemHandle srcRefWorkItemHandle = (IWorkItemHandle) srcRefHandle;
                if (willBeMoved(srcRefWorkItemHandle, projectAreasMoved)) {
                    return createLinkStatus(link, LinkCopyStatusCode.MOVE_LINK_LITERAL);
                } else {
                    return createLinkStatus(link, LinkCopyStatusCode.IGNORE_LINK_LITERAL);
                }
            }
        }

        return super.preCopyLinkToTarget(link, projectAreasMoved, targetRepositoryURL);
    }

    /**
     * Anything that is not an item handle counts as not moving, so no cast is attempted on it.
     */
    private boolean willBeMoved(Object value, List<IItemHandle> projectAreasToBeMoved)
            throws TeamRepositoryException
    {
        if (value instanceof IItemHandle) {
            return getProjectMoveHelperService().isItemAssociatedWithProjectAreas(
                                                                                  (IItemHandle) value,
                                                                                  projectAreasToBeMoved);
        }
        return false;
    }

    /**
     * Matches by item id rather than object equality, so different handle instances or states of
     * the same item still match. An empty list never matches.
     */
    private static boolean contains(List<? extends IItemHandle> items, IItemHandle handle)
    {
        for (IItemHandle item : items) {
            if (item.sameItemId(handle)) {
                return true;
            }
        }
        return false;
    }

    private static IProjectAreaHandle getProjectArea(IItem item)
    {
        if (item instanceof IProjectScoped) {
            return ((IProjectScoped) item).getProjectArea();
        } else {
            return null;
        }
    }

    
    private IProjectMoveHelperService getProjectMoveHelperService()
    {
        return (IProjectMoveHelperService) getService(IProjectMoveHelperService.class);
    }

    private IProjectMoveMappingService getProjectMoveMappingService()
    {
        return (IProjectMoveMappingService) getService(IProjectMoveMappingService.class);
    }

    private ILinkService getLinkService()
    {
        return (ILinkService) getService(ILinkService.class);
    }

    private IVersionableProjectMoveSourceHandlerHelperService getVersionableProjectMoveSourceHandlerHelperService()
    {
        return (IVersionableProjectMoveSourceHandlerHelperService) getService(IVersionableProjectMoveSourceHandlerHelperService.class);
    }

    private IScmQueryService getScmQueryService() {
        return (IScmQueryService) getService(IScmQueryService.class);
    }

}
