package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.helper.ItemHelper;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.ILinkFactory;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.common.service.ILinkService;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.IItem;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.service.IContentService;
import com.ibm.team.repository.service.IRepositoryItemService;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.List;
import java.util.Map;

/**
 * Publishes work items to a Build Result.
 */
public class WorkItemPublisher {

	/**
	 * Publishes work items touched by the specified change sets to the Build
	 * Result by creating links between the work items and the Build Result,
	 * and marks them fixed in the build.
	 * 
	 * @param buildResult
	 *            the build result to publish to
	 * @param buildId
	 *            the build id used in the link comment
	 * @param changeSetHandles
	 *            array of handles for the change sets
	 * @param repositoryItemService
	 * @param contentService
	 * @param internalTeamBuildService
	 * @param linkService
	 * @return the list of work item handles associated to the change sets.
	 * @throws TeamRepositoryException
	 */
	public IWorkItemHandle[] publish(IBuildResultHandle buildResult,
			String buildId, IChangeSetHandle[] changeSetHandles,
			IRepositoryItemService repositoryItemService,
			IContentService contentService,
			IInternalTeamBuildService internalTeamBuildService,
			ILinkService linkService) throws TeamRepositoryException,
			IOException {
		IWorkItemHandle[] workItemHandles = null;

		{// change set
			workItemHandles = getWorkItemHandles(changeSetHandles, linkService);
		}
		publish(buildResult, buildId, workItemHandles, repositoryItemService,
				contentService, internalTeamBuildService, linkService);
		return workItemHandles;
	}

	/**
	 * Publishes work items to the Build Result by creating links between the
	 * work items and the Build Result. In addition marks the work items as
	 * fixed in the build.
	 * 
	 * @param buildResult
	 *            the build result to publish to
	 * @param buildId
	 *            the build id used in the link comment
	 * @param workItemHandles
	 *            the work items
	 * @param repositoryItemService
	 * @param contentService
	 * @param internalTeamBuildService
	 * @param linkService
	 * @throws TeamRepositoryException
	 */
	public void publish(IBuildResultHandle buildResult, String buildId,
			IWorkItemHandle[] workItemHandles,
			IRepositoryItemService repositoryItemService,
			IContentService contentService,
			IInternalTeamBuildService internalTeamBuildService,
			ILinkService linkService) throws TeamRepositoryException,
			IOException {

		// This runs before tagging because the returned build result supplies the label used in
		// each new link's source comment.
		IBuildResult result = WorkItemHelper.setFixedInBuild(contentService,
				internalTeamBuildService, buildResult, workItemHandles);
		tagWorkItems(workItemHandles, result,buildId,
				repositoryItemService, linkService);
	}

	private IWorkItemHandle[] getWorkItemHandles(
			IChangeSetHandle[] changeSetHandles, ILinkService linkService)
			throws TeamRepositoryException {
		// get Work Items linked to the Change Sets
		Hashtable<String, IWorkItemHandle> workItemHandles = new Hashtable<String, IWorkItemHandle>();
		// When the change-set link type is not registered, no links are read and an empty array is
		// returned. publish still passes that empty array on to mark fixed-in-build and tag.
		if (isLinkTypeRegistered()) {
			// A null change-set array fails here, but only when the link type is registered.
			for (int i = 0; i < changeSetHandles.length; i++) {
				IChangeSetHandle changeSetHandle = changeSetHandles[i];
				IReference source = IReferenceFactory.INSTANCE
						.createReferenceToItem(changeSetHandle, "", "");
				ILink[] links = linkService.findAuditableLinksBySource(source);
				for (ILink link : links) {
					IReference targetRef = link.getTargetRef();
					if (targetRef.isItemReference()
							&& ((IItemReference) targetRef).getReferencedItem() instanceof IWorkItemHandle) {
						IWorkItemHandle workItemHandle = (IWorkItemHandle) ((IItemReference) targetRef)
								.getReferencedItem();
						workItemHandles.put(workItemHandle.getItemId()
								.getUuidValue(), workItemHandle);
					}
				}
			}
		}		
		// Keying by the UUID string means a work item linked from several change sets is returned
		// only once; the order of the array follows no defined sequence.
		return workItemHandles.values().toArray(new IWorkItemHandle[workItemHandles.size()]);
	}

