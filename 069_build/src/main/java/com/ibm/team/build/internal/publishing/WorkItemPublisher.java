package com.ibm.team.build.internal.publishing;

import com.ibm.team.build.common.TeamBuildException;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.client.workitem.WorkItemHelper;
import com.ibm.team.build.internal.common.ChangeSetInfo;
import com.ibm.team.build.internal.common.helper.ItemHelper;
import com.ibm.team.build.internal.publishing.workitem.WorkItemPublishStatus;
import com.ibm.team.build.publishing.workitem.FileTypes;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.IItemReference;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.ILinkQueryPage;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.ILinkFactory;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.scm.common.IChangeSetHandle;
import com.ibm.team.scm.common.links.ChangeSetLinks;
import com.ibm.team.scm.common.providers.ProviderFactory;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;

import java.io.BufferedReader;
import java.io.File;
import java.io.FileReader;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Hashtable;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.NullProgressMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Manage the publishing of work items for a build. The client can provide any number of
 * changesets (from source control) and/or work item ids and the publisher will tag each
 * if it is not already tagged as included in a build and then tag it now by creating a
 * link from it to the build result item. Work items are just published once they have
 * been linked to the build result and the same work item cannot be added more than
 * once.
 */
public class WorkItemPublisher {
	/**
	 * Publishes work item ids or a set of change sets for the build. This method can be
	 * used to extract work items from one or more change sets or to supply a set of work
	 * items themselves.
	 * 
	 * @param buildResult the build result on which add the contributions.
	 * @param inputFilePath the file containing the list of work items or a change set handle.
	 * @param teamRepository a teamRepository connection.
	 * @param inputFileType the type of input file.
	 * @return the status of the work items published
	 * @throws TeamRepositoryException if there was a problem storing the build results.
	 */
	public WorkItemPublishStatus publish(IBuildResultHandle buildResult, String inputFilePath, ITeamRepository teamRepository, FileTypes inputFileType) throws TeamRepositoryException {
		try { 
			// A null file type is treated the same as change set input.
			if ((inputFileType == null) || (inputFileType.equals(FileTypes.CHANGESET))){
				IChangeSetHandle[] changeSetHandles = getChangeSetHandles(inputFilePath);
				return new WorkItemPublishStatus(publish(buildResult, changeSetHandles, teamRepository));
			}
			else {
				// For an id file the returned status keeps both the handles found and the number
				// of ids read, so callers can tell how many ids did not resolve.
				WorkItemPublishStatus status = getWorkItemHandles(inputFilePath, teamRepository);
				publish(buildResult, status.getWorkItemHandles(), teamRepository);
				return status;
			}
		}
		catch (IOException e) {
			// Read failures of the input file reach callers as TeamRepositoryException.
			throw new TeamRepositoryException(e);
		}
	}
	
	/**
	 * May be used by clients to publish work items for one or more change sets. Work
	 * items will be extracted from the change set links. 
	 * 
	 * @param buildResult the build result on which add the contributions.
	 * @param changeSetHandles the change sets from which to find work items.
	 * @param teamRepository a team repository connection.
	 * @return an array of work item handles which were published.
	 * @throws TeamRepositoryException if there was a problem storing the build results.
	 */
	public IWorkItemHandle[] publish(IBuildResultHandle buildResult, IChangeSetHandle[] changeSetHandles, ITeamRepository teamRepository) throws TeamRepositoryException {
		IWorkItemHandle[] workItemHandles = null;
		workItemHandles = getWorkItemHandles(changeSetHandles, teamRepository);
		publish(buildResult, workItemHandles, teamRepository);
		return workItemHandles;
	}

	/**
	 * May be used by clients to publish a set of work items.
	 * 
	 * @param buildResult the build result on which add the contributions.
	 * @param workItemHandles an array of work item handles to publish.
	 * @param teamRepository a team repository connection.
	 * @throws TeamRepositoryException if there was a problem storing the build results.
	 */
	public void publish(IBuildResultHandle buildResult, IWorkItemHandle[]workItemHandles, ITeamRepository teamRepository) throws TeamRepositoryException {
		// The fixed-in-build update runs first, and the build result it returns is the one used
		// for tagging.
		IBuildResult result = WorkItemHelper.setFixedInBuild(teamRepository, buildResult, workItemHandles);
		tagWorkItems(workItemHandles, result, teamRepository);
	}
	
