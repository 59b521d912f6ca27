package com.ibm.team.enterprise.internal.build.preprocess.service.utils;

import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.common.helper.ItemHelper;
import com.ibm.team.build.internal.service.IInternalTeamBuildService;
import com.ibm.team.enterprise.services.common.utils.Utils;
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
import com.ibm.team.repository.common.IItemHandle;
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
 * Publishes the work item actions to the build result.
 * 
 */
public class WorkItemPublisher {
	
	/**
	 * Publishes the changeset work items
	 * 
	 * @param buildResult the build result
	 * @param buildId the build Id
	 * @param changeSetHandles an array of IChangeSetHandle - the changesets to publish to the BuildResult
	 * @param repositoryItemService the repository item service
	 * @param contentService the content service
	 * @param buildService the build service
	 * @param linkService the link service
	 * @return the array of work items
	 * @throws TeamRepositoryException
	 * @throws IOException 
	 */
	public IWorkItemHandle[] publish(IBuildResultHandle buildResult, String buildId, IChangeSetHandle[] changeSetHandles,
			IRepositoryItemService repositoryItemService, IContentService contentService, IInternalTeamBuildService buildService, ILinkService linkService)
			throws TeamRepositoryException, IOException {
		IWorkItemHandle[] workItemHandles = null;

		// Duplicate work items across change sets are collapsed, so each work item is published
		// once per call.
		workItemHandles = getWorkItemHandles(changeSetHandles, linkService);
		publish(buildResult, buildId, workItemHandles, repositoryItemService, contentService, buildService, linkService);
		
		return workItemHandles;
	}
	
	/**
	 * Adds a Work Item link from the buildResult to each workItem contained in the workItemHandles array.
	 * 
	 * @param buildResult the build result
	 * @param buildId the build Id
	 * @param workItemHandles the work items
	 * @param repositoryItemService the repository item service
	 * @param contentService the content service
	 * @param buildService the build service
	 * @param linkService the link service
	 * @throws TeamRepositoryException 
	 * @throws IOException 
	 */
	public void publish(IBuildResultHandle buildResult, String buildId, IWorkItemHandle[] workItemHandles, 
			IRepositoryItemService repositoryItemService, IContentService contentService, IInternalTeamBuildService buildService, ILinkService linkService) 
			throws TeamRepositoryException, IOException {
		// Fixed-in-build is set first; its returned IBuildResult supplies the label that
		// tagWorkItems writes into each link's text.
		IBuildResult result = WorkItemHelper.setFixedInBuild(contentService, buildService, buildResult, workItemHandles);
		tagWorkItems(workItemHandles, result, buildId, repositoryItemService, linkService);
	}


	/**
	 * Gets the work item handles from the list of change set handles
	 * @param changeSetHandles an array of IChangeSetHandle - the changesets to publish to the BuildResult
	 * @param linkService the link service
	 * @return the array of work items
	 * @throws TeamRepositoryException
	 */
	private IWorkItemHandle[] getWorkItemHandles(IChangeSetHandle[] changeSetHandles, ILinkService linkService)
			throws TeamRepositoryException {
		
		// Keyed by the work item's UUID string, so a work item linked from several change sets is
		// kept once. Hashtable order is unspecified, so the returned array does not follow change
		// set order.
		Hashtable<String, IWorkItemHandle> workItemHandles = new Hashtable<String, IWorkItemHandle>();
		// When the change set link type is not registered, no links are read and an empty array is
		// returned.
		if (isLinkTypeRegistered()) {
			for (int i = 0; i < changeSetHandles.length; i++) {
				IChangeSetHandle changeSetHandle = (IChangeSetHandle) changeSetHandles[i];
				// The change set reference only serves as the source key for the link lookup.
				IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(changeSetHandle, "", "");
				ILink[] links = linkService.findAuditableLinksBySource(source);
				for (ILink link : links) {
					IReference targetRef = link.getTargetRef();
					// Only item references pointing at work items are kept; any other link target
					// is skipped.
					if (targetRef.isItemReference() && ((IItemReference)targetRef).getReferencedItem() instanceof IWorkItemHandle) {
						IWorkItemHandle workItemHandle = (IWorkItemHandle) ((IItemReference)targetRef).getReferencedItem();							
						workItemHandles.put(workItemHandle.getItemId().getUuidValue(), workItemHandle);
					}
				}
			}
		}
		return workItemHandles.values().toArray(new IWorkItemHandle[workItemHandles.size()]);
	}
	
	/**
	 * Return true if the com.ibm.team.filesystem.workitems.change_set link type is registered
	 * @return true if the com.ibm.team.filesystem.workitems.change_set link type is registered
	 */
	protected boolean isLinkTypeRegistered() {
		return ILinkTypeRegistry.INSTANCE
				.isRegistered("com.ibm.team.filesystem.workitems.change_set");
	}
	
