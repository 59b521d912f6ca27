package com.ibm.team.build.internal.client.workitem;

import com.ibm.team.build.client.ClientFactory;
import com.ibm.team.build.client.ITeamBuildClient;
import com.ibm.team.build.common.BuildItemFactory;
import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildDefinitionHandle;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultContribution;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.common.model.query.IBaseBuildResultQueryModel;
import com.ibm.team.build.internal.client.ITeamBuildRecordClient;
import com.ibm.team.build.internal.client.iterator.ItemQueryIterator;
import com.ibm.team.build.internal.client.util.ContentUtil;
import com.ibm.team.build.internal.common.helper.ItemHelper;
import com.ibm.team.build.internal.common.helper.ValidationHelper;
import com.ibm.team.build.internal.common.model.dto.IBuildResultRecord;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.ILinkCollection;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IContent;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.repository.common.query.IItemQuery;
import com.ibm.team.workitem.client.IWorkItemClient;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.workflow.IWorkflowInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.eclipse.core.runtime.IProgressMonitor;
import org.eclipse.core.runtime.SubMonitor;
import org.eclipse.osgi.util.NLS;

/**
 * Helper methods related to work items
 *
 */
public class WorkItemHelper {
    
    /**
     * Joins the work item UUID strings into one stored content and splits them apart again when
     * reading. setFixedInBuild and getFixedInBuild must use the same character, or data already
     * saved reads back as wrong strings. For example, [uuidA, uuidB, uuidC] is stored as
     * "uuidA\nuuidB\nuuidC" and read back as three handles.
     */
    private static final char EXTENDED_DATA_DELIMITER = (char)'\n'; 
    
    static {
        new WorkItemHelper();
    }

    /**
     * Static methods only. The private constructor prevents outside instantiation.
     */
    private WorkItemHelper() {
        // no-op
    }
    
    /**
     * Sets the work items that are fixed as part of this build result.  This is recorded as a contribution
     * on the build result.
     * 
     * @param repository the repository to set the fixed work items in
     * @param buildResultHandle the handle associated with the build result to set the fixed work items for
     * @param workItems the work items that are fixed as part of this build result
     * 
     * @return the build result with the extended contribution for the fixed work items
     */
    public static IBuildResult setFixedInBuild(ITeamRepository repository, IBuildResultHandle buildResultHandle, IWorkItemHandle[] workItems) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("teamRepository", repository); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNull("workItemHandles", workItems); //$NON-NLS-1$
        // Rejects null elements before their ids are read below.
        ValidationHelper.validateNotNullElements("workItemHandles", workItems); //$NON-NLS-1$
        
        // Only the item UUID of each handle is stored, so state ids are not kept.
        String[] workItemsStrings = new String[workItems.length];
        for(int i = 0; i<workItems.length; i++) {
            workItemsStrings[i] = workItems[i].getItemId().getUuidValue();
        }
        
        IBuildResultContribution contrib = BuildItemFactory.createBuildResultContribution();
        // The type id written here must equal the one getFixedInBuild queries; a mismatch makes
        // saved fixes invisible to readers.
        contrib.setExtendedContributionTypeId("fixedWorkItems"); //$NON-NLS-1$
        contrib.setExtendedContributionData(ContentUtil.stringArrayToContent(repository, workItemsStrings, EXTENDED_DATA_DELIMITER));
        