	private IWorkItemHandle[] getWorkItemHandles(IChangeSetHandle[] changeSetHandles, ITeamRepository teamRepository) throws TeamRepositoryException {
		// Keyed by UUID value, so a work item linked from several change sets is returned only
		// once.
		Hashtable workItemHandles = new Hashtable();
		// When the link type is not registered, no change set is queried and an empty array is
		// returned.
		if (isLinkTypeRegistered()) {
			for (int i = 0; i < changeSetHandles.length; i++) {
				IChangeSetHandle changeSetHandle = changeSetHandles[i];
				List<ILink> links = ChangeSetLinks.findLinks((ProviderFactory) teamRepository.getClientLibrary(ProviderFactory.class),
						changeSetHandle, new String[]{"com.ibm.team.filesystem.workitems.change_set"}, new NullProgressMonitor()); //$NON-NLS-1$
				for (ILink link : links) {
					final IReference targetRef = link.getTargetRef();
					// Only link targets that reference a work item handle are kept; other
					// references are ignored.
					if (targetRef.isItemReference() && (((IItemReference) targetRef).getReferencedItem() instanceof IWorkItemHandle)) {
						IWorkItemHandle workItemHandle = (IWorkItemHandle)((IItemReference)targetRef).getReferencedItem();
						workItemHandles.put(workItemHandle.getItemId().getUuidValue(), workItemHandle);
					}
				}
			}
		}
		// Return all of the work item handles
		return (IWorkItemHandle[]) workItemHandles.values().toArray(new IWorkItemHandle[workItemHandles.size()]);
	}
	
	protected boolean isLinkTypeRegistered() {
		return ILinkTypeRegistry.INSTANCE.isRegistered("com.ibm.team.filesystem.workitems.change_set"); //$NON-NLS-1$
	}
	
	/**
	 * Tag the work items so they can we access as all work items in a build.
	 */
	private void tagWorkItems(IWorkItemHandle[] workItemHandles, IBuildResult buildResult, ITeamRepository teamRepository) throws TeamRepositoryException {
		ILinkManager linkManager = (ILinkManager) teamRepository.getClientLibrary(ILinkManager.class);
		// Links are only created for the work items this returns, not for every handle passed in.
		List unlinkedWorkItems = findUnlinkedWorkItems(workItemHandles, buildResult, linkManager);
		List links = new ArrayList();
		// The fetched items are read by index alongside unlinkedWorkItems, so the two lists must
		// stay in the same order.
		List workItems = teamRepository.itemManager().fetchCompleteItems(unlinkedWorkItems, 1, null);
		for (int i = 0; i < unlinkedWorkItems.size(); i++) {
			IWorkItemHandle workItemHandle = (IWorkItemHandle) unlinkedWorkItems.get(i);
			IWorkItem workItem = (IWorkItem) workItems.get(i);
			links.add(createLink(teamRepository, workItemHandle, workItem, buildResult));
		}

		// All links are saved in one call, even when the list is empty.
		linkManager.saveLinks(links, null);
	}
	
	/**
	 * Find the work items that are not linked yet to this build.
	 */
	private List findUnlinkedWorkItems(IWorkItemHandle[] workItemHandles, IBuildResult buildResult, ILinkManager linkManager) throws TeamRepositoryException {
		ILinkQueryPage results = linkManager.findLinksByTarget("com.ibm.team.build.linktype.includedWorkItems", //$NON-NLS-1$
				IReferenceFactory.INSTANCE.createReferenceToItem(buildResult), null);
		ILinkCollection linkCollection = results.getAllLinksFromHereOn();
		Map unlinked = new HashMap();
		for (int i = 0; i < workItemHandles.length; i++) {
			// Keyed by item id, so duplicate handles in the input collapse to one entry.
			unlinked.put(workItemHandles[i].getItemId(), workItemHandles[i]);
		}
		
		Iterator iter = linkCollection.iterator();
		while (iter.hasNext()) {
            final IReference reference = ((ILink) iter.next()).getSourceRef();
			// Source references without a referenced item are skipped, not removed.
			if (reference.isItemReference() && (((IItemReference)reference).getReferencedItem() != null)) {
				unlinked.remove(((IItemReference) reference).getReferencedItem().getItemId());
			}
		}
		return new ArrayList(unlinked.values());
	}
	