	/**
	 * Subclasses may override this to decide whether change-set links are searched.
	 */
	protected boolean isLinkTypeRegistered() {
		return ILinkTypeRegistry.INSTANCE
				.isRegistered("com.ibm.team.filesystem.workitems.change_set");
	}

	private void tagWorkItems(IWorkItemHandle[] workItemHandles,
			IBuildResult buildResult, String buildId, 
			IRepositoryItemService repositoryItemService, ILinkService linkService)
			throws TeamRepositoryException  {
		// get list of work items that are not already linked to this build
		List<IWorkItemHandle> unlinkedWorkItems = findUnlinkedWorkItems(
				workItemHandles, buildResult, linkService);
		// Returning here skips the fetch and the save when every work item is already linked.
		if (unlinkedWorkItems.size() == 0) {
			return;
		}

		IWorkItemHandle[] unlinkedWorkItemsArray = new IWorkItemHandle[unlinkedWorkItems
				.size()];
		unlinkedWorkItems.toArray(unlinkedWorkItemsArray);
		List<ILink> links = new ArrayList<ILink>();
		// The full state is fetched because the target comment needs the work item's text, not
		// just its handle. Each fetched item is cast to IWorkItem, so every handle passed in must
		// be a work item.
		IItem[] workItems = repositoryItemService.fetchItems(
				unlinkedWorkItemsArray, IRepositoryItemService.COMPLETE);
		for (IItem item : workItems) {
			IWorkItem workItem = (IWorkItem) item;
			links.add(createLink(workItem, buildResult,buildId));
		}
		if (links.size() > 0) {
			ILink[] linkArray = new ILink[links.size()];
			links.toArray(linkArray);
			linkService.saveAuditableLinks(linkArray);
		}
	}

	/**
	 * Returns the given work items minus those already appearing as the source of an
	 * includedWorkItems link whose target is this build result. Handles with the same item id
	 * collapse to one entry.
	 */
	private List<IWorkItemHandle> findUnlinkedWorkItems(
			IWorkItemHandle[] workItemHandles, IBuildResult buildResult,
			ILinkService linkService) throws TeamRepositoryException {
		IItemReference itemReference = IReferenceFactory.INSTANCE
				.createReferenceToItem(buildResult);
		ILink[] links = linkService.findAuditableLinksByNamesByTarget(
				new String[] { "com.ibm.team.build.linktype.includedWorkItems" },
				itemReference);
		Map<UUID, IWorkItemHandle> unlinked = new HashMap<UUID, IWorkItemHandle>();
		for (int i = 0; i < workItemHandles.length; i++) {
			unlinked.put(workItemHandles[i].getItemId(), workItemHandles[i]);
		}
		for (ILink link : links) {
			IReference reference = link.getSourceRef();
			if (reference.isItemReference()
					&& ((IItemReference) reference).getReferencedItem() != null) {
				unlinked.remove(((IItemReference) reference)
						.getReferencedItem().getItemId());
			}
		}
		return new ArrayList<IWorkItemHandle>(unlinked.values());
	}

	private ILink createLink(IWorkItem workItem, IBuildResult result,String buildId)
			throws TeamRepositoryException {
		// This helper type is what the length checks below use to find the limit for the Reference
		// comment attribute.
		IHelperType helperType = IHelperType.IRegistry.INSTANCE.getHelperType(
				LinksPackage.eINSTANCE.getReference().getName(),
				"com.ibm.team.links");
		// source comment is the build id followed by the build label
		String sourceComment = ItemHelper.validateStringAttributeLength(buildId +" "+
				result.getLabel(), helperType, LinksPackage.eINSTANCE
				.getReference_Comment().getName());
		IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(
				result, sourceComment);

		String targetComment = ItemHelper.validateStringAttributeLength(
				WorkItemTextUtilities.getWorkItemText(workItem), helperType,
				LinksPackage.eINSTANCE.getReference_Comment().getName());
		IReference target = IReferenceFactory.INSTANCE.createReferenceToItem(
				workItem, targetComment);
		return ILinkFactory.INSTANCE
				.createLink("com.ibm.team.build.linktype.includedWorkItems",
						source, target);
	}
}
