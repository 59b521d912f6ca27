package com.ibm.team.enterprise.automation.toolkit;

import com.ibm.team.build.common.model.IBuildDefinition;
import com.ibm.team.build.common.model.IBuildResult;
import com.ibm.team.build.common.model.IBuildResultHandle;
import com.ibm.team.build.internal.client.workitem.WorkItemHelper;
import com.ibm.team.build.internal.common.helper.ItemHelper;
import com.ibm.team.links.client.ILinkManager;
import com.ibm.team.links.common.ILink;
import com.ibm.team.links.common.IReference;
import com.ibm.team.links.common.factory.ILinkFactory;
import com.ibm.team.links.common.factory.IReferenceFactory;
import com.ibm.team.links.common.registry.ILinkTypeRegistry;
import com.ibm.team.links.internal.links.LinksPackage;
import com.ibm.team.repository.client.ITeamRepository;
import com.ibm.team.repository.common.IHelperType;
import com.ibm.team.repository.common.TeamRepositoryException;
import com.ibm.team.repository.common.UUID;
import com.ibm.team.workitem.common.model.IWorkItem;
import com.ibm.team.workitem.common.model.IWorkItemHandle;
import com.ibm.team.workitem.common.text.WorkItemTextUtilities;

import java.util.ArrayList;
import java.util.List;

public class WorkItemAutomationPublisher {
	/**
	 * Read by createLink to pick the link type. Only the Object[] overload of publish sets it, so
	 * it must be set before the handle-array overload runs. If it is still null, unboxing it in
	 * createLink throws.
	 */
	Boolean isDeployment;
	
	/**
	 * Tag work items that are associated with the build result
	 * 
	 * @param buildResult - {@link IBuildResultHandle} of the build result
	 * @param workItemUUIDs - Object array of work item UUIDs
	 * @param teamRepository - {@link ITeamRepository} for the build
	 * @param isDeployment - if <code>true</code>, the work items are tagged as deployment work items
	 * otherwise the work item are tagged as included
	 * @throws TeamRepositoryException
	 */
	public void publish(
			IBuildResultHandle buildResult, 
			Object[] workItemUUIDs, 
			ITeamRepository teamRepository,
			boolean isDeployment) throws TeamRepositoryException {
		
		// Stored because createLink has no parameter for the flag and reads this field instead.
		this.isDeployment = isDeployment;
		IWorkItemHandle[] workItemHandles = getWorkItemHandles(workItemUUIDs);
		publish(buildResult, workItemHandles, teamRepository);
	}
	
	/**
	 * Tag work items that are associated with the build result
	 * 
	 * @param buildResult - {@link IBuildResultHandle} of the build result
	 * @param workItemHandles - handles of the work items to be tagged
	 * @param teamRepository - {@link ITeamRepository} for the build
	 * @throws TeamRepositoryException
	 */
	public void publish(
			IBuildResultHandle buildResult, 
			IWorkItemHandle[] workItemHandles, 
			ITeamRepository teamRepository) throws TeamRepositoryException {
				
		//call WorkItemHelper tagWorkItems - add build result to the work items fixInBuild atribute
		IBuildResult result = WorkItemHelper.setFixedInBuild(teamRepository, buildResult, workItemHandles);

		// Uses the result returned by setFixedInBuild rather than the handle, so the links and
		// their comments come from the fetched build result.
		tagWorkItems(workItemHandles, result, teamRepository);
	}
	
	/**
	 * Translates work item UUIDs (string objects) into IWorkItemHandles
	 * @param workItemUUIDs
	 * @return{@link IWorkItemHandle}[]
	 * @throws TeamRepositoryException
	 */
	private IWorkItemHandle[] getWorkItemHandles(Object[] workItemUUIDs) throws TeamRepositoryException{
		
		List<IWorkItemHandle> workItemHandles = new ArrayList<IWorkItemHandle>();
		for (int i = 0; i < workItemUUIDs.length; i++) {
			// Each element is turned into text with toString and then parsed as a UUID. A null
			// element, or text that is not a UUID, fails the whole call.
			workItemHandles.add((IWorkItemHandle)IWorkItem.ITEM_TYPE.createItemHandle(UUID.valueOf(workItemUUIDs[i].toString()), null));
		}
		return workItemHandles.toArray(new IWorkItemHandle[workItemHandles.size()]);
	}
	
