/*
 * REST operations that add, remove and list links between one change set and a group of work
 * items. Adding checks the input and rejects possibly forged requests, turns the id strings into
 * item handles, and then, inside a transaction, fetches the workspace and passes everything to
 * IFilesystemWorkItemService.createLink. Removing and listing both query the link service for
 * links of type "com.ibm.team.filesystem.workitems.change_set" tied to the change set, and they
 * walk every result page. Removing keeps only the links whose target is one of the requested work
 * items and deletes them. Listing returns the distinct target ids.
 */
package com.ibm.team.filesystem.service.internal;

import com.ibm.team.filesystem.common.workitems.internal.IFilesystemWorkItemService;
import com.ibm.team.filesystem.common.workitems.internal.rest.IFilesystemWorkItemRestService;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.service.ILinkServiceLibrary;
import com.ibm.team.repository.common.PermissionDeniedException;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.ITransactionRunnable;
import com.ibm.team.repository.service.permission.SecurityHelper;
import com.ibm.team.scm.common.IChangeSet;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.IWorkspace;
import com.ibm.team.scm.common.IWorkspaceHandle;
import com.ibm.team.scm.service.internal.AbstractScmService;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashSet;
import java.util.Set;

public class FilesystemWorkItemRESTService extends AbstractScmService implements IFilesystemWorkItemRestService {