	/**
	 * Tag the work items with the BuildResult
	 * 
	 * @param workItemHandles the work items to tag
	 * @param buildResult the buildResult
	 * @param buildId the build Id
	 * @param repositoryItemService the repository item service
	 * @param linkService the link service
	 * @throws TeamRepositoryException
	 */
	private void tagWorkItems(IWorkItemHandle[] workItemHandles, IBuildResult buildResult, String buildId, IRepositoryItemService repositoryItemService, ILinkService linkService)
			throws TeamRepositoryException {
		// Work items already linked to this build result are filtered out, so repeating publish
		// for the same result adds no duplicate links.
		List<IWorkItemHandle> unlinkedWorkItems = findUnlinkedWorkItems(workItemHandles, buildResult, linkService);
		// Nothing is fetched or saved when every work item is already linked or the input is
		// empty.
		if (unlinkedWorkItems.size() == 0)
			return;
		
		IWorkItemHandle unlinkedWorkItemsArray[] = new IWorkItemHandle[unlinkedWorkItems.size()];
		unlinkedWorkItems.toArray(unlinkedWorkItemsArray);
		List<ILink> links = new ArrayList<ILink>();
		// Complete work items are fetched because createLink needs the work item text for the link
		// comment.
		IItem[] workItems = Utils.getItemsFromRepository(
				repositoryItemService, (IItemHandle[]) unlinkedWorkItemsArray,
				IRepositoryItemService.COMPLETE);
		for (IItem item : workItems) {
			IWorkItem workItem = (IWorkItem) item;
			links.add(createLink(workItem, buildResult, buildId));
		}
		if (links.size() > 0) {
			ILink l[] = new ILink[links.size()];
			links.toArray(l);
			// All new links are saved in a single call.
			linkService.saveAuditableLinks(l);
		}
	}

	/**
	 * Returns the unlinked work items
	 * @param workItemHandles the workItems attached to this buildResult
	 * @param buildResult the build result
	 * @param linkService the link service
	 * @return the unlinked work items
	 * @throws TeamRepositoryException
	 */
	private List<IWorkItemHandle> findUnlinkedWorkItems(IWorkItemHandle[] workItemHandles, IBuildResult buildResult, ILinkService linkService) throws TeamRepositoryException {
		IItemReference itemReference = IReferenceFactory.INSTANCE.createReferenceToItem(buildResult);
		// Existing includedWorkItems links whose target is this build result.
		ILink[] links = linkService.findAuditableLinksByNamesByTarget(new String[] {"com.ibm.team.build.linktype.includedWorkItems"} , itemReference);
		// Keyed by item id, so duplicate handles in the input collapse to one entry.
		Map<UUID, IWorkItemHandle> unlinked = new HashMap<UUID, IWorkItemHandle>();
		for (int i=0; i<workItemHandles.length; i++) {
			unlinked.put(workItemHandles[i].getItemId(), workItemHandles[i]);
		}
		for (ILink link : links) {
			IReference reference = link.getSourceRef();
			if (reference.isItemReference()) {
				// References with no referenced item are ignored instead of removed.
				if (((IItemReference)reference).getReferencedItem() != null)
					unlinked.remove(((IItemReference)reference).getReferencedItem().getItemId());
			}
		}
		return new ArrayList<IWorkItemHandle>(unlinked.values());
	}
	
	/**
	 * Creates the link between the workItem and the buildResult
	 * @param workItem the workItem
	 * @param buildResult the buildResult
	 * @param buildId the build Id
	 * @return the link
	 * @throws TeamRepositoryException 
	 */
    private ILink createLink(IWorkItem workItem, IBuildResult buildResult, String buildId) throws TeamRepositoryException {
    	// The helper type is used to check text against the length limit of the Reference comment
    	// attribute.
    	IHelperType helperType = IHelperType.IRegistry.INSTANCE.getHelperType(LinksPackage.eINSTANCE.getReference().getName(), "com.ibm.team.links");
        // String.valueOf turns a null buildId into the text "null" instead of throwing. For
        // example, buildId "20" and label "L1" give "20 L1".
        StringBuilder textBuilder = new StringBuilder(String.valueOf(buildId));
        textBuilder.append(" ").append(buildResult.getLabel()); //$NON-NLS-1$
        String text = ItemHelper.validateStringAttributeLength(textBuilder.toString(),
                helperType, LinksPackage.eINSTANCE.getReference_Comment().getName());
        IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(buildResult, text);
        String comment = ItemHelper.validateStringAttributeLength(WorkItemTextUtilities.getWorkItemText(workItem),
        			helperType, LinksPackage.eINSTANCE.getReference_Comment().getName());
        IReference target = IReferenceFactory.INSTANCE.createReferenceToItem(workItem, comment);
        // The build result is the link source and the work item is the target.
        ILink link = ILinkFactory.INSTANCE.createLink("com.ibm.team.build.linktype.includedWorkItems",
                source, target);
       return link;
    }
}