	private ILink createLink(ITeamRepository teamRepository, IWorkItemHandle workItemHandle, IWorkItem workItem, IBuildResult result) throws TeamRepositoryException {
		IBuildDefinition definition = (IBuildDefinition) teamRepository.itemManager().fetchCompleteItem(result.getBuildDefinition(), 0, null);
		IHelperType helperType = IHelperType.IRegistry.INSTANCE.getHelperType(LinksPackage.eINSTANCE.getReference().getName(), "com.ibm.team.links"); //$NON-NLS-1$
		// The source comment is the definition id and the build label joined by a space, for
		// example "ci" and "I42" give "ci I42", fitted to the length limit of the reference
		// comment attribute.
		String sourceComment = ItemHelper.validateStringAttributeLength(
				definition.getId() + " " + result.getLabel(), helperType, //$NON-NLS-1$
				LinksPackage.eINSTANCE.getReference_Comment().getName());
		IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(result, sourceComment);
		IReference target;
		// When no complete item was fetched for this handle, the target reference is created
		// without a comment.
		if (workItem == null) {
			target = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle);
		} else {
			// Populate the comment on the work item target link with the work item text.
			String targetComment = ItemHelper.validateStringAttributeLength(
					WorkItemTextUtilities.getWorkItemText(workItem), helperType,
					LinksPackage.eINSTANCE.getReference_Comment().getName());
			target = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle, targetComment);
		}
		return ILinkFactory.INSTANCE.createLink("com.ibm.team.build.linktype.includedWorkItems", source, target); //$NON-NLS-1$
	}
	
	private WorkItemPublishStatus getWorkItemHandles(String inputFilePath, ITeamRepository teamRepository) throws TeamBuildException, TeamRepositoryException, IOException {
		List workItemIds = new ArrayList();
		BufferedReader reader = new BufferedReader(new FileReader(inputFilePath));
		try {
			// Each line is trimmed, so " 123 " is read as 123; blank lines are skipped.
			for(String workItemId = reader.readLine(); workItemId != null; workItemId = reader.readLine()) {
				workItemId = workItemId.trim();
				// skip empty lines
				try {
					if (! workItemId.equals("")) { //$NON-NLS-1$
						workItemIds.add(Integer.valueOf(workItemId));
					}
				}
				catch(NumberFormatException e) {
					// One non-integer line aborts the whole read with an error naming the value
					// and the file, before any work item is published.
					throw new TeamBuildException(
						NLS.bind(PublishingMessages.WorkItemPublisher_BAD_WORKITEM_ID,workItemId, inputFilePath), e);
				}
			}
		} finally {
			// The reader is closed even when a bad id throws.
			reader.close();
		}
		IWorkItemHandle[] foundWorkItems = getWorkItemHandles(workItemIds, teamRepository);
		// The count is of ids read, including ones not found and repeated ids.
		return new WorkItemPublishStatus(foundWorkItems, workItemIds.size());
	}
	
 	private static final IWorkItemHandle[] EMPTY_WORKITEM_ARRAY =  new IWorkItemHandle[0];
	private IWorkItemHandle[] getWorkItemHandles(List<Integer> workItemIds, ITeamRepository teamRepository) throws TeamRepositoryException {
		// An empty id list returns the shared empty array without contacting the repository.
		if (workItemIds.size() == 0) {
			return EMPTY_WORKITEM_ARRAY;
		}
		IWorkItemClient workItemClient = (IWorkItemClient) teamRepository.getClientLibrary(IWorkItemClient.class);
		List<IWorkItemHandle> handles = workItemClient.findWorkItemsById(workItemIds, null);
		return handles.toArray(new IWorkItemHandle[handles.size()]);
	}

	private IChangeSetHandle[] getChangeSetHandles(String changeSetFilePath) throws IOException, TeamRepositoryException {
		ChangeSetInfo changeSetInfo = new ChangeSetInfo(new File(changeSetFilePath));
		IChangeSetHandle[] changeSetHandles = changeSetInfo.getChangeSets();
		return changeSetHandles;
	}
}