    public void postAddLinks(ParmsAddLinks parms) throws TeamRepositoryException {
        // Validation runs before the CSRF check, so a request with a missing id fails with a
        // wrapped IllegalArgumentException even if it would also be flagged as forged.
        validate(parms);
        if (SecurityHelper.couldBeCSRFAttack()) {
            throw new PermissionDeniedException(
                    "The user has the roles required to perform this operation, but the permission has been denied because this request might have been forged by a malicous website. To prove that this request is not part of a CSRF attack add a new HTTP header with the name 'X-Jazz-CSRF-Prevent' and use the current JSESSIONID value as the value.");
        }
        // These handles are built from the id strings alone, with no stored state, outside the
        // transaction; only the workspace is fetched later.
        final IWorkspaceHandle ws = (IWorkspaceHandle) IWorkspace.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.workspaceItemId), null);
        final IChangeSetHandle cs = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.changeSetItemId), null);
        // The array keeps the request's order and length, so duplicate ids become duplicate
        // handles, and an empty id list gives a zero-length array.
        final IWorkItemHandle[] workItems = new IWorkItemHandle[parms.workItemIds.length];
        int i = 0;
        for (String workItemId : parms.workItemIds) {
            workItems[i++] = (IWorkItemHandle) IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemId), null);
        }
        runInTransaction(false, new ITransactionRunnable<Object>() {

            public Object run() throws TeamRepositoryException {
                // The workspace is fetched in full because createLink takes an IWorkspace, not a
                // handle, while the change set and work items stay handles.
                IWorkspace workspace = (IWorkspace) getRepositoryItemServiceForScm().fetchItem(ws, null);
                IFilesystemWorkItemService s = (IFilesystemWorkItemService) getService(IFilesystemWorkItemService.class);
                s.createLink(workspace, cs, workItems, null);
                return null;
            }
        });
    }

    /**
     * Requires the workspace id, the change set id and the work item array, and no element of the
     * array may be null; an empty array passes.
     */
    private void validate(ParmsAddLinks parms) throws TeamRepositoryException {
        if (parms.workspaceItemId == null) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        if (parms.changeSetItemId == null) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        if (parms.workItemIds == null) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        for (String id : parms.workItemIds) {
            if (id == null) {
                throw new TeamRepositoryException(new IllegalArgumentException());
            }
        }
    }

    public void postRemoveLinks(ParmsRemoveLinks parms) throws TeamRepositoryException {
        validate(parms);
        if (SecurityHelper.couldBeCSRFAttack()) {
            throw new PermissionDeniedException(
                    "The user has the roles required to perform this operation, but the permission has been denied because this request might have been forged by a malicous website. To prove that this request is not part of a CSRF attack add a new HTTP header with the name 'X-Jazz-CSRF-Prevent' and use the current JSESSIONID value as the value.");
        }
        // No workspace handle is needed here, because removal works only through the links tied to
        // the change set.
        final IChangeSetHandle cs = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.changeSetItemId), null);
        // A set merges duplicate requested ids and makes the per-link membership test cheap; for
        // example, ["a","a","b"] is stored as two ids.
        final Set<UUID> workItemIds = new HashSet<UUID>();
        for (String workItemId : parms.workItemIds) {
            workItemIds.add(UUID.valueOf(workItemId));
        }
        runInTransaction(false, new ITransactionRunnable<Object>() {

            public Object run() throws TeamRepositoryException {
                ILinkService linkService = (ILinkService) getService(ILinkService.class);
                ILinkServiceLibrary library = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);
                ILinkQueryPage page = library.findLinks(new String[] { "com.ibm.team.filesystem.workitems.change_set" }, library.referenceFactory().createReferenceToItem(cs));
                Collection<ILink> toDelete = new ArrayList<ILink>();
                // Each page is read before moving on; page becomes null once hasNext is false,
                // which ends the loop after the last page.
                while (page != null) {
                    Collection<ILink> links = page.getLinks().getLinksById("com.ibm.team.filesystem.workitems.change_set");
                    for (ILink l : links) {
                        IItemReference ref = (IItemReference) l.getTargetRef();
                        // Only links whose target work item was requested are deleted; requested
                        // ids with no matching link are ignored without error.
                        if (workItemIds.contains(ref.getReferencedItem().getItemId())) {
                            toDelete.add(l);
                        }
                    }
                    if (page.hasNext()) {
                        page = page.next();
                    } else {
                        page = null;
                    }
                }
                IFilesystemWorkItemService s = (IFilesystemWorkItemService) getService(IFilesystemWorkItemService.class);
                // Deletion is passed all collected links in one call, and the call still happens
                // with a zero-length array when nothing matched.
                s.deleteLinks(toDelete.toArray(new ILink[toDelete.size()]), null);
                return null;
            }
        });
    }

    /**
     * Checks only the change set id and the work item array; elements of the array are not checked
     * here.
     */
    private void validate(ParmsRemoveLinks parms) throws TeamRepositoryException {
        if (parms.changeSetItemId == null) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
        if (parms.workItemIds == null) {
            throw new TeamRepositoryException(new IllegalArgumentException());
        }
    }

    /**
     * Returns the UUID strings of the work items linked to the change set, each one once, in no
     * set order, or an empty array when there are no links.
     */
    public String[] getLinks(ParmsGetLinks parms) throws TeamRepositoryException {
        validate(parms);
        final IChangeSetHandle cs = (IChangeSetHandle) IChangeSet.ITEM_TYPE.createItemHandle(UUID.valueOf(parms.changeSetItemId), null);
        return runInTransaction(false, new ITransactionRunnable<String[]>() {

            public String[] run() throws TeamRepositoryException {
                ILinkService linkService = (ILinkService) getService(ILinkService.class);
                ILinkServiceLibrary library = (ILinkServiceLibrary) linkService.getServiceLibrary(ILinkServiceLibrary.class);
                ILinkQueryPage page = library.findLinks(new String[] { "com.ibm.team.filesystem.workitems.change_set" }, library.referenceFactory().createReferenceToItem(cs));
                // A set, so a work item linked more than once through this link type appears only
                // once in the result.
                Set<String> toReturn = new HashSet<String>();
                while (page != null) {
                    Collection<ILink> links = page.getLinks().getLinksById("com.ibm.team.filesystem.workitems.change_set");
                    for (ILink l : links) {
                        IItemReference ref = (IItemReference) l.getTargetRef();
                        toReturn.add(ref.getReferencedItem().getItemId().getUuidValue());
                    }
                    if (page.hasNext()) {
                        page = page.next();
                    } else {
                        page = null;
                    }
                }
                return toReturn.toArray(new String[toReturn.size()]);
            }
        });
    }

    /**
     * Accepts every parms object, so changeSetItemId goes to UUID.valueOf without a null check.
     */
    private void validate(ParmsGetLinks parms) {
    }
}