	/**
	 * Returns whether or not the required link type has been registered.
	 * 
	 * @return boolean <code>true</code> if the link type is registered.
	 */
	protected boolean isLinkTypeRegistered() {
		return ILinkTypeRegistry.INSTANCE.isRegistered("com.ibm.team.filesystem.workitems.change_set"); //$NON-NLS-1$
	}
	
	/**
	 * Add a build result to work item's included in build links
	 * 
	 * @param workItemHandles - handles for the work items to be tagged
	 * @param buildResult - the build result
	 * @param teamRepository - repository
	 * @throws TeamRepositoryException 
	 *
	 */
	private void tagWorkItems(
			IWorkItemHandle[] workItemHandles, 
			IBuildResult buildResult, 
			ITeamRepository teamRepository) throws TeamRepositoryException {

			//Get link manager
			ILinkManager linkManager =
				(ILinkManager)teamRepository.getClientLibrary(ILinkManager.class);
			
			// Create a list of WIs and fetch complete items
			List workItemHandlesList = new ArrayList();
			for (int i = 0; i < workItemHandles.length; i++) {
				workItemHandlesList.add(workItemHandles[i]);
			}
			
			List links = new ArrayList();
			// flag 1: refresh the items from the repository
			List workItems =
				teamRepository.itemManager().fetchCompleteItems(workItemHandlesList,
						1, null);
			
			// Pairs handle i with fetched item i, so this relies on fetchCompleteItems returning
			// items in the same order and count. An entry may be null, and createLink handles that
			// case.
			for (int i = 0; i < workItemHandlesList.size(); i++) {
				IWorkItemHandle workItemHandle = (IWorkItemHandle)workItemHandlesList.get(i);				
				IWorkItem workItem = (IWorkItem)workItems.get(i);
				links.add(createLink(teamRepository, workItemHandle, workItem, buildResult));
			}
			
			// Every link is built before any is saved, so an exception in createLink means no link
			// is saved.
			linkManager.saveLinks(links, null);
	}
	
	private ILink createLink(ITeamRepository teamRepository,
			IWorkItemHandle workItemHandle, IWorkItem workItem,
			IBuildResult buildResult) throws TeamRepositoryException {
		
		IBuildDefinition buildDef =
				(IBuildDefinition)teamRepository.itemManager().fetchCompleteItem(buildResult.getBuildDefinition(), 0, null);
		
		IHelperType referenceHelper =
				IHelperType.IRegistry.INSTANCE.getHelperType(LinksPackage.eINSTANCE.getReference().getName(), "com.ibm.team.links"); //$NON-NLS-1$
		String commentAttributeName = LinksPackage.eINSTANCE.getReference_Comment().getName();

		// The source comment is the definition id and the result label joined by a space, e.g.
		// "nightly" and "I42" give "nightly I42". It is then checked against the Reference comment
		// attribute.
		String buildName = buildDef.getId() + " " + buildResult.getLabel(); //$NON-NLS-1$
		String comment = ItemHelper.validateStringAttributeLength(buildName, referenceHelper, commentAttributeName);
		IReference source = IReferenceFactory.INSTANCE.createReferenceToItem(buildResult, comment);	
				
		//Get target work item reference
		IReference target;
		// With no fetched item there is no text to use, so the target reference carries no
		// comment.
		if (workItem == null) {
			target = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle);
		} else {
			String workItemtext = WorkItemTextUtilities.getWorkItemText(workItem);
			comment = ItemHelper.validateStringAttributeLength(workItemtext, referenceHelper, commentAttributeName);
			target = IReferenceFactory.INSTANCE.createReferenceToItem(workItemHandle, comment);
		}		
		
		// Deployment results are linked as included deployments. All others are linked as included
		// packages.
		if(isDeployment){
			return ILinkFactory.INSTANCE.createLink("com.ibm.team.build.linktype.includedDeployments", source, target); //$NON-NLS-1$
		} else {	
			return ILinkFactory.INSTANCE.createLink("com.ibm.team.build.linktype.includedPackages", source, target);
		}
	}
}
