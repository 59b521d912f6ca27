/*
 * Finds and creates links of one fixed link type, from an svn revision reference to work items,
 * through a LinkProvider. createLink first reads the revision's existing links with findLinks and
 * collects the ids of work items already linked. It then saves a new link only for each requested
 * work item not among them, and returns just the links saved in that call. getWorkItemHandles
 * turns a link list back into work item handles.
 */
package com.ibm.team.scm.svn.common;

import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.IURIReference;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.repository.common.IItemHandle;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.scm.common.providers.LinkProvider;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;

import java.util.ArrayList;
import java.util.List;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.OperationCanceledException;
import org.eclipse.core.runtime.SubMonitor;

public class RevisionLinks {

    /**
     * The same link type id is passed to both the query and the create calls, so existing links
     * are matched on the type that new links get.
     */
    public static final String REVISION_2_WORK_ITEM_LINK_TYPE = "com.ibm.team.scm.svn.linkType.workItem";	 //$NON-NLS-1$

    public static final List<ILink> findLinks(LinkProvider linkProvider, IReference revisionReference,
            IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);

		List<ILink> linkList = new ArrayList<ILink>();
		// All 100 progress units go to the provider query; getAllLinksFromHereOn then gathers the
		// links from this page onward into one collection.
		ILinkQueryPage results = linkProvider.findLinksBySource(new String[] {
                REVISION_2_WORK_ITEM_LINK_TYPE }, revisionReference, progress
                .newChild(100));
		ILinkCollection linksCollection = results.getAllLinksFromHereOn();
		linkList.addAll(linksCollection);
		return linkList;
	}

	public static List<ILink> createLink(LinkProvider linkProvider, IReference revisionReference, IWorkItemHandle[] workItems,
			IProgressMonitor monitor) throws TeamRepositoryException {
        SubMonitor progress = SubMonitor.convert(monitor, 100);
		// Cancellation is checked before any query or save, and OperationCanceledException
		// propagates to the caller.
		checkCanceled(progress);

		IReferenceFactory referenceFactory = linkProvider.referenceFactory();
		List<UUID> existingLinkedWorkItems = new ArrayList<UUID>();
		// must set this upfront so that it is not executed several times in iteration
        List<ILink> links = findLinks(linkProvider, revisionReference,
                progress.newChild(30));
        for (ILink link : links) {
            IReference targetRef = link.getTargetRef();
            if (targetRef.isItemReference()) {
                IItemHandle handle = ((IItemReference) targetRef)
                        .getReferencedItem();
				// Item types are compared by identity, so a handle counts only if its type is the
				// registered work item type instance.
				if (handle.getItemType() == IWorkItem.ITEM_TYPE) {
					existingLinkedWorkItems.add(handle.getItemId());
				}
			}
		}

		checkCanceled(progress);

		// The remaining 70 units are split one per requested work item, so each save uses one
		// unit, and a skipped item leaves its unit unused.
		SubMonitor loopProgress= progress.newChild(70).setWorkRemaining(workItems.length);

		// The list of existing links is reused to hold only the links created in this call.
		links.clear();

        for (int i = 0; i < workItems.length; i++) {
            IWorkItemHandle workItemHandle = workItems[i];
			// Not very efficient but sufficient for a small number of work items
			if (!existingLinkedWorkItems.contains(workItemHandle.getItemId())) {
				IReference target = referenceFactory.createReferenceToItem(workItemHandle);
				ILink link = linkProvider.createLink(
						REVISION_2_WORK_ITEM_LINK_TYPE, revisionReference,
						target);
				linkProvider.saveLink(link, loopProgress.newChild(1));
				links.add(link);
				// Cancellation is checked only after a save, so a link already saved stays saved
				// when the loop aborts.
				checkCanceled(loopProgress);
			}
		}
		return links;
	}

	private static void checkCanceled(IProgressMonitor monitor) {
		if (monitor != null && monitor.isCanceled())
			throw new OperationCanceledException();
	}

	/**
	 * Filters by instanceof IWorkItemHandle rather than by item type as createLink does; targets
	 * that are not item references, such as URI references, are skipped.
	 */
	public static IWorkItemHandle[] getWorkItemHandles(List<ILink> links) {
		List<IWorkItemHandle> result = new ArrayList<IWorkItemHandle>();
		for (ILink link : links) {
			IReference ref = link.getTargetRef();
			if (ref.isItemReference()) {
				IItemReference ir = (IItemReference) ref;
				IItemHandle handle = ir.getReferencedItem();
				if (handle instanceof IWorkItemHandle) {
					result.add((IWorkItemHandle)handle);
				}
			}
        }
        return result.toArray(new IWorkItemHandle[result.size()]);
    }

    /**
     * Converts the list to an array for the array overload, but does not return the list of
     * created links.
     */
    public static void createLink(LinkProvider linkProvider,
            IURIReference revisionReference, List<IWorkItemHandle> workItems,
            IProgressMonitor monitor) throws TeamRepositoryException {
        createLink(
                linkProvider,
                revisionReference,
                workItems.toArray(new IWorkItemHandle[workItems.size()]),
                monitor);
    }
}