        ITeamBuildClient client = ClientFactory.getTeamBuildClient(repository);
        // Returns the build result with all properties, including the new contribution.
        return client.addBuildResultContribution(buildResultHandle, contrib, IBuildResult.PROPERTIES_COMPLETE, null);
    }
    
    /**
     * Get the work items that are fixed as part of this build result.  This information is recorded as a contribution
     * to the build result.
     * 
     * @param repository the repository to get the fixed work items for
     * @param buildResultHandle the handle associated with the build result to get the fixed work items for
     * @param monitor a progress monitor
     * 
     * @return the work item handles for the work items recorded as being fixed as part of this build result, or an
     *         empty array if no work items are recorded
     */
    public static IWorkItemHandle[] getFixedInBuild(ITeamRepository repository, IBuildResultHandle buildResultHandle, IProgressMonitor monitor) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("teamRepository", repository); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$

        List workItemHandles = new ArrayList();
        
        // Two units: one for fetching the contributions and one for reading their contents.
        SubMonitor progress = SubMonitor.convert(monitor, 2);
        
        ITeamBuildClient client = ClientFactory.getTeamBuildClient(repository);
        IBuildResultContribution[] allContributions = client.getBuildResultContributions(buildResultHandle, "fixedWorkItems", progress.newChild(1)); //$NON-NLS-1$
        // The first unit was spent fetching contributions, so the remaining unit is split evenly
        // across them. For example, with 4 contributions each content read reports a quarter of
        // the second half. Contributions with null content never claim their share.
        progress.setWorkRemaining(allContributions.length);
        
        for(IBuildResultContribution contribution : allContributions) {
            IContent content = contribution.getExtendedContributionData();
            if (content != null) {
                String[] workItemHandleStrings = ContentUtil.contentToStringArray(repository, content, EXTENDED_DATA_DELIMITER, progress.newChild(1));
                for(int i = 0; i<workItemHandleStrings.length; i++) {
                    // Each setFixedInBuild call adds its own contribution, so results from all
                    // contributions are concatenated in order and duplicates are kept. Handles
                    // carry only the item id, with no state.
                    workItemHandles.add(IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemHandleStrings[i]), null));
                }
            }
        }
        
        // Empty when the result has no fixedWorkItems contributions.
        return (IWorkItemHandle[]) workItemHandles.toArray(new IWorkItemHandle[workItemHandles.size()]);
    }
    
    /**
     * Gets the work items that are included in a build result, based on the work items that are
     * linked with the included work items link type.
     * 
     * @param repository the repository to get the work items for
     * @param buildResultHandle the handle associated with the build result to get the work items for
     * @param progressMonitor a progress monitor
     * 
     * @return the work item handles for the work items included in the build result, or an
     *         empty array if no work items are recorded
     */
    public static IWorkItemHandle[] getIncludedWorkItems(ITeamRepository repository, IBuildResultHandle buildResultHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        String buildLinkType = "com.ibm.team.build.linktype.includedWorkItems"; //$NON-NLS-1$
        return getLinkedWorkItems(repository, buildResultHandle, buildLinkType, progressMonitor);
    }
    
    /**
     * Gets the work items that are reported in a build result, based on the work items that are
     * linked with the reported work items link type.
     * 
     * @param repository the repository to get the work items for
     * @param buildResultHandle the handle associated with the build result to get the work items for
     * @param progressMonitor a progress monitor
     * 
     * @return the work item handles for the work items reported on the build result, or an
     *         empty array if no work items are recorded
     */
    public static IWorkItemHandle[] getReportedWorkItems(ITeamRepository repository, IBuildResultHandle buildResultHandle, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        String buildLinkType = "com.ibm.team.build.linktype.reportedWorkItems"; //$NON-NLS-1$
        return getLinkedWorkItems(repository, buildResultHandle, buildLinkType, progressMonitor);
    }
    
    /**
     * Gets the work items that inluded/reported in a build result, based on the work items that are
     * linked with the given link type.
     * 
     * @param repository the repository to get the work items for
     * @param buildResultHandle the handle associated with the build result to get the work items for
     * @param buildLinkType the link type to look for
     * @param progressMonitor a progress monitor
     * 
     * @return the work item handles for the work items linked to the build result, or an
     *         empty array if no work items are recorded
     */
    public static IWorkItemHandle[] getLinkedWorkItems(ITeamRepository repository, IBuildResultHandle buildResultHandle, String buildLinkType, IProgressMonitor progressMonitor) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("teamRepository", repository); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildLinkType", buildLinkType); //$NON-NLS-1$
        
        List<IWorkItemHandle> workItems = new ArrayList<IWorkItemHandle>();

        ILinkManager linkManager = (ILinkManager) repository.getClientLibrary(ILinkManager.class);
        IReference source = linkManager.referenceFactory().createReferenceToItem(buildResultHandle);
        ILinkCollection references = linkManager.findLinksBySource(buildLinkType, source, progressMonitor).getAllLinksFromHereOn();
        for (Object o : references) {
            ILink link = (ILink) o;
            // Targets whose reference does not resolve are left out, so the array can be shorter
            // than the link count.
            IWorkItemHandle target = (IWorkItemHandle)link.getTargetRef().resolve();
            if (target != null) {
                workItems.add(target);
            }
        }
        return workItems.toArray(new IWorkItemHandle[workItems.size()]);
    }
    
    /**
     * Gets the work items that have been reported as part of this build definition that are not yet resolved. 
     * 
     * @param teamRepository the team repository context
     * @param buildDefinition the build definition to get the unresolved work items for
     * @param monitor a progress monitor
     * @return the handles of the reported work items that are not resolved
     */
    public static IWorkItemHandle[] getUnresolvedWorkItems(ITeamRepository teamRepository, IBuildDefinitionHandle buildDefinition, IProgressMonitor monitor) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildDefinition", buildDefinition); //$NON-NLS-1$
        
        ITeamBuildClient teamBuildRecordClient = (ITeamBuildClient) teamRepository.getClientLibrary(ITeamBuildClient.class);
        IBaseBuildResultQueryModel.IBuildResultQueryModel model = IBaseBuildResultQueryModel.IBuildResultQueryModel.ROOT;
        IItemQuery query = (IItemQuery) IItemQuery.FACTORY.newInstance(model);
        // The handle argument is bound to the given definition when the iterator is created below.
        query.filter(model.buildDefinition()._eq(query.newItemHandleArg()));
        ItemQueryIterator<IBuildResultHandle> iter =
        			new ItemQueryIterator<IBuildResultHandle>(teamBuildRecordClient, query, new Object[] { buildDefinition });
        
        ILinkManager linkManager = (ILinkManager) teamRepository.getClientLibrary(ILinkManager.class);
        // Sized from the query count, so the loop relies on the iterator yielding at least that
        // many results.
        IReference[] source = new IReference[iter.size(monitor)];
        for (int i = 0; i < iter.size(monitor); i++) {
        	source[i] = linkManager.referenceFactory().createReferenceToItem(iter.next(monitor));
        }
        // One link query covers the sources of every build result of the definition. A work item
        // reported by several results yields several links.
        ILinkCollection references = linkManager.findLinksBySource(new String[] { "com.ibm.team.build.linktype.reportedWorkItems" }, source, monitor).getAllLinksFromHereOn(); //$NON-NLS-1$
        List<IWorkItemHandle> workItems = new ArrayList<IWorkItemHandle>();
        for (Object o : references) {
            ILink link = (ILink) o;
            IWorkItemHandle target = (IWorkItemHandle)link.getTargetRef().resolve();
            if (target != null) {
                workItems.add(target);
            }
        }
        
        List properties = new ArrayList();
		properties.add(IWorkItem.TYPE_PROPERTY);
		properties.add(IWorkItem.STATE_PROPERTY);
        // State, type, workflow and project area are fetched because isResolved reads the state
        // and looks up the workflow info from this partial item.
        properties.add(IWorkItem.WORKFLOW_SURROGATE_PROPERTY);
        properties.add(IWorkItem.PROJECT_AREA_PROPERTY);
        List workItemsObject = teamRepository.itemManager().fetchPartialItems(workItems, 0, properties, monitor);
        // Keyed by UUID string so a work item reported by several results of the definition
        // appears once. The array returned from the map has no defined order.
        Map<String, IWorkItemHandle> unresolved = new HashMap<String, IWorkItemHandle>();
        for (Object obj : workItemsObject) {
        	// Items that could not be fetched come back as null entries and are skipped.
        	if (obj != null) {
	        	IWorkItem workItem = (IWorkItem) obj;
	        	if (!isResolved(workItem, teamRepository, monitor)) {
	        		unresolved.put(workItem.getItemId().getUuidValue(), workItem);
	        	}
        	}
        }
            
        return unresolved.values().toArray(new IWorkItemHandle[unresolved.size()]);
    }
    
    /**
     * True only when the current state is in state group 2 of the item's workflow.
     */
    private static boolean isResolved(IWorkItem workItem,
			ITeamRepository repository, IProgressMonitor monitor) throws TeamRepositoryException {
		IWorkItemClient workItemClient = (IWorkItemClient) repository.getClientLibrary(IWorkItemClient.class);
		IWorkflowInfo workflowInfo = workItemClient.findWorkflowInfo(workItem, monitor);
		// With no workflow info the item counts as unresolved and is returned.
		if (workflowInfo != null) {
			// state group 2 holds the resolved states
			if (workflowInfo.getStateGroup(workItem.getState2()) == 2) {
				return true;
			}
		}
		return false;
	}    
    /**
     * Links a workitem to a buildresult.  This links the specified workitem to the result using the reported
     * work items linktype. The comment is added to the reference using the name of the build. If the work item is already linked to
     * the {@link IBuildResult} with that link type, then this method does nothing. 
     * 
     * @param teamRepository the repository context to perform the link in
     * @param buildResultHandle the build result to link the work items to
     * @param workItemHandle the work item handle to be linked
     * @param monitor a progress monitor
     */
    public static void linkReportedWorkItem(ITeamRepository teamRepository, IBuildResultHandle buildResultHandle,
		IWorkItemHandle workItemHandle, IProgressMonitor monitor) throws TeamRepositoryException {
		ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
		ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
		ValidationHelper.validateNotNull("workItemHandle", workItemHandle); //$NON-NLS-1$
	
		// Duplicate check compares item ids only, so a link to a different state of the same work
		// item still counts as existing.
		IWorkItemHandle[] linkedWorkItems = getReportedWorkItems(teamRepository, buildResultHandle, monitor);
		for(IWorkItemHandle linked : linkedWorkItems) {
		    if (linked.sameItemId(workItemHandle)) {
		        return;
		    }
		}
		
		linkWorkItem(teamRepository, buildResultHandle, workItemHandle, "com.ibm.team.build.linktype.reportedWorkItems", monitor); //$NON-NLS-1$
    }
    
    /**
     * Links a workitem to a buildresult.  This links the specified workitem to the result using the included
     * work items linktype. The comment is added to the reference using the name of the build
     * 
     * @param teamRepository the repository context to perform the link in
     * @param buildResultHandle the build result to link the work items to
     * @param workItemHandle the work item handle to be linked
     * @param monitor a progress monitor
     */
    public static void linkIncludedWorkItem(ITeamRepository teamRepository, IBuildResultHandle buildResultHandle,
    		IWorkItemHandle workItemHandle, IProgressMonitor monitor) throws TeamRepositoryException {
    	// Unlike linkReportedWorkItem there is no check for an existing link, so each call saves
    	// another included link.
    	linkWorkItem(teamRepository, buildResultHandle, workItemHandle, "com.ibm.team.build.linktype.includedWorkItems", monitor); //$NON-NLS-1$
    }
    
    /**
     * Shared by the reported and included variants. linkType is passed through unchecked, and a
     * new link is saved on every call.
     */
    public static void linkWorkItem(ITeamRepository teamRepository, IBuildResultHandle buildResultHandle,
            IWorkItemHandle workItemHandle, String linkType, IProgressMonitor monitor) throws TeamRepositoryException {
        ValidationHelper.validateNotNull("teamRepository", teamRepository); //$NON-NLS-1$
        ValidationHelper.validateNotNull("buildResultHandle", buildResultHandle); //$NON-NLS-1$
        ValidationHelper.validateNotNull("workItemHandle", workItemHandle); //$NON-NLS-1$
        
        ILinkManager linkManager = (ILinkManager) teamRepository.getClientLibrary(ILinkManager.class);
        
        String comment = getCommentText(buildResultHandle, monitor, teamRepository);
        // The comment sits on the build result side of the link.
        IReference source = linkManager.referenceFactory().createReferenceToItem(buildResultHandle, comment);
        IReference target = linkManager.referenceFactory().createReferenceToItem(workItemHandle);
        ILink link = linkManager.createLink(linkType, source, target);
        linkManager.saveLink(link, monitor);
    }
    
	private static String getCommentText(IBuildResultHandle buildResultHandle, IProgressMonitor monitor, ITeamRepository teamRepository) throws TeamRepositoryException {
		ITeamBuildRecordClient client = (ITeamBuildRecordClient) teamRepository.getClientLibrary(ITeamBuildRecordClient.class);
		// Only the label and definition properties are requested, which is all the comment text
		// needs.
		IBuildResultRecord result = client.getBuildResultRecord(buildResultHandle, new String[] {IBuildResult.PROPERTY_LABEL, IBuildResult.PROPERTY_BUILD_DEFINITION}, monitor);
		IBuildDefinition definition = result.getBuildDefinition();
		// Pattern arguments are the definition id and the build label, in that order.
		String text = NLS.bind(ClientWorkItemMessages.WorkItemHelper_BUILD_LINK_LABEL, definition.getId(), result.getBuildResult().getLabel());
		IHelperType helperType = IHelperType.IRegistry.INSTANCE.getHelperType(LinksPackage.eINSTANCE.getReference().getName(), "com.ibm.team.links"); //$NON-NLS-1$
		// The text goes through the length rule for the comment attribute of a links Reference,
		// found in the helper type registry for the links namespace. The value returned here is
		// the comment that is stored.
		return ItemHelper.validateStringAttributeLength(text, helperType, LinksPackage.eINSTANCE.getReference_Comment().getName());
	}
}
